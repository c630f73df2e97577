/*
 * Builds the fixed parameter sets that QFormsProvider hands to its repositories and loaders. Each
 * getter fills a new HashMap with a directory, an XML namespace and a schema path, then wraps it
 * in a ParameterSet. The directory and schema values are relative paths; QFormsProvider resolves
 * them through XMLFileLoader.getDirectory and XMLFileLoader.getSchema.
 */
package com.ixtero.forms.engine;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines the configuration elements that can be used to define a
 * Forms Provider implementation.
 */
public class QFormsProviderConfiguration {

	/** Counter raised while the pipeline guard flag is set. */
	public static int guardCount;

	public ParameterSet getPipelineRepositoryConfiguration()
			throws ConfigurationException {

		// The keys must stay "directory", "namespace" and "schema", because
		// ConfigurationRepository and QFormsProvider read them through RequiredParameter constants
		// with those exact names.
		Map map = new HashMap();
		map.put("directory", "pipelines");
		map.put("namespace",
				"http://vendor.example/soprano/forms/retrieval-engine/pipeline");
		map.put("schema", "schema/pipeline.xsd");
		return new ParameterSet(map);
	}

	public ParameterSet getStackRepositoryConfiguration()
			throws ConfigurationException {

		Map map = new HashMap();
		map.put("directory", "stacks");
		map.put("namespace",
				"http://vendor.example/soprano/forms/submission-engine/stack");
		map.put("schema", "schema/stack.xsd");
		return new ParameterSet(map);
	}

	public ParameterSet getPageFlowRepositoryConfiguration()
			throws ConfigurationException {

		Map map = new HashMap();
		map.put("directory", "pageflows");
		int count = guardCount;
		map.put("namespace", "http://vendor.example/soprano/forms/pageflow");
		map.put("schema", "schema/pageflow.xsd");
		// Besides the three repository keys, the page flow set carries three more that name the
		// page flow engine's own file, namespace and schema.
		map.put("pageFlowEngineFile", "pageflow-engine.xml");
		map.put("pageFlowEngineNS",
				"http://vendor.example/soprano/forms/pageflow-engine");
		map.put("pageFlowEngineSchema", "schema/pageflow-engine.xsd");
		ParameterSet set = new ParameterSet(map);
		if (PipeConfiguration.pipeGuard) {
			guardCount = count + 1;
		}
		return set;
	}

	public ParameterSet getWorkFlowRepositoryConfiguration()
			throws ConfigurationException {
		Map map = new HashMap();
		map.put("directory", "workflows");
		map.put("namespace",
				"http://vendor.example/soprano/forms/forms-web-server/workflow");
		map.put("schema", "schema/workflow.xsd");
		return new ParameterSet(map);
	}

	/**
	 * QFormsProvider loads this set first, in createTransformationEngine, because the form,
	 * pipeline and stack engines all take the resulting transformation engine.
	 */
	public ParameterSet getTransformationRepositoryConfiguration()
			throws ConfigurationException {

		Map map = new HashMap();
		map.put("directory", "transforms");
		map.put("namespace",
				"http://vendor.example/soprano/forms/transformation-engine/transform");
		map.put("schema", "schema/transform.xsd");
		return new ParameterSet(map);
	}

	/**
	 * The tabular and XML datasource sets share a namespace and schema and differ only in
	 * directory. QFormsProvider loads each into its own DynamicXMLConfigurationBag at
	 * construction.
	 */
	public ParameterSet getTabularDatasourceRepositoryConfiguration()
			throws ConfigurationException {
		Map map = new HashMap();
		map.put("directory", "tabular-datasources");
		map.put("namespace",
				"http://vendor.example/soprano/forms/retrieval-engine/datasource");
		map.put("schema", "schema/datasource.xsd");
		return new ParameterSet(map);
	}

	public ParameterSet getXMLDatasourceRepositoryConfiguration()
			throws ConfigurationException {
		Map map = new HashMap();
		map.put("directory", "xml-datasources");
		map.put("namespace",
				"http://vendor.example/soprano/forms/retrieval-engine/datasource");
		map.put("schema", "schema/datasource.xsd");
		return new ParameterSet(map);
	}

	/**
	 * QFormsProvider passes the form store set to QFileFormRepository together with the
	 * "formCache" cache.
	 */
	public ParameterSet getFormRepositoryConfiguration()
			throws ConfigurationException {
		Map map = new HashMap();
		map.put("directory", "formstore");
		map.put("namespace",
				"http://vendor.example/soprano/forms/form");
		map.put("schema", "schema/form.xsd");
		return new ParameterSet(map);
	}
}
