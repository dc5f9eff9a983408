// Stand-in for Minecraft's net.minecraft.resource.ResourceType (class_3264): client assets or server data.
package net.minecraft;

public enum class_3264 {
    field_14188("assets"), // CLIENT_RESOURCES
    field_14190("data"); // SERVER_DATA

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    /** getDirectory(): "assets" or "data". Host side. */
    public String getDirectory() {
        return directory;
    }
}
