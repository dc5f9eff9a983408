// Stand-in for Minecraft's net.minecraft.resource.ResourceManager (class_3300): finds resources of the
// loaded packs. Directories (host side) is the implementation the launcher uses: data packs as folders.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface class_3300 {
    /**
     * findResources(startingPath, allowedPathPredicate): every resource whose id is
     * "namespace:startingPath/..." and passes the predicate, by id.
     */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate); // findResources(String, Predicate)

    /**
     * Host side: a resource manager over a list of pack folders, each holding
     * {@code <type dir>/<namespace>/<path...>} (e.g. {@code data/starscript/stories/intro.json}). A file
     * in a later folder replaces the one with the same id in an earlier folder. Files whose names are not
     * valid identifiers are skipped.
     */
    final class Directories implements class_3300 {
        private final List<Path> roots;
        private final class_3264 type;

        /** Server-data folders (their "data" subfolder is searched). */
        public Directories(List<Path> roots) {
            this(class_3264.field_14190, roots);
        }

        public Directories(class_3264 type, List<Path> roots) {
            this.type = type;
            this.roots = List.copyOf(roots);
        }

        /** getRoots(): the pack folders, lowest priority first. */
        public List<Path> getRoots() {
            return roots;
        }

        @Override
        public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
            Map<class_2960, class_3298> found = new TreeMap<>();
            String start = startingPath.endsWith("/") ? startingPath.substring(0, startingPath.length() - 1) : startingPath;
            for (Path root : roots) {
                Path typeDir = root.resolve(type.getDirectory());
                if (!Files.isDirectory(typeDir)) continue;
                for (Path namespaceDir : list(typeDir)) {
                    if (!Files.isDirectory(namespaceDir)) continue;
                    String namespace = namespaceDir.getFileName().toString();
                    Path base = namespaceDir.resolve(start);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> walk = Files.walk(base)) {
                        for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                            String relative = namespaceDir.relativize(file).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_12829(namespace + ":" + relative);
                            if (id == null) continue; // not a valid identifier: skipped
                            // A .mcmeta file is listed like any other file here, while the game
                            // keeps those files as metadata and leaves them out.
                            if (allowedPathPredicate.test(id)) {
                                found.put(id, new class_3298(root.getFileName() == null ? root.toString() : root.getFileName().toString(), file));
                            }
                        }
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            }
            return found;
        }

        private static List<Path> list(Path dir) {
            try (Stream<Path> stream = Files.list(dir)) {
                return stream.sorted().toList();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
