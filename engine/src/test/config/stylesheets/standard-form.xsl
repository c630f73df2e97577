<?xml version="1.0" encoding="UTF-8"?>
<!-- The standard form transform: copies the form, drops comments and marks the form as prepared. -->
<xsl:stylesheet version="1.0"
                xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:f="http://vendor.example/soprano/forms/form">

    <xsl:template match="/f:form">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:attribute name="prepared">true</xsl:attribute>
            <xsl:apply-templates select="node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="comment()" priority="1"/>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

</xsl:stylesheet>
