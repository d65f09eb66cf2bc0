// Stand-in for the node runtime's management API, which can't be had here.
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a target method as a command of the same name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Command {
    /** @return what the command does */
    String description();
}
