// Stand-in for the node's engines, which can't be had here: they are read from a node file and
// kept in memory.
package node;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The node's engines and what each holds: client connections and JDBC datasources by name, each
 * with its fields.
 */
public final class Node {
    /** What an engine holds: client connections. */
    public static final String CONNECTION = "connection";
    /** What an engine holds: JDBC datasources. */
    public static final String DATASOURCE = "datasource";

    // ENGINE.KIND.NAME.FIELD, where NAME may hold dots
    private static final Pattern KEY = Pattern.compile("([^.]+)\\.([^.]+)\\.(.+)\\.([^.]+)");
    private static final Map<String, Map<String, Map<String, Map<String, String>>>> ENGINES =
            new LinkedHashMap<>();

    private Node() {
    }

    /**
     * Replace the engines with those of a node file in properties form: {@code engines = A, B},
     * then {@code A.connection.ID.FIELD = value} and {@code A.datasource.NAME.FIELD = value}.
     */
    public static void load(Reader file) throws IOException {
        Properties properties = new Properties();
        properties.load(file);
        ENGINES.clear();
        for (String engine : properties.getProperty("engines", "").split("\\s*,\\s*")) {
            if (!engine.isEmpty()) {
                ENGINES.put(engine, Map.of(CONNECTION, new TreeMap<>(), DATASOURCE, new TreeMap<>()));
            }
        }
        for (String key : properties.stringPropertyNames()) {
            Matcher m = KEY.matcher(key);
            Map<String, Map<String, String>> held = m.matches() ? held(m.group(1), m.group(2)) : null;
            if (held != null) {
                held.computeIfAbsent(m.group(3), n -> new TreeMap<>())
                        .put(m.group(4), properties.getProperty(key));
            }
        }
    }

    /**
     * The engine names, in the order listed.
     */
    public static List<String> engines() {
        return new ArrayList<>(ENGINES.keySet());
    }

    /**
     * What an engine holds of one {@code kind}, with fields by name, or null for an engine the node
     * doesn't have; changes to it change the engine.
     */
    public static Map<String, Map<String, String>> held(String engine, String kind) {
        Map<String, Map<String, Map<String, String>>> held = ENGINES.get(engine);
        return held == null ? null : held.get(kind);
    }

    /**
     * The engine's client connection report, written from the connections it holds now: one
     * connection block a connection, one field a line, id first.
     */
    public static String connectionReport(String engine) {
        StringBuilder report = new StringBuilder();
        held(engine, CONNECTION).forEach((id, fields) -> {
            report.append("<connection>\n<id>").append(id).append("</id>\n");
            fields.forEach((field, value) -> report.append('<').append(field).append('>')
                    .append(value).append("</").append(field).append(">\n"));
            report.append("</connection>\n");
        });
        return report.toString();
    }
}
