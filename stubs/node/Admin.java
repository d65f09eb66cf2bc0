// Stand-in for the node and its admin command line, which can't be had here: it loads the node
// file, activates the components on the class path, runs admin commands and deactivates them.
package node;

import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.Command;
import com.kabira.platform.management.Parameter;
import com.kabira.platform.management.Target;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Stream;

import static java.util.stream.Collectors.joining;

/**
 * Usage: {@code Admin NODE-FILE ["COMMAND TARGET [param=value ...]" ...]}.
 */
public final class Admin {
    private Admin() {
    }

    /**
     * Run the node with the given node file and admin commands.
     *
     * @param args node file, then one admin command each
     * @throws Exception when the node can't start or stop
     */
    public static void main(String[] args) throws Exception {
        try (var file = Files.newBufferedReader(Path.of(args[0]))) {
            Node.load(file);
        }
        List<Notifier> notifiers = new ArrayList<>();
        for (URL url : Collections.list(Admin.class.getClassLoader().getResources("ast.properties"))) {
            Properties component = new Properties();
            try (InputStream in = url.openStream()) {
                component.load(in);
            }
            for (String name : component.getProperty("Component-Notifiers", "").split("\\s*,\\s*")) {
                Constructor<?> constructor = Class.forName(name).getDeclaredConstructor();
                constructor.setAccessible(true);
                Notifier notifier = (Notifier) constructor.newInstance();
                notifier.preConfigurationInitialize();
                notifiers.add(notifier);
            }
        }
        for (int i = 1; i < args.length; i++) {
            run(args[i]);
        }
        for (Notifier notifier : notifiers) {
            notifier.postConfigurationTerminate();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void run(String line) throws Exception {
        System.out.println("> " + line);
        String[] words = line.trim().split("\\s+");
        Class<? extends Target> targetClass = words.length < 2 ? null : Target.lookup(words[1]);
        if (targetClass == null) {
            System.out.println("unknown target");
            return;
        }
        Map<String, String> given = new HashMap<>();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            given.put(pair[0], pair.length < 2 ? "" : pair[1]);
        }
        for (Method method : targetClass.getMethods()) {
            if (!method.isAnnotationPresent(Command.class) || !method.getName().equals(words[0])) {
                continue;
            }
            Object[] values = new Object[method.getParameterCount()];
            for (int i = 0; i < values.length; i++) {
                Parameter parameter = method.getParameters()[i].getAnnotation(Parameter.class);
                String value = given.getOrDefault(parameter.name(), parameter.defaultValue().value());
                Class type = method.getParameterTypes()[i];
                values[i] = type.isEnum() ? Enum.valueOf(type, value) : value;
            }
            Target target = targetClass.getDeclaredConstructor().newInstance();
            method.invoke(target, values);
            if (!target.columns.isEmpty()) {
                System.out.println(target.columns.stream().map(c -> c.name).collect(joining("\t")));
            }
            for (String[] row : target.rows) {
                System.out.println(Stream.of(row).map(v -> Objects.toString(v, "")).collect(joining("\t")));
            }
            System.out.println(target.completed ? "completed" : "failed: " + target.failure);
            return;
        }
        System.out.println("unknown command");
    }
}
