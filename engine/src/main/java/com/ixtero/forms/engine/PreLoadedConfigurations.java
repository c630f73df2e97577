/*
 * Carries four maps of ready-made configurations from whoever builds a provider to the engines:
 * raw forms, pipeline configurations and stack configurations, and page flows, each looked up by
 * id.
 */
package com.ixtero.forms.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * The configurations handed to a provider ready-made, so the engines use them instead of reading
 * their files: raw forms, pipeline configurations and stack configurations keyed by id, and page
 * flows keyed by id. Each map is empty unless given.
 */
public class PreLoadedConfigurations {

    private final Map preloadRawForms;
    private final Map preloadPipelineConfigurations;
    private final Map preloadStackConfigurations;
    private final Map preloadPageFlows;

    public PreLoadedConfigurations() {
        // Each map is a fresh empty HashMap, so an instance made this way never returns null from
        // its getters.
        this(new HashMap(), new HashMap(), new HashMap(), new HashMap());
    }

    public PreLoadedConfigurations(Map rawForms, Map pipelineConfigurations,
            Map stackConfigurations, Map pageFlows) {
        // The maps are stored as given, not copied, so later changes by the caller show through
        // the getters, and a null argument is returned as null.
        this.preloadRawForms = rawForms;
        this.preloadPipelineConfigurations = pipelineConfigurations;
        this.preloadStackConfigurations = stackConfigurations;
        this.preloadPageFlows = pageFlows;
    }

    public Map getPreloadRawForms() {
        return preloadRawForms;
    }

    public Map getPreloadPipelineConfigurations() {
        return preloadPipelineConfigurations;
    }

    public Map getPreloadStackConfigurations() {
        return preloadStackConfigurations;
    }

    public Map getPreloadPageFlows() {
        return preloadPageFlows;
    }
}
