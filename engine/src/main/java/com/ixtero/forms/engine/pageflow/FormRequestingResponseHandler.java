/*
 * Builds the next page as a form request for a fixed workflow id, filling its parameters at
 * request time. The constructor keeps a map from parameter name to context key, plus a set of
 * literal parameters. getNextPage first copies values out of the supplied context through the map,
 * then adds every literal parameter.
 */
package com.ixtero.forms.engine.pageflow;

import com.ixtero.forms.api.configuration.Parameter;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.pageflow.NextPage;
import com.ixtero.forms.api.pageflow.PageFlowException;
import com.ixtero.forms.engine.pageflow.nextpage.NextForm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormRequestingResponseHandler implements ResponseHandler {

  private static final Logger log = LogManager.getLogger(FormRequestingResponseHandler.class);
  private final String workflowId;
  private final Map requestParameterMappings;
  private final ParameterSet literalParameters;

  public FormRequestingResponseHandler(
      String workflowId, Map contextKeyToWorkflowParamMappings, ParameterSet literalParameters) {
    this.workflowId = workflowId;
    // Copied into a new HashMap, so later changes to the caller's map do not alter this handler's
    // mappings.
    this.requestParameterMappings = new HashMap(contextKeyToWorkflowParamMappings);
    this.literalParameters = literalParameters;
  }

  public Map getRequestParameterMappings() {
    // Callers get a read-only view of the mappings.
    return Collections.unmodifiableMap(requestParameterMappings);
  }

  /* (non-Javadoc)
   * @see com.ixtero.forms.engine.pageflow.ResponseHandler#getNextPage(java.util.Map)
   */
  @Override
  public NextPage getNextPage(Map context) throws PageFlowException {
    log.debug("Context :" + context);
    Map parameters = new HashMap();
    log.debug("request parameter mappings : " + requestParameterMappings);
    Iterator mappings = requestParameterMappings.keySet().iterator();
    for (; mappings.hasNext();) {
      String param = (String) mappings.next();
      // The key is the parameter name and the value is the context key. For example, a mapping
      // "ref" -> "caseId" with a context holding "caseId" -> "42" puts "ref" -> "42".
      parameters.put(param, context.get((String) requestParameterMappings.get(param)));
    }
    log.debug("parameters :" + literalParameters);
    Iterator propertyKeys = literalParameters.getPropertyKeys().iterator();
    for (; propertyKeys.hasNext();) {
      // Literals are added after the mapped values, so a literal with the same name replaces the
      // value copied from the context.
      String key = (String) propertyKeys.next();
      parameters.put(key, literalParameters.getProperty(new Parameter(key)));
    }
    return new NextForm(workflowId, parameters);
  }
}
