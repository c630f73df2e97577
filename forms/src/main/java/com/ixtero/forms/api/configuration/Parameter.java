package com.ixtero.forms.api.configuration;

/**
 * This describes the parameter expected in a configuration object.
 * Parameters are either listed as REQUIRED or OPTIONAL.
 * For optional parameter, it is necessary to provide a default value.
 *
 */
public class Parameter
{

    private final String name;
    /**
     * Null for parameters made with the name-only constructor, so ParameterSet.getProperty returns
     * null when that name is absent.
     */
    private final String defaultValue;

    /**
     * The parameter constructor for a OPTIONAL parameter
     * which requires a default value.
     * @param name The name of the OPTIONAL parameter.
     * @param defaultValue The default value of the parameter.
     */
    public Parameter( String name, String defaultValue )
    {
        // A null default is accepted here and then behaves like the name-only constructor.
        this.name = name;
        this.defaultValue = defaultValue;
    }


    /**
     * The parameter constructor for a parameter without a default value.
     * @param name The name of the parameter.
     */
    public Parameter( String name )
    {
        this.name = name;
        this.defaultValue = null;
    }

    /**
     * Retrieve the optional parameter's default value.
     */
    public String getDefault()
    {
        return defaultValue;
    }

    /**
     * Retrieves the name of the parameter.
     */
    public String getName()
    {
        return name;
    }
}
