// Stand-in for the node runtime's management API, which can't be had here.
package com.kabira.platform.management;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the management targets, and the node's registry of them by name. Each instance keeps
 * what its command returned.
 */
public abstract class Target {
    private static final Map<String, Class<? extends Target>> TARGETS = new HashMap<>();

    /** The columns set by the command. */
    public List<ColumnInfo> columns = new ArrayList<>();
    /** The rows added by the command. */
    public final List<String[]> rows = new ArrayList<>();
    /** Whether the command completed. */
    public boolean completed;
    /** The failure message, or null. */
    public String failure;

    /**
     * Register a target class under its {@link ManagementTarget} name.
     *
     * @param target target class
     */
    public static void register(Class<? extends Target> target) {
        TARGETS.put(target.getAnnotation(ManagementTarget.class).name(), target);
    }

    /**
     * Unregister a target.
     *
     * @param name target name
     * @throws IllegalArgumentException when no target is registered under that name
     */
    public static void unregister(String name) {
        if (TARGETS.remove(name) == null) {
            throw new IllegalArgumentException("Target " + name + " is not registered");
        }
    }

    /**
     * Look a target up by name.
     *
     * @param name target name
     * @return the target class, or null
     */
    public static Class<? extends Target> lookup(String name) {
        return TARGETS.get(name);
    }

    protected void setColumns(List<ColumnInfo> columns) {
        this.columns = columns;
    }

    protected void addRow(String[] row) {
        rows.add(row);
    }

    protected void commandComplete() {
        completed = true;
    }

    protected void commandFailed(String message) {
        failure = message;
    }
}
