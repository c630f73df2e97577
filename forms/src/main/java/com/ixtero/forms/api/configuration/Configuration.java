package com.ixtero.forms.api.configuration;

import java.io.Serializable;

/**
 *
 * Marker interface for objects which are used as configuration objects.
 *
 */
public interface Configuration extends Serializable
{
    /**
     * Implementations are Serializable, so their fields must be serializable too.
     */
    public String getId();
}
