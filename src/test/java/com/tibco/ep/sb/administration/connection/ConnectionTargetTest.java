/*
 * Drives the connection target as the admin command line would. Each test reloads the node with
 * engines A and B, activates ConnectionNotifier, and takes the target class from the Target
 * registry under connection. Every command runs on a new instance, whose rows, completed flag and
 * failure message are then read. Together the tests pin down filtering by engine and name, the
 * jdbc strategy column, and that close leaves datasources listed with a zero count.
 */
package com.tibco.ep.sb.administration.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kabira.platform.management.Target;
import com.tibco.ep.sb.administration.connection.ConnectionTarget.TYPE;
import node.Node;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/**
 * The connection target's jobs, through the notifier that registers it and the engines of a node.
 */
public class ConnectionTargetTest {
    private final ConnectionNotifier notifier = new ConnectionNotifier();

    @Before
    public void activate() throws Exception {
        // Node.load clears the engines before reading, so maps changed by a close in one test
        // never reach the next.
        Node.load(new StringReader(String.join("\n",
                "engines = A, B",
                "A.connection.c1.peer = p1",
                "A.connection.c1.memory = 10kbytes",
                "A.connection.c2.peer = p2",
                "B.connection.c3.peer = p3",
                "A.datasource.orders.poolConnections = true",
                "A.datasource.orders.count = 3",
                "B.datasource.both.shareConnections = true",
                "B.datasource.both.poolConnections = true",
                "B.datasource.both.count = 1",
                "B.datasource.plain.count = 2")));
        notifier.preConfigurationInitialize();
    }

    private ConnectionTarget target() throws Exception {
        // A fresh instance per command keeps the rows and status of one command out of the next.
        return (ConnectionTarget) Target.lookup("connection").getDeclaredConstructor().newInstance();
    }

    // Each row's first columns, joined; asserts that the command completed.
    private List<String> display(String engine, TYPE type, String name, int columns) throws Exception {
        ConnectionTarget target = target();
        target.display(engine, type, name);
        assertTrue(target.failure, target.completed);
        List<String> rows = new ArrayList<>();
        for (String[] row : target.rows) {
            // String.join prints a missing value as null, and a row shorter than columns would
            // throw here.
            rows.add(String.join(" ", Arrays.asList(row).subList(0, columns)));
        }
        return rows;
    }

    private void close(String engine, TYPE type, String name) throws Exception {
        ConnectionTarget target = target();
        target.close(engine, type, name);
        assertTrue(target.failure, target.completed);
    }

    @Test
    public void activationRegistersAndDeactivationRemoves() {
        assertSame(ConnectionTarget.class, Target.lookup("connection"));
        notifier.postConfigurationTerminate();
        assertNull(Target.lookup("connection"));
    }

    @Test
    public void displayClientConnections() throws Exception {
        // Engine order follows the engines line. A field a connection lacks shows as null, as
        // memory does for c2 and c3, while c1's 10kbytes gains its space.
        assertEquals(List.of("A c1 p1 null 10 kbytes", "A c2 p2 null null", "B c3 p3 null null"),
                display("", TYPE.client, "", 5));
        assertEquals(List.of("B c3"), display("B", TYPE.client, "", 2));
        // An empty engine with a name searches every engine.
        assertEquals(List.of("A c2"), display("", TYPE.client, "c2", 2));
    }

    @Test
    public void displayJdbcShowsCountAndStrategy() throws Exception {
        // Shared wins over Pooled; neither flag is Exclusive.
        assertEquals(List.of("A orders 3 Pooled", "B both 1 Shared", "B plain 2 Exclusive"),
                display("", TYPE.jdbc, "", 4));
        assertEquals(List.of("B plain 2 Exclusive"), display("", TYPE.jdbc, "plain", 4));
    }

    @Test
    public void closeClientConnections() throws Exception {
        // Closing c1 with no engine named removes it from A; closing with an engine and no name
        // then empties that engine.
        close("", TYPE.client, "c1");
        assertEquals(List.of("A c2", "B c3"), display("", TYPE.client, "", 2));
        close("A", TYPE.client, "");
        assertEquals(List.of("B c3"), display("", TYPE.client, "", 2));
    }

    @Test
    public void closeJdbcDataSources() throws Exception {
        close("", TYPE.jdbc, "both");
        // Closing keeps the datasource listed and zeroes only its count; the empty name then
        // zeroes all of them.
        assertEquals(List.of("A orders 3", "B both 0", "B plain 2"), display("", TYPE.jdbc, "", 3));
        close("", TYPE.jdbc, "");
        assertEquals(List.of("A orders 0", "B both 0", "B plain 0"), display("", TYPE.jdbc, "", 3));
    }

    @Test
    public void unknownEngineFailsWithItsName() throws Exception {
        ConnectionTarget display = target();
        display.display("X", TYPE.jdbc, "");
        ConnectionTarget close = target();
        close.close("X", TYPE.client, "");
        // Both commands must fail without completing, with the engine name in the message.
        for (ConnectionTarget target : List.of(display, close)) {
            assertFalse(target.completed);
            assertTrue(target.failure, target.failure.contains("X"));
        }
    }

    @Test
    public void addSpaceBeforeUnit() {
        // A unit with no space gets one; a value that is already spaced is returned as is.
        assertEquals("10 kbytes", ConnectionTarget.addSpaceBeforeUnit("10kbytes"));
        assertEquals("2 mbytes", ConnectionTarget.addSpaceBeforeUnit("2 mbytes"));
    }
}
