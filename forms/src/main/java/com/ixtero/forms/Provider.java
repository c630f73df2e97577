package com.ixtero.forms;

import com.ixtero.forms.api.XMLContentFactory;
import com.ixtero.forms.api.pageflow.PageFlowEngine;
import com.ixtero.forms.api.retrieval.FormRequestFactory;
import com.ixtero.forms.api.retrieval.RetrievalEngine;
import com.ixtero.forms.api.submission.FormSubmissionFactory;
import com.ixtero.forms.api.submission.SubmissionEngine;

/**
 *  Retrieves an implementation of the SPI from a specified class name
 *  and delegates all the calls to the implementation.
 *
 */
public final class Provider
{
    private final ProviderSPI spi;

    /**
     * Private, so instances come only from the two getProvider factories.
     */
    private Provider( ProviderSPI spi )
    {
        this.spi = spi;
    }

    /**
     *  Retrieve the provider by name, this assumes that the class
     *  has a default constructor.
     */
    public static Provider getProvider( final String providerName ) throws ProviderNotFoundException
    {
        try
        {
            ClassLoader loader = null;

            // getClassLoader returns null for classes loaded by the bootstrap loader, so the
            // system class loader is used instead.
            if( Provider.class.getClassLoader() == null )
            {
                loader = ClassLoader.getSystemClassLoader();
            }
            else
            {
                loader = Provider.class.getClassLoader();
            }

            Class providerClass = null;

            try
            {
                providerClass = loader.loadClass( providerName );
            }
            catch( ClassNotFoundException e )
            {
                // This retries with the thread context class loader when this class's loader
                // cannot see the provider. If this also fails, the ClassNotFoundException reaches
                // the outer catch.
                providerClass = Thread.currentThread().getContextClassLoader().loadClass( providerName );
            }

            // The provider class needs an accessible no-argument constructor. A class that does
            // not implement ProviderSPI fails here with ClassCastException.
            ProviderSPI spi = (ProviderSPI) providerClass.newInstance();
            return new Provider( spi );
        }
        catch( InstantiationException e )
        {
            // All four failures use the same message; only the attached cause tells them apart.
            throw new ProviderNotFoundException( "Provider '" + providerName + "' not found.", e );
        }
        catch( IllegalAccessException e )
        {
            throw new ProviderNotFoundException( "Provider '" + providerName + "' not found.", e );
        }
        catch( ClassNotFoundException e )
        {
            throw new ProviderNotFoundException( "Provider '" + providerName + "' not found.", e );
        }
        catch( ClassCastException e )
        {
            throw new ProviderNotFoundException( "Provider '" + providerName + "' not found.", e );
        }
    }


    /**
     *  Retrieve the provider based on a ProviderSPI instance. Wrap around the provider
     *
     *  @param spi
     */
    public static Provider getProvider( ProviderSPI spi )
    {
        // The spi is not checked, so a null is accepted here and fails with NullPointerException
        // on the first delegated call.
        return new Provider( spi );
    }


    /**
     *  Retrieve the RetrievalEngine interface
     */
    public RetrievalEngine getRetrievalEngine()
    {
        return spi.getRetrievalEngine();
    }


    /**
     *  Retrieve the SubmissionEngine interface
     */
    public SubmissionEngine getSubmissionEngine()
    {
        return spi.getSubmissionEngine();
    }

    /**
     *  Retrieve the PageFlowEngine interface.
     */
    public PageFlowEngine getPageFlowEngine()
    {
        return spi.getPageFlowEngine();
    }


    /**
     *  Retrieve the XMLDocumentFactory interface
     */
    public XMLContentFactory getXMLDocumentFactory()
    {
        return spi.getXMLDocumentFactory();
    }


    /**
     *
     *  Retrieve the FormRequestFactory interface
     */
    public FormRequestFactory getFormRequestFactory()
    {
        return spi.getFormRequestFactory();
    }

    /**
     *  Retrieves an instance of the Form Submission factory
     */
    public FormSubmissionFactory getFormSubmissionFactory()
    {
        return spi.getFormSubmissionFactory();
    }
}
