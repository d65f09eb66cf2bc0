// Stand-in for the node runtime's component notifier API, which can't be had here.
package com.kabira.platform.component;

/**
 * Lifecycle callbacks of a component, called by the node as it activates and deactivates it.
 */
public abstract class Notifier {
    /**
     * Called before configuration initializes.
     */
    public void preConfigurationInitialize() {
    }

    /**
     * Called after configuration terminates.
     */
    public void postConfigurationTerminate() {
    }
}
