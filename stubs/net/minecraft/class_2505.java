// Stand-in for Minecraft's net.minecraft.nbt.NbtSizeTracker (class_2505): a byte budget for reading NBT.
package net.minecraft;

public final class class_2505 {
    private final long maxBytes;

    private class_2505(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public static class_2505 method_53898() { // ofUnlimitedBytes()
        return new class_2505(Long.MAX_VALUE);
    }

    /** A tracker allowing at most maxBytes. Host side. */
    public static class_2505 of(long maxBytes) {
        return new class_2505(maxBytes);
    }

    public long getMaxBytes() { // host side
        return maxBytes;
    }
}
