<?xml version="1.0" encoding="UTF-8"?>
<!-- Fills the visit's clinician from the 'clinician' parameter (a context property). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:param name="clinician"/>

    <xsl:template match="visit/clinician">
        <xsl:copy>
            <xsl:value-of select="$clinician"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

</xsl:stylesheet>
