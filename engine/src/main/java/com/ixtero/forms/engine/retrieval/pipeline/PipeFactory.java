package com.ixtero.forms.engine.retrieval.pipeline;

import com.ixtero.forms.api.configuration.ConfigurationException;
import com.ixtero.forms.api.configuration.ParameterSet;
import com.ixtero.forms.api.retrieval.pipe.Pipe;
import com.ixtero.forms.api.retrieval.pipe.PipeCondition;
import com.ixtero.forms.engine.retrieval.datasource.DatasourceFactory;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.GenericPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.TabularDatasourceContextAppenderPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.TabularDatasourcePipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.configuration.XMLDataContextAppenderPipeConfiguration;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.EmptyPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.RenderXHTMLPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.StandardOutPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.TabularDatasourceContextAppenderPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.TabularDatasourcePipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.TransformerPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.XMLDataContextAppenderPipe;
import com.ixtero.forms.engine.retrieval.pipeline.pipes.XMLDatasourcePipe;
import com.ixtero.forms.engine.transformer.TransformationEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This defines and instantiates pipes for use on inbound requests.
 * 
 * <p>
 * This utility creates instances of <code>Pipe</code> based on their
 * configuration.
 */
public class PipeFactory {

    private static final Logger logger = LogManager.getLogger(PipeFactory.class);
    private final ClassLoader classLoader;
    private final TransformationEngine transformationEngine;
    private final DatasourceFactory datasourceFactory;

    /**
     * Instantiates a pipe factory which uses the specified transformation
     * engine and the specified datasource factory when creating instances of
     * the pipes which are configured.
     * 
     * @param transformationEngine
     *            the engine used to transform between document types in the
     *            pipeline
     * @param datasourceFactory
     *            the factory that will be used by the datasource
     *            pipes/pipe-appenders in the factory
     */
    public PipeFactory(TransformationEngine transformationEngine, DatasourceFactory datasourceFactory) {
        // getClassLoader() returns null for classes loaded by the bootstrap loader, so the system
        // loader is used then. Pipe classes named by 'class' in configuration are loaded through
        // this loader.
        this.classLoader = (PipeFactory.class.getClassLoader() == null) ? ClassLoader.getSystemClassLoader()
                : PipeFactory.class.getClassLoader();
        this.transformationEngine = transformationEngine;
        this.datasourceFactory = datasourceFactory;
    }

    /**
     * Creates the pipe represented by the specified configuration, and links it
     * to the next step in the pipeline.
     * 
     * @param config
     *            the definition of the pipe to create
     * @param activationRule
     *            the rule to apply to the pipe to determine whether it should
     *            run or be skipped
     * @param next
     *            the next pipe in the pipeline that will process content that
     *            comes out of this pipe
     * @return the constructed pipe
     * @throws ConfigurationException
     *             if there is a problem creating the pipe of that
     *             configuration
     */
    public Pipe createPipe(PipeConfiguration config, PipeCondition activationRule, Pipe next)
            throws ConfigurationException {
        // Dispatches on the runtime type. Each cast selects the more specific overload; without
        // it, the call would resolve back to this method and recurse. Configuration types not
        // listed here raise IllegalArgumentException, not the declared ConfigurationException.
        if (config instanceof GenericPipeConfiguration) {
            return createPipe((GenericPipeConfiguration) config, activationRule, next);
        } else if (config instanceof TabularDatasourcePipeConfiguration) {
            return createPipe((TabularDatasourcePipeConfiguration) config, activationRule, next);
        } else if (config instanceof TabularDatasourceContextAppenderPipeConfiguration) {
            return createPipe((TabularDatasourceContextAppenderPipeConfiguration) config, activationRule, next);
        } else if (config instanceof XMLDataContextAppenderPipeConfiguration) {
            return createPipe((XMLDataContextAppenderPipeConfiguration) config, activationRule, next);
        } else {
            throw new IllegalArgumentException("Unrecognised pipe configuration '" + config.getClass() + "'");
        }
    }

    /**
     * Creates a tabular datasource operated pipe which will append tabular data
     * from a datasource defined in the configuration to the pipeline data and
     * pass it on to next configured pipe.
     * 
     * @param config
     *            the definition of the pipe to create
     * @param activationRule
     *            the rule to apply to the pipe to determine whether it should
     *            run or be skipped
     * @param next
     *            the next pipe in the pipeline that will process content that
     *            comes out of this pipe
     * @return the constructed pipe
     */
    public Pipe createPipe(TabularDatasourcePipeConfiguration config, PipeCondition activationRule, Pipe next) {
        // Tabular pipes get the datasource factory but not the transformation engine.
        return new TabularDatasourcePipe(activationRule, datasourceFactory, config, next);
    }

    /**
     * Creates a tabular datasource operated pipe-appender that will append
     * tabular data from a datasource defined in the configuration to the
     * pipeline's context and pass the existing pipeline data on to next
     * configured pipe.
     * 
     * @param config
     *            the definition of the pipe-appender to create
     * @param activationRule
     *            the rule to apply to the pipe/appender to determine whether it
     *            should run or be skipped
     * @param next
     *            the next pipe in the pipeline that will process content that
     *            comes out of this pipe
     * @return the constructed pipe
     */
    public Pipe createPipe(TabularDatasourceContextAppenderPipeConfiguration config, PipeCondition activationRule,
            Pipe next) {
        return new TabularDatasourceContextAppenderPipe(activationRule, datasourceFactory, config, next);
    }

    /**
     * Creates a pipe-appender that will append xml data to the pipeline context
     * and pass the existing pipeline data on to next configured pipe.
     * 
     * @param config
     *            the definition of the pipe-appender to create
     * @param activationRule
     *            the rule to apply to the pipe/appender to determine whether it
     *            should run or be skipped
     * @param next
     *            the next pipe in the pipeline that will process content that
     *            comes out of this pipe
     * @return the constructed pipe
     */
    public Pipe createPipe(XMLDataContextAppenderPipeConfiguration config, PipeCondition activationRule, Pipe next) {
        // XML context appenders get neither the datasource factory nor the transformation engine.
        return new XMLDataContextAppenderPipe(activationRule, config, next);
    }

    /**
     * Creates and initializes the pipe in the specified pipe configuration
     * with specified set of parameters from the configuration, reference to
     * next available pipe in pipeline, and transformation engine for
     * transformation steps.
     * 
     * @param pipeConfig
     *            the configuration defining the parameters for how and what
     *            pipe to build
     * @param activationRule
     *            the rule to apply to the pipe to determine whether it should
     *            run or be skipped
     * @param next
     *            the pipe that the built pipe will send its data to if it does
     *            not end the pipeline
     * @return the pipe built to specification
     * @throws ConfigurationException
     *             if there is an error instantiating the specified pipe
     */
    public Pipe createPipe(GenericPipeConfiguration pipeConfig, PipeCondition activationRule, Pipe next)
            throws ConfigurationException {
        String pipeType = pipeConfig.getType();
        String className = pipeConfig.getClassName();
        ParameterSet pipeParameters = pipeConfig.getParameters();

        logger.debug("Creating pipe type = '" + pipeType + "', className = '" + className + "', config = '"
                + pipeParameters + "'.");

        // 'type' takes precedence: when both are set, 'class' is ignored. Type names match
        // case-insensitively, so "Transformer" and "TRANSFORMER" both give a TransformerPipe.
        if (pipeType != null) {
            if (pipeType.equalsIgnoreCase("empty")) {
                return new EmptyPipe(pipeParameters, activationRule, next);
            } else if (pipeType.equalsIgnoreCase("stdout")) {
                return new StandardOutPipe(pipeParameters, activationRule, next);
            } else if (pipeType.equalsIgnoreCase("transformer")) {
                // Only the transformer and render-xhtml pipes receive the transformation
                // engine.
                return new TransformerPipe(pipeParameters, activationRule, transformationEngine, next);
            } else if (pipeType.equalsIgnoreCase("xml-datasource")) {
                // The xml-datasource pipe receives neither the transformation engine nor
                // the datasource factory.
                return new XMLDatasourcePipe(pipeParameters, activationRule, next);
            } else if (pipeType.equalsIgnoreCase("render-xhtml")) {
                return new RenderXHTMLPipe(pipeParameters, activationRule, transformationEngine, next);
            } else {
                // An unrecognised type is not retried as a class name, even if 'class' is
                // also set.
                throw new ConfigurationException("Unable to create pipe, unrecognised type '" + pipeType + "'.");
            }
        } else if (className != null) {
            try {
                // A custom pipe class needs a public constructor taking exactly (ParameterSet,
                // PipeCondition, Pipe); getConstructor finds only public constructors. Such
                // pipes receive neither the transformation engine nor the datasource factory.
                Class pipe = classLoader.loadClass(className);
                Constructor constructor = pipe.getConstructor(new Class[] { ParameterSet.class, PipeCondition.class,
                        Pipe.class });
                // A loaded class that is not a Pipe fails this cast. An abstract class gives
                // InstantiationException, and an exception thrown by the pipe's own
                // constructor arrives wrapped in InvocationTargetException.
                return (Pipe) constructor
                        .newInstance(new Object[] { pipeParameters, activationRule, next });
            } catch (ClassCastException e) {
                // Each reflective failure is wrapped the same way with the original exception
                // kept as cause, so all of them reach callers as ConfigurationException.
                throw new ConfigurationException("Error creating new Pipe of class '" + className + "'", e);
            } catch (ClassNotFoundException e) {
                throw new ConfigurationException("Error creating new Pipe of class '" + className + "'", e);
            } catch (InstantiationException e) {
                throw new ConfigurationException("Error creating new Pipe of class '" + className + "'", e);
            } catch (InvocationTargetException e) {
                throw new ConfigurationException("Error creating new Pipe of class '" + className + "'", e);
            } catch (NoSuchMethodException e) {
                throw new ConfigurationException("Error creating new Pipe of class '" + className + "'", e);
            } catch (IllegalAccessException e) {
                throw new ConfigurationException("Error creating new Pipe of class '" + className + "'", e);
            }
        } else {
            // Reached only when neither 'type' nor 'class' is set.
            throw new ConfigurationException(
                    "Unable to create pipe, you must specify one of 'type' or 'class' properties for each pipe");
        }
    }
}
