/*
 * Gives the administration targets static access to the per-engine maps that Node keeps for client
 * connections and JDBC datasources. Every method first goes through held, which fetches the live
 * map for an engine and kind and turns a missing engine into a TargetException naming it. Reads
 * parse datasource fields from strings, so an absent field gives false or 0. Writes edit the live
 * maps, so a later read of the same engine sees a closed connection or a zeroed count.
 */
package com.tibco.ep.sb.administration.common;

import node.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An engine of the node, as the administration targets see it. Each method throws
 * {@link TargetException} when the node has no engine of the given name.
 */
public class Engine {
    /** The engine name. */
    public final String name;

    private Engine(String name) {
        this.name = name;
    }

    /**
     * The engine of that name, or every engine of the node when {@code engine} is empty.
     */
    public static List<Engine> findEngines(String engine) throws TargetException {
        List<Engine> engines = new ArrayList<>();
        // An empty argument lists every engine in the node's order. A named engine is checked on
        // the next line, so an unknown name throws rather than giving an empty list.
        for (String name : engine.isEmpty() ? Node.engines() : List.of(engine)) {
            held(name, Node.CONNECTION);
            engines.add(new Engine(name));
        }
        return engines;
    }

    /**
     * The engine's client connection report: one {@code <connection>} block a connection, one
     * {@code <field>value</field>} line a field.
     */
    public static String getConnections(String engine) throws TargetException {
        held(engine, Node.CONNECTION);
        return Node.connectionReport(engine);
    }

    /**
     * Close the client connection with that id, or every one of the engine when {@code name} is
     * empty.
     */
    public static void killConnection(String engine, String name) throws TargetException {
        Map<String, Map<String, String>> connections = held(engine, Node.CONNECTION);
        // The map is the engine's own, so clearing or removing here drops the connections from
        // every later report; an id the engine lacks is ignored.
        if (name.isEmpty()) {
            connections.clear();
        } else {
            connections.remove(name);
        }
    }

    /**
     * The names of the engine's JDBC datasources: all of them when {@code name} is empty, else
     * that one if the engine has it.
     */
    public static List<String> getJdbcDataSource(String engine, String name) throws TargetException {
        List<String> datasources = new ArrayList<>();
        for (String datasource : held(engine, Node.DATASOURCE).keySet()) {
            if (name.isEmpty() || name.equals(datasource)) {
                datasources.add(datasource);
            }
        }
        return datasources;
    }

    /**
     * Whether the datasource shares its connections.
     */
    public static boolean getJdbcDataSourceShareConnections(String engine, String datasource)
            throws TargetException {
        // A missing datasource or flag yields null, which parseBoolean reads as false.
        return Boolean.parseBoolean(field(engine, datasource, "shareConnections"));
    }

    /**
     * Whether the datasource pools its connections.
     */
    public static boolean getJdbcDataSourcePoolConnections(String engine, String datasource)
            throws TargetException {
        return Boolean.parseBoolean(field(engine, datasource, "poolConnections"));
    }

    /**
     * The datasource's active connection count.
     */
    public static long getJdbcCount(String engine, String datasource) throws TargetException {
        String count = field(engine, datasource, "count");
        // A datasource without a count field, or one the engine lacks, counts 0.
        return count == null ? 0 : Long.parseLong(count);
    }

    /**
     * Close the datasource's connections; it stays listed. One the engine doesn't have closes
     * nothing.
     */
    public static void closeJdbcDataSource(String engine, String datasource) throws TargetException {
        Map<String, String> fields = held(engine, Node.DATASOURCE).get(datasource);
        if (fields != null) {
            // Only the count is reset, so the sharing and pooling flags and the listing itself
            // survive.
            fields.put("count", "0");
        }
    }

    private static String field(String engine, String datasource, String field) throws TargetException {
        // Map.of() as the default lets an unknown datasource give null for any field instead of
        // failing; the engine itself must still exist.
        return held(engine, Node.DATASOURCE).getOrDefault(datasource, Map.of()).get(field);
    }

    private static Map<String, Map<String, String>> held(String engine, String kind) throws TargetException {
        Map<String, Map<String, String>> held = Node.held(engine, kind);
        if (held == null) {
            throw new TargetException("Engine " + engine + " not found");
        }
        return held;
    }
}
