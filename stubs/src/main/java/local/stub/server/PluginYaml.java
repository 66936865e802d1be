// Stand-in for the host server's plugin.yml reader: a tiny parser for the simple YAML plugin.yml files use.
package local.stub.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.PluginDescriptionFile;

/** Handles nested "key: value" maps, "- item" lists, [a, b] lists and quoted scalars; no anchors or multi-line text. */
public final class PluginYaml {
    private PluginYaml() {
    }

    private static final class Frame {
        final int indent;
        final Map<String, Object> owner;
        final String key;
        Object container;

        Frame(int indent, Map<String, Object> owner, String key, Object container) {
            this.indent = indent;
            this.owner = owner;
            this.key = key;
            this.container = container;
        }
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parse(String text) {
        Map<String, Object> root = new LinkedHashMap<>();
        Deque<Frame> stack = new ArrayDeque<>();
        stack.push(new Frame(-1, null, null, root));
        for (String raw : text.split("\r?\n")) {
            String trimmed = raw.strip();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.equals("---")) continue;
            int indent = raw.length() - raw.stripLeading().length();
            boolean item = trimmed.equals("-") || trimmed.startsWith("- ");
            while (stack.size() > 1) {
                Frame top = stack.peek();
                boolean sameIndentList = item && top.indent == indent && !(top.container instanceof Map && !((Map<?, ?>) top.container).isEmpty());
                if (top.indent < indent || sameIndentList) break;
                stack.pop();
            }
            Frame top = stack.peek();
            if (item) {
                if (!(top.container instanceof List)) {
                    top.container = new ArrayList<>();
                    if (top.owner != null) top.owner.put(top.key, top.container);
                }
                ((List<Object>) top.container).add(scalar(trimmed.substring(1).strip()));
                continue;
            }
            int colon = trimmed.indexOf(':');
            while (colon >= 0 && colon + 1 < trimmed.length() && trimmed.charAt(colon + 1) != ' ') colon = trimmed.indexOf(':', colon + 1);
            if (colon < 0 || !(top.container instanceof Map)) continue;
            String key = unquote(trimmed.substring(0, colon).strip());
            String value = trimmed.substring(colon + 1).strip();
            Map<String, Object> map = (Map<String, Object>) top.container;
            if (value.isEmpty()) {
                Map<String, Object> child = new LinkedHashMap<>();
                map.put(key, child);
                stack.push(new Frame(indent, map, key, child));
            } else {
                map.put(key, scalar(value));
            }
        }
        return root;
    }

    private static Object scalar(String value) {
        if (value.startsWith("[") && value.endsWith("]")) {
            List<Object> list = new ArrayList<>();
            String inner = value.substring(1, value.length() - 1).strip();
            if (!inner.isEmpty()) for (String part : inner.split(",")) list.add(unquote(part.strip()));
            return list;
        }
        if (!value.startsWith("\"") && !value.startsWith("'")) {
            int comment = value.indexOf(" #");
            if (comment >= 0) value = value.substring(0, comment).strip();
        }
        // Every scalar stays a string here, so true or 42 come back as text, whereas Bukkit reads
        // plugin.yml with SnakeYAML, which gives booleans and numbers.
        return unquote(value);
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The description from plugin.yml text: name, version, main, description, commands. */
    @SuppressWarnings("unchecked")
    public static PluginDescriptionFile description(String text) {
        Map<String, Object> yaml = parse(text);
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        Object cmds = yaml.get("commands");
        if (cmds instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) cmds).entrySet()) {
                commands.put(e.getKey(), e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : new LinkedHashMap<>());
            }
        }
        Object name = yaml.get("name");
        Object main = yaml.get("main");
        // Bukkit reports a missing name or main with InvalidDescriptionException, not
        // IllegalArgumentException.
        if (name == null || main == null) throw new IllegalArgumentException("plugin.yml needs name and main");
        Object version = yaml.get("version");
        Object desc = yaml.get("description");
        // A missing version becomes an empty string here, whereas Bukkit rejects a plugin.yml that
        // has no version.
        return new PluginDescriptionFile(name.toString(), version == null ? "" : version.toString(), main.toString(),
                desc == null ? null : desc.toString(), commands);
    }
}
