/*
 * Holds the settings for a pipe that inserts rows from a named tabular datasource into instance
 * data. These are the insertion root path, the APPEND or UPDATE operation, optional model and
 * instance paths, and the column mappings built by PipeConfigurationLoader.
 */
package com.ixtero.forms.engine.retrieval.pipeline.configuration;

import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.Operation;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Single Pipe.
 */
public class TabularDatasourcePipeConfiguration extends PipeConfiguration
{
	private final String datasourceName;
    private final String insertionRoot;
	private final Operation operation;
    private String modelXPath;
    private String instanceXPath;
    private final List columnMappings;

    public TabularDatasourcePipeConfiguration 
    (
	   	String id
    	,ParameterSet parameters 
    	,String datasourceName
	    ,String insertionRoot
	    ,Operation operation
	    ,String modelXPath 
	    ,String instanceXPath 
	    ,List columnMappings
    )
    {
    	super (
    			id
				,parameters
    	);

    	this.datasourceName=datasourceName;
    	this.insertionRoot=insertionRoot;
    	this.operation=operation;
    	this.modelXPath=modelXPath;
    	this.instanceXPath=instanceXPath;
    	// The mapping list is copied here, so later changes to the caller's list do not reach this
    	// configuration. A null list throws NullPointerException from the LinkedList constructor.
    	this.columnMappings = new LinkedList(columnMappings);
    }//Constructor

	public String getDatasourceName()
	{
		return datasourceName;
	}

	public String getInsertionRoot()
	{
	    return insertionRoot;
	}

	public String getInstanceXPath()
	{
	    return instanceXPath;
	}

	public String getModelXPath()
	{
	    return modelXPath;
	}

	public Operation getOperation()
	{
		return operation;
	}
	
	public List getColumnMappings()
	{
		// Callers get a read-only view, so the stored copy cannot be changed through it.
		return Collections.unmodifiableList(columnMappings);
	}

}//EndClass: TabularDatasourcePipeConfiguration
