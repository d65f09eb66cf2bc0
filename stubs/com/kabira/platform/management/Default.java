// Stand-in for the node runtime's management API, which can't be had here.
package com.kabira.platform.management;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The default value of a parameter.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Default {
    /** @return the value */
    String value();
}
