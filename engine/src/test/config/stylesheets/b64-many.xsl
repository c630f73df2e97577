<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:x="xalan://com.ixtero.forms.engine.transformer.transformers.extension.XsltExtensionFunctions">
  <xsl:template match="/"><r><xsl:value-of select="x:base64Encode(/in/i)"/></r></xsl:template>
</xsl:stylesheet>
