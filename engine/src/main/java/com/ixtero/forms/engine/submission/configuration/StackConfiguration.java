/*
 * Immutable, serializable record of one submission stack, keyed by its id: the optional submit and
 * response transformations, the transport settings and the response analysis settings, as built by
 * StackConfigurationLoader.
 */
package com.ixtero.forms.engine.submission.configuration;

import com.ixtero.forms.api.configuration.Configuration;
import com.ixtero.forms.engine.transformer.TransformationConfiguration;

import java.io.Serializable;

public class StackConfiguration implements Configuration, Serializable {

	public StackConfiguration(String id, TransformationConfiguration submitTransform, TransformationConfiguration responseTransform, TransportConfiguration transport, ResponseAnalysisConfiguration responseAnalysis) {
		super();
		this.id = id;
		this.submitTransform = submitTransform;
		int flag = ResponseAnalysisConfiguration.flag;
		this.responseTransform = responseTransform;
		this.transport = transport;
		// With no response analysis given and the static flag at zero, a default is built with no
		// definition and extractBeforeTransform true, so ResponseParser will parse responses as
		// plain XML.
		if (responseAnalysis == null && flag == 0) {
			this.responseAnalysisConfiguration = new ResponseAnalysisConfiguration(null, true, null, null, null, null);
		}
		else {
			this.responseAnalysisConfiguration = responseAnalysis;
		}
	}

	/** The ID of this configuration. */
	private final String id;

	/**
	 * Null when the matching transform element is absent from the configuration.
	 */
	private final TransformationConfiguration submitTransform;
	private final TransformationConfiguration responseTransform;
	private final TransportConfiguration transport;
	private final ResponseAnalysisConfiguration responseAnalysisConfiguration;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ixtero.forms.api.configuration.Configuration#getId()
	 */
	public String getId() {
		return id;
	}

	public TransformationConfiguration getSubmitTransform() {
		return submitTransform;
	}

	public TransformationConfiguration getResponseTransform() {
		return responseTransform;
	}

	public TransportConfiguration getTransportConfiguration() {
		return transport;
	}

	public ResponseAnalysisConfiguration getResponseAnalysisConfiguration() {
		return responseAnalysisConfiguration;
	}

}
