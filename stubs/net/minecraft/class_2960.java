// Stand-in for Minecraft's net.minecraft.util.Identifier (class_2960): a "namespace:path" id.
// Parsing follows the game's rules: namespace [a-z0-9_.-], path [a-z0-9_.-/], default namespace "minecraft".
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    public static final String DEFAULT_NAMESPACE = "minecraft"; // host side

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(String id): parses "ns:path" (or "path" in the minecraft namespace); throws on a bad id. */
    public static class_2960 method_60654(String id) { // of(String)
        class_2960 parsed = method_12829(id);
        if (parsed == null) {
            // This throws IllegalArgumentException, while the game throws its own
            // InvalidIdentifierException, so a handler for that type misses it here.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + id);
        }
        return parsed;
    }

    /** of(String namespace, String path): throws on a bad namespace or path. */
    public static class_2960 method_60655(String namespace, String path) { // of(String, String)
        if (namespace == null || !isNamespaceValid(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of identifier: " + namespace + ":" + path);
        }
        if (path == null || !isPathValid(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of identifier: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** tryParse(String id): the parsed id, or null when the string is not a valid identifier. */
    public static class_2960 method_12829(String id) { // tryParse(String)
        if (id == null) return null;
        int colon = id.indexOf(':');
        String namespace = DEFAULT_NAMESPACE;
        String path = id;
        if (colon >= 0) {
            path = id.substring(colon + 1);
            if (colon > 0) namespace = id.substring(0, colon);
        }
        if (!isNamespaceValid(namespace) || !isPathValid(path)) return null;
        return new class_2960(namespace, path);
    }

    public String method_12832() { // getPath()
        return path;
    }

    public String method_12836() { // getNamespace()
        return namespace;
    }

    private static boolean isNamespaceValid(String namespace) { // host side
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean isPathValid(String path) { // host side
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(class_2960 other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }
}
