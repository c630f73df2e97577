/*
 * Immutable record of how one datasource column is placed: its name, whether its absence is an
 * error, a target path and an optional context key. TabularDatasourcePipe reads these for each
 * row. A missing optional column is skipped and a missing required one aborts the pipe. A present
 * value is written at the path and, when the key is non-null, also stored in the context.
 */
package com.ixtero.forms.engine.retrieval.pipeline.pipes;

/**
 * Maps a column of a tabular datasource to an XPath (or, for context pipes, a context key).
 */
public class ColumnMapping {

    /** The name of the column in the datasource. */
    private final String columnName;

    /** Whether a datasource that lacks the column is an error. */
    private final boolean required;

    /** Where the column's value goes. */
    private final String path;

    /** The context key the value is also copied to, or null. */
    private final String copyIntoContextAs;

    public ColumnMapping(final String columnName, final boolean required, final String path,
            final String copyIntoContextAs) {
        this.columnName = columnName;
        this.required = required;
        this.path = path;
        this.copyIntoContextAs = copyIntoContextAs;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isRequired() {
        return required;
    }

    public String getPath() {
        return path;
    }

    public String getCopyIntoContextAs() {
        return copyIntoContextAs;
    }
}
