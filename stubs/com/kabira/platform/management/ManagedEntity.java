// Stand-in for the node runtime's management API, which can't be had here.
package com.kabira.platform.management;

/**
 * What a management target manages.
 */
public enum ManagedEntity {
    ENGINE,
}
