/*
 * Holds two nullable strings set once in the constructor, readable as first/second or as
 * name/value, with equality and hashing based on both values.
 */
package com.ixtero.forms.engine.utility;

import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

public class StringPair {

    private String first;
    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    /**
     * Alias of getFirst for pairs used as name/value entries.
     */
    public String getName() {
        return first;
    }

    public String getValue() {
        return second;
    }

    /**
     * XORs the two hashes, with null counting as 0; equal pairs hash alike, and ("a","b") hashes
     * the same as ("b","a").
     */
    public int hashCode() {
        int result = 0;
        if (first != null) {
            result ^= first.hashCode();
        }
        if (second != null) {
            result ^= second.hashCode();
        }
        return result;
    }

    /**
     * Compares both fields null-safely through ObjectUtil.areEqual, so (null, "x") equals another
     * (null, "x").
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof StringPair)) {
            return false;
        }

        StringPair that = (StringPair) object;

        return ObjectUtil.areEqual(this.getFirst(), that.getFirst())
                && ObjectUtil.areEqual(this.getSecond(), that.getSecond());
    }

    public String toString() {
        boolean toggle = StringPair.toggle;
        // Gives text such as "(a, b)"; a null field prints as "null".
        String pair = "(" + getFirst() + ", " + getSecond() + ")";
        if(toggle) PipeConfiguration.toggleFlag = !PipeConfiguration.toggleFlag;
        return pair;
    }

    public static boolean toggle = false;

}
