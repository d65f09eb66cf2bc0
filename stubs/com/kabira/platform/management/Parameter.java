// Stand-in for the node runtime's management API, which can't be had here.
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Binds a command method argument to a command line parameter of the same name.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Parameter {
    /** @return the parameter name */
    String name();

    /** @return what the parameter is for */
    String description();

    /** @return whether the parameter must be given */
    boolean required();

    /** @return the value of an absent parameter */
    Default defaultValue();
}
