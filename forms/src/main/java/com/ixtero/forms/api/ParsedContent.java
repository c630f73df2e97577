package com.ixtero.forms.api;

import java.util.List;

/**
 *
 * Specifies the interface for parsing content (forms) and retrieving values
 * and evaluating the contents of values.
 *
 */
public interface ParsedContent extends Content
{


    /**
     * Retrieve the value of the form field, using a string path for the
     * field name.
     *
     * @param fieldname The name of the field to retrieve the value for. (The
     *        path expression for that form field as appropriate).
     * @return The value for the form field.
     */
    public String getFieldValue( String fieldname ) throws FormsException;


    /**
     * Retrieve the list of values of the form field, using a string path for the
     * field name.
     *
     * @param fieldname The name of the field to retrieve the value for. (The
     *        path expression for that form field as appropriate).
     * @return The list for the fields Strings.
     */
    public List getFieldValues( String fieldname ) throws FormsException;


    /**
     * Evaluates a given expression and returns the value of it.
     *
     * @param expression The expression to evaluate.
     * @return True or false if the value of the expression.
     */
    public boolean evaluate( String expression ) throws FormsException;
}
