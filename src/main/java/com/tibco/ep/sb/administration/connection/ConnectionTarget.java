/*
 * Serves the "connection" management target for engines. The display command builds either a
 * client table or a JDBC table. The client table comes from parsing the tagged text returned by
 * Engine.getConnections. The JDBC table lists each datasource with its active count and connection
 * strategy. The close command kills client connections or closes JDBC datasources. Each command
 * loops over the engines returned by Engine.findEngines for the engine parameter. It sets its
 * columns before adding rows and ends with either commandComplete or, on a TargetException,
 * commandFailed followed by an early return.
 */
package com.tibco.ep.sb.administration.connection;

import com.kabira.platform.management.ColumnInfo;
import com.kabira.platform.management.Command;
import com.kabira.platform.management.Default;
import com.kabira.platform.management.ManagedEntity;
import com.kabira.platform.management.ManagementTarget;
import com.kabira.platform.management.Parameter;
import com.tibco.ep.dtm.management.ColumnType;
import com.tibco.ep.sb.administration.common.BaseTarget;
import com.tibco.ep.sb.administration.common.Engine;
import com.tibco.ep.sb.administration.common.TargetException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Management target to display and close client and JDBC connections.
 */
@ManagementTarget(
        name = "connection",
        description = "Manage connections.",
        managedEntities = { ManagedEntity.ENGINE })
public class ConnectionTarget
        extends BaseTarget {

    // The constant names are the accepted values of the type parameter; both commands default to
    // client.
    public enum TYPE {
        client,
        jdbc,
    }

    // Labels written to the Connection Strategy column; display picks one per datasource in the
    // order Shared, Pooled, Exclusive.
    static final String STRATEGY_EXCLUSIVE = "Exclusive";
    static final String STRATEGY_SHARED = "Shared";
    static final String STRATEGY_POOLED = "Pooled";

    @Command(description = "Display connection information")
    public void display(@Parameter(
            name = "engine",
            description = "Engine name to target the command. If unset, default is all engines.",
            required = false,
            defaultValue = @Default("")) String engine,
            @Parameter(
                    name = "type",
                    description = "Type of connection to display",
                    required = false,
                    defaultValue = @Default("client")) TYPE type,
            @Parameter(
                    name = "name",
                    description = "Connection or datasource name. If unset, default is all connections.",
                    required = false,
                    defaultValue = @Default("")) String name) {
        
        // Any type other than client takes the JDBC branch, so adding a constant here would also
        // route it to JDBC handling.
        if( type == TYPE.client ) {
            setClientColumns();
            
            // DOTALL lets one connection block span several lines, and the reluctant group makes
            // each find() stop at the nearest closing tag, so adjacent blocks are matched one by
            // one.
            Pattern wrapPattern = Pattern.compile("<connection>(.*?)</connection>", Pattern.DOTALL);
            // Without DOTALL each element must sit on one line. Group 1 is the opening tag name
            // and group 2 its text; the closing tag name is captured but never compared with the
            // opening one.
            Pattern linePattern = Pattern.compile("<(.*?)>(.*?)</(.*?)>");
            
            try {
                for (Engine thisEngine : Engine.findEngines(engine)) {
    
                    // A null or empty result means the engine reports no client connections, so it
                    // adds no rows rather than failing.
                    String connections = Engine.getConnections(thisEngine.name);
                    if (connections == null || connections.isEmpty()) {
                        // Nothing here.  Move on.
                        continue;
                    }
    
                    Matcher wrapMatcher = wrapPattern.matcher(connections);                
                    while (wrapMatcher.find()) {                    
                        // Slot 0 holds the engine and slots 1 to 13 follow the column order set by
                        // setClientColumns. Tags missing from a block leave their slot null.
                        String[] line = new String[14];
                        line[0] = thisEngine.name;
                        Matcher lineMatcher = linePattern.matcher(wrapMatcher.group(1));                    
                        while(lineMatcher.find()) {
                            // Tags not listed in the switch are ignored, so new fields reported by
                            // the engine do not shift the other columns.
                            switch (lineMatcher.group(1)) {
                            case "id":
                                line[1] = lineMatcher.group(2);
                                break;
                            case "peer":
                                line[2] = lineMatcher.group(2);
                                break;
                            case "local":
                                line[3] = lineMatcher.group(2);
                                break;
                            case "memory":
                                // Memory and enqueueBufferSize are reformatted, for example
                                // "10kbytes" becomes "10 kbytes"; every other field is copied as
                                // is.
                                line[4] = addSpaceBeforeUnit(lineMatcher.group(2));
                                break;
                            case "subscriptions":
                                line[5] = lineMatcher.group(2);
                                break;
                            case "dequeued":
                                line[6] = lineMatcher.group(2);
                                break;
                            case "enqueued":
                                line[7] = lineMatcher.group(2);
                                break;
                            case "dequeuePackets":
                                line[8] = lineMatcher.group(2);
                                break;
                            case "enqueuePackets":
                                line[9] = lineMatcher.group(2);
                                break;
                            case "enqueuedStreams":
                                line[10] = lineMatcher.group(2);
                                break;
                            case "enqueueBufferSize":
                                line[11] = addSpaceBeforeUnit(lineMatcher.group(2));
                                break;
                            case "protocolFamily":
                                line[12] = lineMatcher.group(2);
                                break;
                            case "status":
                                line[13] = lineMatcher.group(2);
                                break;
                            }
                        }
                        
                        // There is no criteria for the filtered parameter so we 
                        // have to filter internally
                        if (name.isEmpty() || name.equals(line[1])) {
                            // A row is added only when no name was given or the block's id equals
                            // it exactly.
                            addRow(line);
                        }
                    }
                }
            } catch (TargetException e) {
                // Reporting failure returns before commandComplete, so a command ends with exactly
                // one of the two calls.
                commandFailed(e.getMessage());
                return;
            }
        } else {
            setJDBCColumns();
            try {
                for (Engine thisEngine : Engine.findEngines(engine)) {
                    // The name parameter is passed through as the datasource filter, so filtering
                    // here is left to the engine call rather than done locally.
                    for (String thisDatasource : Engine.getJdbcDataSource(thisEngine.name, name)) {
                        String connectionStrategy;
                        // Sharing is tested before pooling, so a datasource that reports both is
                        // shown as Shared; one reporting neither is Exclusive.
                        if (Engine.getJdbcDataSourceShareConnections(thisEngine.name, thisDatasource)) {
                            connectionStrategy = STRATEGY_SHARED;
                        } else if (Engine.getJdbcDataSourcePoolConnections(thisEngine.name, thisDatasource)) {
                            connectionStrategy = STRATEGY_POOLED;
                        } else {
                            connectionStrategy = STRATEGY_EXCLUSIVE;
                        }
                        
                        // The count is turned into text with string concatenation even though its
                        // column is declared LONG.
                        addRow(new String[] { thisEngine.name, 
                                              thisDatasource, 
                                              "" + Engine.getJdbcCount(thisEngine.name, thisDatasource), 
                                              connectionStrategy });
                    }
                }
            } catch (TargetException e) {
                commandFailed(e.getMessage());
                return;
            }
        }
        commandComplete();
    }
    
    // The column order must match the slot indices used in display. Engine and id carry the unique
    // identifier parameters engine and name, tying rows back to the command parameters.
    private void setClientColumns() {
        ColumnInfo.Builder builder = new ColumnInfo.Builder();
        List<ColumnInfo> columns = new ArrayList<>();
        columns.add(builder.withName("Engine").withType(ColumnType.STRING).withUniqueIdentifierParameter("engine").build());

        // reset clears the builder so a name, type or identifier parameter from the previous
        // column does not carry over.
        builder.reset();
        columns.add(builder.withName("id").withType(ColumnType.STRING).withUniqueIdentifierParameter("name").build());

        builder.reset();
        columns.add(builder.withName("peer").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("local").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("memory").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("subscriptions").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("dequeued").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("enqueued").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("dequeuePackets").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("enqueuePackets").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("enqueuedStreams").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("enqueueBufferSize").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("protocolFamily").withType(ColumnType.STRING).build());

        builder.reset();
        columns.add(builder.withName("status").withType(ColumnType.STRING).build());

        setColumns(columns);
    }
    
    // Four columns matching the four-element rows added in the JDBC branch of display.
    private void setJDBCColumns() {
        ColumnInfo.Builder builder = new ColumnInfo.Builder();
        List<ColumnInfo> columns = new ArrayList<>();
        columns.add(builder.withName("Engine").withType(ColumnType.STRING).withUniqueIdentifierParameter("engine").build());

        builder.reset();
        columns.add(builder.withName("Datasource").withType(ColumnType.STRING).withUniqueIdentifierParameter("name").build());

        builder.reset();
        columns.add(builder.withName("Active Connection Count").withType(ColumnType.LONG).build());

        builder.reset();
        columns.add(builder.withName("Connection Strategy").withType(ColumnType.STRING).build());

        setColumns(columns);
    }

    @Command(description = "Close connection")
    public void close(@Parameter(
            name = "engine",
            description = "Engine name to target the command. If unset, default is all engines.",
            required = false,
            defaultValue = @Default("")) String engine,
            @Parameter(
                    name = "type",
                    description = "Type of connection to close",
                    required = false,
                    defaultValue = @Default("client")) TYPE type,
            @Parameter(
                    name = "name",
                    description = "Connection or datasource name. If unset, default is all connections.",
                    required = false,
                    defaultValue = @Default("")) String name) {
        try {
            for (Engine thisEngine : Engine.findEngines(engine)) {
                // The type is checked per engine, so the same client or JDBC action is applied to
                // every engine found.
                if( type == TYPE.client )
                {
                    // The name, empty or not, is handed straight to killConnection; what an empty
                    // name selects is decided there.
                    Engine.killConnection(thisEngine.name, name);
                } else {
                    // With no name, each datasource returned for the engine is closed in turn;
                    // otherwise only the named datasource is closed, without looking it up first.
                    if (name.isEmpty()) {
                        for (String thisDatasource : Engine.getJdbcDataSource(thisEngine.name, name) ) {
                            Engine.closeJdbcDataSource(thisEngine.name, thisDatasource);
                        }
                    } else {
                        Engine.closeJdbcDataSource(thisEngine.name, name);
                    }
                }
            }
        } catch (TargetException e) {
            commandFailed(e.getMessage());
            return;
        }
        commandComplete();
    }

    /**
     * Insert a space between a value and its byte unit, e.g. "10kbytes" becomes "10 kbytes".
     */
    static String addSpaceBeforeUnit(String value) {
        // A value already containing a space is treated as formatted and returned unchanged.
        if (!value.contains(" ")) {

            // Strips a trailing unit such as "kbytes", "mbytes", "gbytes" or "bytes". For
            // "10kbytes", number is "10".
            String number = value.replaceAll("[gkm]*bytes$", "");
            // For "10kbytes" the number is "10", value.replace("10", " ") gives " kbytes", and the
            // result is "10 kbytes". For "512" with no unit the number is the whole value, so the
            // result is "512 ".
            return number + (value.replace(number, " "));
        } else {
            return value;
        }
    }

}
