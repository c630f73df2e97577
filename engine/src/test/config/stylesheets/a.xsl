<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="who"/>
  <xsl:param name="n" select="'d'"/>
  <xsl:template match="/"><a><xsl:value-of select="concat($who, ':', /in, ':', $n)"/></a></xsl:template>
</xsl:stylesheet>
