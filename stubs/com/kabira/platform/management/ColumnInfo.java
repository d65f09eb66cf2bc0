// Stand-in for the node runtime's management API, which can't be had here.
package com.kabira.platform.management;

import com.tibco.ep.dtm.management.ColumnType;

/**
 * A column of a command's result.
 */
public class ColumnInfo {
    /** The column name. */
    public final String name;
    /** The column type. */
    public final ColumnType type;
    /** The parameter that a value of this column can be given to, or null. */
    public final String uniqueIdentifierParameter;

    private ColumnInfo(Builder builder) {
        name = builder.name;
        type = builder.type;
        uniqueIdentifierParameter = builder.uniqueIdentifierParameter;
    }

    /**
     * Builds columns; reset clears what the last column set.
     */
    public static class Builder {
        private String name;
        private ColumnType type;
        private String uniqueIdentifierParameter;

        /** Set the column name; returns this builder. */
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        /** Set the column type; returns this builder. */
        public Builder withType(ColumnType type) {
            this.type = type;
            return this;
        }

        /** Set the parameter that takes this column's values; returns this builder. */
        public Builder withUniqueIdentifierParameter(String parameter) {
            uniqueIdentifierParameter = parameter;
            return this;
        }

        /** Build the column. */
        public ColumnInfo build() {
            return new ColumnInfo(this);
        }

        /** Clear the settings. */
        public void reset() {
            name = null;
            type = null;
            uniqueIdentifierParameter = null;
        }
    }
}
