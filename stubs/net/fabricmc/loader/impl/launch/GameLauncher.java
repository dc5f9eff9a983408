// Stand-in for the game and Fabric Loader starting the mod: the launcher. It applies the mixins (through
// MixinLauncher), reads fabric.mod.json, runs the main and client entrypoints, runs the server-data reload
// listeners, fires command registration, joins one player and then turns lines on standard input into what a
// player types or does, firing the same host events and calling the same host methods as the game would.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1734;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_1914;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_4185;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_8779;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.RecordComponent;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * One JVM holds both server and client here, and every player action runs synchronously on the
 * thread that reads standard input, unlike the game's separate server and render threads.
 */
public final class GameLauncher { // host side
    private MinecraftServer server;
    private class_3218 world;
    private class_3222 player;
    /** The result slot of the player's crafting grid, which the game keeps for the player. */
    private class_1734 craftingSlot;
    private class_310 client;

    /**
     * Starts the game in the folder given as the first argument (default "run").
     */
    public static void main(String[] args) throws Exception {
        if (!(GameLauncher.class.getClassLoader() instanceof WovenClassLoader)) {
            MixinLauncher.launch(GameLauncher.class.getName(), args);
            return;
        }
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        GameLauncher game = new GameLauncher();
        game.start(gameDir);
        game.readCommands(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private void start(Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        FabricLoader.getInstance().setGameDir(gameDir);
        FabricLoader.getInstance().setConfigDir(gameDir.resolve("config"));

        // The client exists before the client entrypoints run; one JVM holds server and client.
        client = new class_310();
        client.screenListener = screen -> {
            if (screen != null) {
                printScreen();
            } else {
                System.out.println("[screen] closed");
            }
        };

        List<JsonObject> mods = readModJsons();
        for (JsonObject mod : mods) {
            FabricLoader.getInstance().addLoadedMod(mod.get("id").getAsString());
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : entrypoints(mod, "main")) {
                ((ModInitializer) newInstance(entrypoint)).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            for (String entrypoint : entrypoints(mod, "client")) {
                ((ClientModInitializer) newInstance(entrypoint)).onInitializeClient();
            }
        }

        server = new MinecraftServer(gameDir);
        world = new class_3218(server);
        server.setResourceManager(new class_3300.Directories(dataPackRoots(gameDir)));
        ResourceManagerHelper.get(class_3264.field_14190).reloadAll(server.method_34864());
        server.method_3734().fireCommandRegistration();

        player = new class_3222(server, world, new GameProfile(
            UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        server.method_3760().addPlayer(player);
        connectClient();
        // The PacketSender handed to JOIN drops every payload, whereas Fabric's sender delivers
        // packets to the joining client; only ServerPlayNetworking.send reaches the client here.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.getNetworkHandler(), payload -> { }, server);
        System.out.println("[ready] Player joined " + gameDir);
    }

    private void connectClient() {
        GameProfile profile = new GameProfile(player.method_5667(), "Player");
        class_634 networkHandler = new class_634(command -> server.queueFromClient(() -> runCommand("/" + command)));
        networkHandler.addPlayer(new class_640(profile));
        client.networkHandler = networkHandler;
        client.world = new class_638();
        client.field_1724 = new class_746(client.world, profile, networkHandler);
        ClientPlayNetworking.connect(player);
    }

    /** The mod's own resources (the folder or jar holding fabric.mod.json), then each data pack. */
    private static List<Path> dataPackRoots(Path gameDir) throws IOException {
        List<Path> roots = new ArrayList<>();
        Enumeration<URL> modJsons = GameLauncher.class.getClassLoader().getResources("fabric.mod.json");
        while (modJsons.hasMoreElements()) {
            URI uri = URI.create(modJsons.nextElement().toString());
            if (uri.getScheme().equals("jar")) {
                roots.add(FileSystems.newFileSystem(uri, java.util.Map.of()).getPath("/"));
            } else {
                roots.add(Path.of(uri).getParent());
            }
        }
        Path packs = gameDir.resolve("datapacks");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                list.filter(Files::isDirectory).sorted().forEach(roots::add);
            }
        }
        return roots;
    }

    private static List<JsonObject> readModJsons() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        Enumeration<URL> urls = GameLauncher.class.getClassLoader().getResources("fabric.mod.json");
        for (URL url : Collections.list(urls)) {
            try (InputStream in = url.openStream()) {
                mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        return mods;
    }

    private static List<String> entrypoints(JsonObject mod, String name) {
        List<String> classes = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(name)) {
            JsonArray array = entrypoints.getAsJsonArray(name);
            for (JsonElement element : array) {
                // Only the class name is read: an object's "adapter" is ignored and a value is
                // always instantiated through its no-argument constructor, whereas Fabric's
                // default adapter also accepts field and method references written with "::".
                classes.add(element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString());
            }
        }
        return classes;
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className, true, GameLauncher.class.getClassLoader()).getDeclaredConstructor().newInstance();
    }

    private void readCommands(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                handle(line);
                server.runIncoming();
            } catch (RuntimeException e) {
                System.out.println("[error] " + e);
                e.printStackTrace();
            }
        }
        // Leaving saves progress, as the game does when a player disconnects.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.getNetworkHandler(), server);
        System.out.println("[quit] Player left");
        System.out.flush();
    }

    private void handle(String line) {
        if (line.startsWith("/")) {
            runCommand(line);
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "screen" -> printScreen();
            case "press" -> press(Integer.parseInt(words[1]));
            case "click" -> {
                class_437 screen = requireScreen();
                screen.method_25402(words.length > 2 ? new class_11909(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0)
                    : new class_11909(1, 1, 0), false);
            }
            case "key" -> pressKey(rest);
            case "type" -> requireScreen().typeText(line.substring(5));
            case "enter" -> requireScreen().method_25404(new class_11908(257)); // keyPressed(KeyInput) with Enter
            case "scroll" -> requireScreen().method_25401(200, 150, 0, Double.parseDouble(words[1])); // mouseScrolled
            case "modmenu" -> openModMenu();
            case "close" -> {
                if (client.field_1755 != null) {
                    client.field_1755.method_25419();
                }
            }
            case "hud" -> printHud();
            case "camera" -> System.out.println("[camera] pos " + client.camera.getPos() + " yaw " + client.camera.getYaw()
                + " pitch " + client.camera.getPitch());
            case "give" -> player.method_31548().method_7394(stack(words[1], count(words, 2)));
            case "craft" -> {
                class_1799 crafted = stack(words[1], count(words, 2));
                if (craftingSlot == null || craftingSlot.getPlayer() != player) { // the player's own grid, kept while the player is
                    craftingSlot = new class_1734(player);
                }
                // The result is handed over and added to the inventory without any ingredients
                // being taken from a grid, unlike crafting in the game, which uses them up.
                craftingSlot.method_7667(player, crafted); // a click on the result slot takes it
                player.method_31548().method_7394(crafted);
            }
            case "use" -> {
                if (!selectHotbarSlot(words[1])) {
                    player.setStackInHand(class_1268.MAIN_HAND, stack(words[1], 1));
                }
                // The callback's result is ignored: in the game a PASS result goes on to the
                // item's own use, which never happens here.
                UseItemCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND);
            }
            case "useblock" -> {
                class_2338 pos = placeBlockInFront(words[1]);
                // The block is placed in front first and the result is ignored, so the block's own
                // use never runs after a PASS, as it would in the game.
                UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.MAIN_HAND, new class_3965(pos));
            }
            case "break" -> {
                class_2338 pos = placeBlockInFront(words[1]);
                class_2680 state = world.method_8320(pos);
                world.setBlockStateAt(pos, null);
                // Only AFTER fires, with a null block entity even for a block that had one,
                // whereas Fabric passes the block's entity and fires BEFORE first.
                PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
            }
            case "place" -> new class_1747(class_7923.field_41175.method_63535(class_2960.method_60654(words[1]))).method_7712(new class_1750(
                player, class_1268.MAIN_HAND, class_1799.field_8037, new class_3965(player.method_24515().method_10069(1, 0, 0))));
            case "dimension" -> {
                class_3218 origin = world;
                world = dimensionWorld(class_2960.method_60654(words[1]));
                world.addPlayer(player);
                ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(player, origin, world);
            }
            case "kill" -> {
                class_1309 target = findOrSpawn(rest);
                target.method_64397(world, new class_1282("player", player), target.method_6032() + 1000.0f);
            }
            case "attack" -> {
                class_1309 target = findOrSpawn(line.substring(7, line.lastIndexOf(' ')).strip());
                target.method_64397(world, new class_1282("player", player), Float.parseFloat(words[words.length - 1]));
                System.out.println("[attack] " + target.method_5477().getString() + " health " + target.method_6032());
            }
            case "level" -> {
                player.field_7520 = Integer.parseInt(words[1]);
                player.method_5773();
            }
            case "damage" -> {
                player.method_64397(world, new class_1282("generic", null), Float.parseFloat(words[1]));
                System.out.println("[health] " + player.method_6032());
            }
            case "goto" -> player.setPosition(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "time" -> world.setTimeOfDay(Long.parseLong(words[1]));
            case "weather" -> world.setWeather(!words[1].equals("clear"), words[1].equals("thunder"));
            case "biome" -> world.setBiome(class_2960.method_60654(words[1]));
            case "structure" -> world.placeStructure(class_2960.method_60654(words[1]), player.method_24515(), 16);
            case "effect" -> player.method_6092(new class_1293(
                class_7923.field_41174.method_10223(class_2960.method_60654(words[1])).orElseThrow(), 600));
            case "send" -> sendPayload(words);
            case "advance" -> player.method_14236().method_12878(new class_8779(class_2960.method_60654(words[1])), "done");
            case "trade" -> {
                class_1646 villager = (class_1646) findOrSpawn("minecraft:villager");
                villager.setProfession(words[1]);
                villager.setCustomer(player);
                villager.method_8262(new class_1914());
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "respawn" -> respawn();
            // A command typed at the server console (no player, operator permission level 4).
            case "console" -> server.method_3734().executeWithPrefix(new class_2168(server, null, 4), rest);
            default -> System.out.println("[error] Unknown launcher word: " + words[0]);
        }
    }

    private void runCommand(String line) {
        server.method_3734().executeWithPrefix(player.method_64396(), line);
    }

    private class_437 requireScreen() {
        if (client.field_1755 == null) {
            throw new IllegalStateException("no screen is open");
        }
        return client.field_1755;
    }

    private void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + class_332.plain(screen.getTitle().getString()) + "\"");
        class_332 context = client.renderScreen();
        for (class_332.Entry entry : context.entries) {
            if (entry.kind().equals("text") && !entry.text().isBlank()) {
                System.out.println("  " + class_332.plain(entry.text()));
            } else if (entry.kind().equals("field")) {
                System.out.println("  [field] " + class_332.plain(entry.text()));
            }
        }
        List<class_4185> buttons = screen.visibleButtons();
        for (int i = 0; i < buttons.size(); i++) {
            System.out.println("  [" + (i + 1) + "] " + class_332.plain(buttons.get(i).getMessage().getString()));
        }
    }

    private void press(int number) {
        requireScreen().pressButton(number - 1);
    }

    private void pressKey(String name) {
        class_304 binding = class_304.byTranslationKey(name);
        if (binding == null) {
            binding = class_304.byTranslationKey("key.starscript." + name);
        }
        if (binding == null) {
            System.out.println("[error] No key binding " + name);
            return;
        }
        binding.press();
        // The open screen gets the key too, as the game hands every key press to it.
        if (client.field_1755 != null) {
            client.field_1755.method_25404(new class_11908(binding.getCode()));
        }
    }

    /** As ModMenu does: the config screen from the "modmenu" entrypoint's ConfigScreenFactory, over the open screen. */
    private void openModMenu() {
        try {
            for (JsonObject mod : readModJsons()) {
                for (String entrypoint : entrypoints(mod, "modmenu")) {
                    // Every mod's modmenu entrypoint opens its screen in turn, so the last one
                    // stays open, with the screen that was open as parent; ModMenu instead opens
                    // the one mod chosen from its own list.
                    client.method_1507(((ModMenuApi) newInstance(entrypoint)).getModConfigScreenFactory().create(client.field_1755));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void printHud() {
        class_332 context = client.newDrawContext();
        HudRenderCallback.EVENT.invoker().onHudRender(context, class_9779.DEFAULT);
        System.out.println("[hud]");
        for (String text : context.texts) {
            if (!text.isBlank()) {
                System.out.println("  " + class_332.plain(text));
            }
        }
        for (class_332.Entry fill : context.fills) {
            boolean left = fill.x1() <= 0, right = fill.x2() >= context.method_51421();
            boolean top = fill.y1() <= 0, bottom = fill.y2() >= context.method_51443();
            if (left && right && top && bottom) {
                System.out.println("  (full-screen fill " + String.format("%08X", fill.color()) + ")");
            } else if ((left && right && (top || bottom) || top && bottom && (left || right)) && fill.x2() > fill.x1() && fill.y2() > fill.y1()) {
                // bars and wipes: a fill across the whole width or height from one edge
                System.out.println("  (fill " + fill.x1() + "," + fill.y1() + " to " + fill.x2() + "," + fill.y2() + " "
                    + String.format("%08X", fill.color()) + ")");
            }
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.runIncoming();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            // Every world of the server ticks, as the game's server ticks each loaded dimension.
            for (class_3218 each : server.method_3738()) {
                each.tickEntities();
                ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(each);
            }
            client.tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            // A frame: the camera follows the client player (the mod's CameraMixin adds any shake).
            client.camera.method_19321(client.world, client.field_1724, false, false, 1.0F);
        }
    }

    /** A server-side sender of a mod payload: its record class, then one value per record component. */
    private void sendPayload(String[] words) {
        try {
            Class<?> type = Class.forName(words[1], true, GameLauncher.class.getClassLoader());
            RecordComponent[] parts = type.getRecordComponents();
            Class<?>[] types = new Class<?>[parts.length];
            Object[] values = new Object[parts.length];
            for (int i = 0; i < parts.length; i++) {
                types[i] = parts[i].getType();
                String word = words[i + 2];
                values[i] = types[i] == int.class ? Integer.parseInt(word) : types[i] == float.class ? Float.parseFloat(word)
                    : types[i] == double.class ? Double.parseDouble(word) : types[i] == boolean.class ? Boolean.parseBoolean(word) : word;
            }
            ServerPlayNetworking.send(player, (class_8710) type.getDeclaredConstructor(types).newInstance(values));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot send " + words[1] + ": " + e, e);
        }
    }

    private void respawn() {
        class_3222 oldPlayer = player;
        class_3222 newPlayer = new class_3222(server, world, new GameProfile(oldPlayer.method_5667(), "Player"));
        // The new player keeps only the old UUID and position; after a death the game places the
        // respawned player at the spawn point instead.
        newPlayer.setPosition(oldPlayer.method_23317(), oldPlayer.method_23318(), oldPlayer.method_23321());
        server.method_3760().removePlayer(oldPlayer);
        server.method_3760().addPlayer(newPlayer);
        player = newPlayer;
        ClientPlayNetworking.connect(player);
        // alive is always false here, so the End-exit respawn case is never imitated.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, newPlayer, false);
        System.out.println("[respawn] health " + newPlayer.method_6032());
    }

    private static int count(String[] words, int index) {
        return words.length > index ? Integer.parseInt(words[index]) : 1;
    }

    private static class_1799 stack(String itemId, int count) {
        return new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654(itemId)), count);
    }

    /** Selects the hotbar slot holding the item, as a player does before using it; false when none does. */
    private boolean selectHotbarSlot(String itemId) {
        for (int i = 0; i < 9; i++) {
            if (player.method_31548().method_5438(i).method_7909() == stack(itemId, 1).method_7909()) {
                player.method_31548().selectedSlot = i;
                return true;
            }
        }
        return false;
    }

    private class_2338 placeBlockInFront(String blockId) {
        class_2338 pos = player.method_24515().method_10069(1, 0, 0);
        world.setBlockStateAt(pos, class_7923.field_41175.method_63535(class_2960.method_60654(blockId)).method_9564());
        return pos;
    }

    /** The server's world of that dimension, made on first use. */
    private class_3218 dimensionWorld(class_2960 id) {
        for (class_3218 each : server.method_3738()) {
            if (each.method_27983().method_29177().equals(id)) {
                return each;
            }
        }
        class_3218 created = new class_3218(server);
        created.setDimension(id);
        return created;
    }

    /** The entity named (custom name, or type id) in the world, or a new one of that type beside the player. */
    private class_1309 findOrSpawn(String name) {
        for (class_1297 entity : world.getEntities()) {
            if (entity instanceof class_1309 living && living.method_5805() && !(entity instanceof class_3222)
                && (entity.getCustomName() != null && class_332.plain(entity.getCustomName().getString()).equalsIgnoreCase(name)
                    || entity.typeIdString().equals(name) || entity.typeIdString().equals("minecraft:" + name))) {
                return living;
            }
        }
        class_1299<?> type = class_7923.field_41177.method_63535(class_2960.method_60654(name));
        class_1297 entity = type.method_5883(world, class_3730.field_16461);
        entity.setPosition(player.method_23317() + 2, player.method_23318(), player.method_23321());
        world.method_8649(entity);
        return (class_1309) entity;
    }
}
