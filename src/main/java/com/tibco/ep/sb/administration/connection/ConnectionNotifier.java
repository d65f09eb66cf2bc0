package com.tibco.ep.sb.administration.connection;

import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.Target;

/**
 * Lifecycle hooks that make the connection management target available while configuration is
 * active.
 */
public class ConnectionNotifier extends Notifier
{
    /**
     * Package scoped constructor to prevent accidental creation
     */
    ConnectionNotifier()
    {
    }

    /**
     * Lifecycle callback. Register the connection target
     */
    @Override
    public void preConfigurationInitialize() {
        // Registered before configuration initializes; postConfigurationTerminate undoes this, so
        // the two callbacks must stay paired.
        Target.register(ConnectionTarget.class);
    }

    /**
     * Lifecycle callback. Unregister the connection target
     */
    @Override
    public void postConfigurationTerminate() {
        Target.unregister("connection");
    }
}
