package com.ixtero.forms.api.configuration;

/**
 * This describes the parameter expected in a configuration object.
 *
 */
public class RequiredParameter
{

    /**
     * Has no default, so ParameterSet.getProperty throws ConfigurationException when this name is
     * absent.
     */
    private final String name;

    /**
     * The parameter constructor for a REQUIRED parameter.
     * @param name The name of the REQUIRED parameter.
     */
    public RequiredParameter( String name )
    {
        this.name = name;
    }


    /**
     * Retrieves the name of the parameter.
     */
    public String getName()
    {
        return name;
    }
}
