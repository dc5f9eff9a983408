// Stand-in for Minecraft's net.minecraft.resource.Resource (class_3298): one file of a resource or data pack.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_3298 {
    /** Opens the resource's content. Host side. */
    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final String packName;
    private final Opener opener;

    /** A resource read from a file on disk. Host side. */
    public class_3298(String packName, Path file) {
        this(packName, () -> Files.newInputStream(file));
    }

    /** A resource with any content. Host side. */
    public class_3298(String packName, Opener opener) {
        this.packName = packName;
        this.opener = opener;
    }

    public InputStream method_14482() throws IOException { // getInputStream()
        return opener.open();
    }

    /** getPackId(): the name of the pack this resource comes from. Host side. */
    public String getPackId() {
        return packName;
    }

    @Override
    public String toString() {
        return "Resource[" + packName + "]";
    }
}
