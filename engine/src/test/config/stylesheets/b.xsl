<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/"><b><xsl:copy-of select="/a"/></b></xsl:template>
</xsl:stylesheet>
