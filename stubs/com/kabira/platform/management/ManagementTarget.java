// Stand-in for the node runtime's management API, which can't be had here.
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a management target class and names it on the admin command line.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagementTarget {
    /** @return the target name */
    String name();

    /** @return what the target manages */
    String description();

    /** @return the entities the target manages */
    ManagedEntity[] managedEntities();
}
