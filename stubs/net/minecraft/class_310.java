// Stand-in for Minecraft's net.minecraft.client.MinecraftClient (class_310): the one client the launcher creates.
// It holds the open screen, the client player and connection, the font, options and window size. Nothing is
// rendered: the launcher renders a screen into a recording DrawContext (renderScreen) and prints what it drew.
package net.minecraft;

import java.util.function.Consumer;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755; // currentScreen
    public class_746 field_1724; // player
    public final class_327 field_1772 = new class_327(); // textRenderer
    public final class_315 field_1690 = new class_315(); // options

    /** host side: the client world (null until the launcher sets one). */
    public class_638 world;
    /** host side: the connection (getNetworkHandler()); the launcher sets it, usually with the player. */
    public class_634 networkHandler;
    /** host side: called with each screen setScreen opens (after its init), or null when the screen is closed. */
    public Consumer<class_437> screenListener;
    /** host side: the camera (gameRenderer.getCamera()); the launcher updates it on the client player each tick. */
    public final class_4184 camera = new class_4184();
    /** host side: the frame rate getCurrentFps reports. */
    public int currentFps = 60;

    private final class_1041 window;

    /** host side: the client, with a window of scaled size 854x480. Becomes the instance getInstance() returns. */
    public class_310() {
        this(854, 480);
    }

    /** host side: the client with a window of the given scaled size. Becomes the instance getInstance() returns. */
    public class_310(int scaledWidth, int scaledHeight) {
        this.window = new class_1041(scaledWidth, scaledHeight);
        instance = this;
    }

    public static class_310 method_1551() { // getInstance()
        return instance;
    }

    public void method_1507(class_437 screen) { // setScreen(Screen): replaces the open screen; null closes it
        // The old screen's removed() is not called, and null only closes the screen, while the
        // game opens the title screen when no world is loaded.
        this.field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
        }
        if (screenListener != null && this.field_1755 == screen) {
            screenListener.accept(screen);
        }
    }

    public class_634 method_1562() { // getNetworkHandler()
        return networkHandler;
    }

    public class_1041 method_22683() { // getWindow()
        return window;
    }

    public int method_47599() { // getCurrentFps()
        return currentFps;
    }

    /** execute(Runnable): runs the task on the client thread - here, at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** host side: ticks the open screen (Screen.tick()); ClientTickEvents are fired by the launcher separately. */
    public void tick() {
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }

    /** host side: renders the open screen into a new recording DrawContext; null if no screen is open. */
    public class_332 renderScreen() {
        if (field_1755 == null) {
            return null;
        }
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        field_1755.method_25394(context, -1, -1, 1.0F);
        return context;
    }

    /** host side: a new recording DrawContext of the window's size (e.g. for HUD callbacks). */
    public class_332 newDrawContext() {
        return new class_332(window.method_4486(), window.method_4502());
    }
}
