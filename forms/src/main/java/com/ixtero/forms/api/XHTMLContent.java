package com.ixtero.forms.api;

/**
 *
 * XHTMLContent is a subclass of the XMLContent.
 *
 */
public interface XHTMLContent extends XMLContent
{

    // Nothing new. See parent XMLContent for the methods.
}
