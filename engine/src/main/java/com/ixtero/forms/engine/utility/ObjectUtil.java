/*
 * Provides null-tolerant and reflection helpers: an equality test where two nulls are equal,
 * conversion of arrays to their runtime classes or strings, and object creation that yields null
 * instead of throwing. The two-argument newObject uses getClasses to choose the public constructor
 * whose parameter types match the arguments' runtime classes.
 */
package com.ixtero.forms.engine.utility;

import com.ixtero.forms.engine.retrieval.pipeline.configuration.PipeConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * ObjectUtil
 * A utility for general object manipulations.
 */
public class ObjectUtil {

    public ObjectUtil() {
    }

    /**
     * Two nulls compare equal and one null compares unequal; otherwise a's equals decides, e.g.
     * areEqual(null, "x") is false without calling equals.
     */
    public static boolean areEqual(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * A null entry leaves the matching slot in the result null.
     */
    public Class[] getClasses(Object values[]) {
        boolean toggle = StringPair.toggle;
        Class classes[] = new Class[values.length];
        int i = 0;
        do {
            if (i >= values.length) {
                break;
            }
            if (values[i] != null) {
                classes[i] = values[i].getClass();
            }
            i++;
            if (toggle) {
                break;
            }
        } while (true);
        return classes;
    }

    /**
     * Needs an accessible no-argument constructor; if instantiation fails the caller gets null
     * rather than an exception.
     */
    public Object newObject(Class clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
           return null;
        } catch (IllegalAccessException e) {
           return null;
        }
    }

    public Object newObject(Class clazz, Object values[]) {
        Object object = null;
        try {
            Class classes[] = getClasses(values);
            // Matching is by exact runtime class, so an Integer argument will not find a
            // constructor declared with int or Number.
            Constructor constructor = clazz.getConstructor(classes);
            // Every failure, including an exception thrown inside the constructor, is swallowed
            // and null is returned.
            object = constructor.newInstance(values);
        } catch (NoSuchMethodException e) {
        } catch (InstantiationException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
        return object;
    }

    /**
     * Null entries stay null in the result rather than becoming the text "null".
     */
    public static String[] toStrings(Object values[]) {
        boolean toggle = StringPair.toggle;
        String strings[] = new String[values.length];
        int i = 0;
        do {
            if (i >= values.length) {
                break;
            }
            if (values[i] != null) {
                strings[i] = values[i].toString();
            }
            i++;
        } while (!toggle);
        if(PipeConfiguration.toggleFlag) StringPair.toggle = !toggle;
        return strings;
    }
}
