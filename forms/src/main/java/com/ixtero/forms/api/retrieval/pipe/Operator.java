package com.ixtero.forms.api.retrieval.pipe;

import com.ixtero.forms.api.configuration.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

/**
 * An operator used in conditions in pipe text object retrieval.
 */
abstract class Operator {

    /**
     * A null expected value (xsi:nil) matches only a null actual value.
     */
    static Operator equal = new Operator() {

        public boolean evaluate(String actual, String expected) {
            return expected == null ? actual == null : expected.equals(actual);
        }

        public String toString() {
            return "=";
        }
    };

    /**
     * Negation of equal. A null actual counts as not equal.
     */
    static Operator notEqual = new Operator() {

        public boolean evaluate(String actual, String expected) {
            return !equal.evaluate(actual, expected);
        }

        public String toString() {
            return "!=";
        }
    };

    /**
     * Keyed by each operator's toString text, which is the name getOperator accepts.
     */
    private static Map operatorsByName = new HashMap();

    static {
        operatorsByName.put(equal.toString(), equal);
        operatorsByName.put(notEqual.toString(), notEqual);
    }

    public static Operator getOperator(String name)
                    throws ConfigurationException {
        // A null or unknown name is rejected with a message listing the valid names.
        if (!operatorsByName.containsKey(name)) {
            throw new ConfigurationException("Unrecognised operator '" + name
                            + "'. Valid operators are "
                            + operatorsByName.keySet() + ".");
        }

        return (Operator) operatorsByName.get(name);
    }

    public abstract boolean evaluate(String actual, String expected);

    /**
     * Private, so the two nested instances are the only operators.
     */
    private Operator() {

    }
}
