// Stand-in for the node runtime's management API, which can't be had here.
package com.tibco.ep.dtm.management;

/**
 * The type of a result column.
 */
public enum ColumnType {
    STRING,
    LONG,
}
