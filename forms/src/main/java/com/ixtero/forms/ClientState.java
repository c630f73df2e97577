package com.ixtero.forms;

/**
 *  This holds the status of the client.
 *
 */
public class ClientState
{

    public static final String CLIENT_STATE_SESSION_KEY = "clientState";
    public static final String AUTH_METHOD_ALONE = "ALONE";
    public static final String AUTH_METHOD_PMS = "CALL_PMS";

    private String username;
    private String password;
    /**
     * New clients start with ALONE. setAuthMethod does not check the value against the two
     * constants, so any string, including null, is stored.
     */
    private String authMethod = AUTH_METHOD_ALONE;

    /**
     * Starts false and only setAuthorised changes it. Setting a username or password does not
     * affect it.
     */
    private boolean authorised = false;

    /**
     *  What is the name of the user who has signed in?
     *
     *  @return the username, or "none" if there is none
     */
    public String getUsername()
    {
        // An unset username reads back as "none", so callers cannot tell it apart from a user
        // named "none".
        return ( ( username != null ) ? username : "none" );
    }


    /**
     *  Set the user name
     *
     *  @param username The user name.
     */
    public void setUsername( String username )
    {
        this.username = username;
    }


    /**
     *  What is the password for the client?
     *
     *  @return the password, or null if there is none
     *
     */
    public String getPassword()
    {
        return password;
    }


    /**
     *  This sets the password for the client
     *
     *  @param password the password
     */
    public void setPassword( String password )
    {
        this.password = password;
    }


    /**
     *  Is the user authorised to use the system.
     *
     *  @return true if the user is authorised
     */
    public boolean isAuthorised()
    {
        return authorised;
    }

    /**
     *  Set the status of the client.
     *  @param authorised whether the client is authorised or not.
     */
    public void setAuthorised( boolean authorised )
    {
        this.authorised = authorised;
    }


    /**
     *
     * The authorisation method is used to specify how the client is to be
     * authorised. Possible values are either ALONE or CALL_PMS.
     *
     * @return Authorisation method
     */
    public String getAuthMethod()
    {
        return authMethod;
    }

    /**
     *  Set the authorisation method used
     */
    public void setAuthMethod( String method )
    {
        this.authMethod = method;
    }
}
