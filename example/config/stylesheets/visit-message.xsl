<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a filled visit form into the message the stack sends. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:template match="/">
        <xsl:variable name="visit" select="//visit"/>
        <visit-message>
            <nhi><xsl:value-of select="$visit/patient/nhi"/></nhi>
            <patient><xsl:value-of select="$visit/patient/name"/></patient>
            <ward><xsl:value-of select="$visit/ward/code"/></ward>
            <clinician><xsl:value-of select="$visit/clinician"/></clinician>
            <outcome>
                <xsl:choose>
                    <xsl:when test="string($visit/ward/code) != ''">admitted</xsl:when>
                    <xsl:otherwise>referred</xsl:otherwise>
                </xsl:choose>
            </outcome>
        </visit-message>
    </xsl:template>

</xsl:stylesheet>
