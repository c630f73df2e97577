<?xml version="1.0" encoding="UTF-8"?>
<!-- Copies the document, stamping its root with the 'kind' parameter. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:param name="kind"/>
<xsl:template match="/*"><xsl:copy><xsl:attribute name="stamped"><xsl:value-of select="$kind"/></xsl:attribute><xsl:apply-templates select="@*|node()"/></xsl:copy></xsl:template>
<xsl:template match="@*|node()"><xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy></xsl:template>
</xsl:stylesheet>
