package com.ixtero.forms.engine.retrieval.pipeline.pipes;

import com.ixtero.forms.api.configuration.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

/**
 * An update operation, such as append. Used to determine
 * how a pipe should operate.
 */
public final class Operation {
    /** A map of the update operations in this enum. */
    private static final Map operationsByName = new HashMap();

    /**
     * Update. Replaces the element to be updated by reference.
     */
    public static final Operation UPDATE = new Operation("update");

    /**
     * Append. Adds the content of the source document to the
     * content of the destination.
     */
    public static final Operation APPEND = new Operation("append");

    /** The name of the operation. */
    private final String name;

    /**
     * Get the operation with the given name.
     * @param name The operation's name
     * @return The operation. This will not be null
     * as an exception is thrown on missing operations.
     * @throws ConfigurationException if the operation cannot be found.
     */
    public static Operation getOperation(final String name) throws ConfigurationException {
        // Names must match exactly. The error lists every known name, for example [update,
        // append], in no fixed order.
        if (!operationsByName.containsKey(name)) {
            throw new ConfigurationException(
                "Unrecognised operation '" + name
                + "'. Valid operations are "
                + operationsByName.keySet() + ".");
        }
        // Each name maps to a single instance, so callers can compare operations with ==.
        return (Operation) operationsByName.get(name);
    }

    /**
     * Create an operation with the given name, adding it to the
     * map of operations.
     * @param name The operation name.
     */
    private Operation(final String name) {
        this.name = name;
        // Each instance registers itself while it is being built, so the map must be declared
        // above UPDATE and APPEND. Static fields are initialised in textual order, and if the map
        // came later, put would hit a null map.
        operationsByName.put(name, this);
    }

    /**
     * @return Returns the operation name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
