package com.ixtero.forms.engine.retrieval.datasource;

import com.ixtero.forms.api.XMLContent;
import com.ixtero.forms.api.retrieval.pipe.PipelineContext;

/**
 * A datasource of XML data.
 */
public interface XMLDatasource {

    /**
     * Returns the data of this datasource for the specified pipeline context.
     */
    public XMLContent query(PipelineContext context) throws InterruptedException, DatasourceException;
}
