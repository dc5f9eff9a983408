/*
 * Exercises the mod's static entry points directly, after one shared start-up in startMod that
 * points FabricLoader at a fresh config folder holding the bell story and runs
 * Starscript.onInitialize. Most tests build their own server, world and player through newPlayer,
 * call a manager such as DelayedGenerationManager, RegionMemoryManager or RelicCraftingManager,
 * and then inspect what the world recorded (sounds, particles, blocks, dropped items), the
 * player's inventory and story flags, or the chat and payload text captured from System.out by
 * printed. Every call goes through static methods, and each test works under its own story id such
 * as api:region or api:craft, so registrations from different tests never share a key. The
 * configuration test runs PrintConfig in a child JVM and compares what it prints.
 */
package dev.obvora.starscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.authlib.GameProfile;

import dev.obvora.starscript.cache.BiomeStructureCache;
import dev.obvora.starscript.error.AuthenticationError;
import dev.obvora.starscript.error.AuthorizationError;
import dev.obvora.starscript.error.ConfigurationError;
import dev.obvora.starscript.error.LunarCoreError;
import dev.obvora.starscript.error.NetworkError;
import dev.obvora.starscript.error.ResourceError;
import dev.obvora.starscript.error.ValidationError;
import dev.obvora.starscript.story.StoryStateManager;
import dev.obvora.starscript.story.analytics.StoryAnalytics;
import dev.obvora.starscript.story.triggers.AdvancedTriggerHandler;
import dev.obvora.starscript.config.LunarCoreConfig;
import dev.obvora.starscript.story.combat.DeathConsequenceManager;
import dev.obvora.starscript.story.discovery.FirstDiscoveryManager;
import dev.obvora.starscript.story.discovery.SoftDiscoveryManager;
import dev.obvora.starscript.story.items.ItemBindingManager;
import dev.obvora.starscript.story.items.ItemBindingPresets;
import dev.obvora.starscript.story.items.RelicCraftingManager;
import dev.obvora.starscript.story.items.RelicManager;
import dev.obvora.starscript.story.world.DelayedGenerationManager;
import dev.obvora.starscript.story.world.RegionMemoryManager;
import dev.obvora.starscript.story.world.StructureVariantManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The public calls other code makes into the mod, on a server, world and player made as the launcher makes them. */
class ApiTest {
    /** The mod started as the launcher starts it, with one story in its config folder. */
    @BeforeAll
    static void startMod() throws Exception {
        // Runs once for every test in the class; the bell story waits at node a for a custom_event
        // named bell with data rung and then moves to b, and it is addressed later as
        // starscript:bell.
        Path game = LauncherRun.newGame();
        LauncherRun.story(game, "bell", """
            {"start_node": "a", "nodes": {"a": {"text": ["Wait."], "triggers": [
              {"type": "custom_event", "event": "bell", "data": "rung", "next": "b"}]}, "b": {"text": ["Rung."]}}}""");
        // Set before onInitialize runs, since this folder is where the bell story was just
        // written.
        FabricLoader.getInstance().setConfigDir(game.resolve("config"));
        new Starscript().onInitialize();
    }

    /**
     * Each call makes a new server in its own temp directory and a new world, so the sounds,
     * particles and dropped items recorded on the returned player's world start empty; two calls
     * in one test give players on separate servers and worlds.
     */
    private static class_3222 newPlayer() throws Exception {
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("starscript-api"));
        class_3222 player = new class_3222(server, new class_3218(server), new GameProfile(UUID.randomUUID(), "Player"));
        server.method_3760().addPlayer(player);
        return player;
    }

    /** What the run printed (chat, payloads). */
    private static String printed(Runnable run) {
        // System.out is swapped for a UTF-8 stream over a byte buffer and restored in finally, so
        // output goes back to the console even when an assertion inside run throws; decoding with
        // the same charset keeps symbols such as ✦ matchable.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Fails with a Gson exception, and so fails the calling test, if the text is not a JSON
     * object.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void biomeCacheReadsTheWorldAndRereadsAfterAMove() throws Exception {
        class_3222 player = newPlayer();
        class_3218 world = player.method_51469();
        // The new world answers plains at the player's starting spot.
        assertEquals("minecraft:plains", BiomeStructureCache.getCurrentBiome(player, world, 0));
        // Changing the world's biome alone is not seen at argument 100, because the plains answer
        // read earlier still stands; only after the player moves 20 blocks along x, queried at
        // 120, is desert read.
        world.setBiome(class_2960.method_60654("minecraft:desert"));
        assertFalse(BiomeStructureCache.isPlayerInBiome(player, world, "minecraft:desert", 100));
        player.setPosition(20, 0, 0);
        assertTrue(BiomeStructureCache.isPlayerInBiome(player, world, "minecraft:desert", 120));
    }

    @Test
    void delayedStructureGeneratesForAnActiveStoryAndPlaysItsEffects() throws Exception {
        class_3222 player = newPlayer();
        class_3218 world = player.method_51469();
        // tower waits on the flag lit and carries a sound, 4 flame particles and screenshake; gate
        // has no trigger conditions and 2 portal particles.
        DelayedGenerationManager.registerDelayedStructures("api:delayed", JsonParser.parseString("""
            [{"id": "tower", "position": [0, 0, 0], "trigger_conditions": ["flag:lit"],
              "generation_data": {"effects": {"sound": "minecraft:entity.generic.explode", "particles": "flame",
                "particle_count": 4, "screenshake": true}}},
             {"id": "gate", "position": [5, 0, 5], "generation_data": {"effects": {"particles": "portal", "particle_count": 2}}}]
            """).getAsJsonArray());

        // Reaching node a makes api:delayed active for this player, and the lit flag meets tower's
        // flag:lit condition.
        StoryStateManager.progressToNode(player, "api:delayed", "a");
        StoryStateManager.setFlag(player, "api:delayed", "lit");
        // The screenshake goes out as a payload, which shows up in the captured output by its
        // class name.
        String out = printed(() -> DelayedGenerationManager.checkAndGenerate(player, world));
        assertTrue(DelayedGenerationManager.isGenerated("api:delayed", "tower"));
        assertTrue(out.contains("SimpleScreenshakePayload"), out);
        assertEquals(1, world.getSounds().size());

        // triggerGeneration generates gate by id on the given world, with no player involved.
        DelayedGenerationManager.triggerGeneration(world, "api:delayed", "gate");
        // The count of 6 is tower's particle_count of 4 plus gate's 2, each added once.
        assertEquals(6, world.getParticles().size());
    }

    @Test
    void regionValuesComeBackFromSaveAsTheyWereRegistered() {
        // state_data gives the region its starting data values, a string and a number.
        String regions = """
            [{"id": "ruin", "position": [0, 64, 0], "state_data": {"name": "old keep", "guards": 3}}]""";
        RegionMemoryManager.registerRegions("api:region", JsonParser.parseString(regions).getAsJsonArray());
        RegionMemoryManager.setRegionState("api:region", "ruin", "burned");
        JsonObject saved = RegionMemoryManager.saveData("api:region");

        // Clearing, re-registering and overwriting name makes the live state differ from what was
        // saved, so the asserts below can only pass if loadData restores burned, old keep and 3.
        RegionMemoryManager.clearStoryRegions("api:region");
        RegionMemoryManager.registerRegions("api:region", JsonParser.parseString(regions).getAsJsonArray());
        RegionMemoryManager.setRegionData("api:region", "ruin", "name", "changed");
        RegionMemoryManager.loadData("api:region", saved);

        assertEquals("burned", RegionMemoryManager.getRegionState("api:region", "ruin").getCurrentState());
        assertEquals(new JsonPrimitive("old keep"), RegionMemoryManager.getRegionData("api:region", "ruin", "name"));
        assertEquals(new JsonPrimitive(3), RegionMemoryManager.getRegionData("api:region", "ruin", "guards"));
    }

    @Test
    void structureVariantReplacesBlocksInTheWorld() throws Exception {
        class_3218 world = newPlayer().method_51469();
        // wall sits one block along x from the structure position 10, 64, 10, inside its radius of
        // 2; floor sits one block below that position at y 63.
        class_2338 wall = new class_2338(11, 64, 10);
        class_2338 floor = new class_2338(10, 63, 10);
        world.setBlockStateAt(wall, class_7923.field_41175.method_63535(class_2960.method_60654("minecraft:stone")).method_9564());
        world.setBlockStateAt(floor, class_7923.field_41175.method_63535(class_2960.method_60654("minecraft:dirt")).method_9564());
        StructureVariantManager.registerStructures("api:variant", JsonParser.parseString("""
            [{"id": "keep", "position": [10, 64, 10], "variants": [{"name": "ruined", "custom_data": {"radius": 2},
              "block_replacements": {"minecraft:stone": "minecraft:mossy_stone_bricks", "minecraft:dirt": "minecraft:mossy_dirt"}}]}]""").getAsJsonArray());

        // Applying the ruined variant swaps blocks in the given world according to its
        // block_replacements.
        StructureVariantManager.setStructureVariant("api:variant", "keep", "ruined", world);

        assertEquals("minecraft:mossy_stone_bricks",
            class_7923.field_41175.method_10221(world.method_8320(wall).method_26204()).toString());
        // The floor block stays dirt even though the variant lists a replacement for dirt.
        assertEquals("minecraft:dirt", class_7923.field_41175.method_10221(world.method_8320(floor).method_26204()).toString());
    }

    @Test
    void firstDiscoveryGoesToTheFirstPlayerAndIsSaved() throws Exception {
        class_3222 first = newPlayer();
        class_3222 second = newPlayer();
        // The first player to reach cave gets the first node id back and a chat announcement.
        String out = printed(() -> assertEquals("first_node",
            FirstDiscoveryManager.getDiscoveryNodeId(first, "api:first", "cave", "first_node", "later_node")));
        assertTrue(out.contains("[chat] ✦ First Discovery! ✦"), out);
        // The flag name is first_discoverer_ followed by the discovery id.
        assertTrue(StoryStateManager.hasFlag(first, "api:first", "first_discoverer_cave"));
        assertFalse(FirstDiscoveryManager.checkFirstDiscovery(second, "api:first", "cave"));

        // The first discoverer's UUID survives a round trip through saveData, clearAll and
        // loadData.
        JsonObject saved = FirstDiscoveryManager.saveData();
        FirstDiscoveryManager.clearAll();
        FirstDiscoveryManager.loadData(saved);
        assertEquals(first.method_5667(), FirstDiscoveryManager.getFirstDiscoverer("api:first", "cave"));
    }

    @Test
    void softDiscoveryHintPlaysNearThePlayerOnce() throws Exception {
        class_3222 player = newPlayer();
        class_3218 world = player.method_51469();
        // chime is 2 blocks away, has no type and is one_time_only; glow is 3 blocks away as a
        // particle hint with count 2; far sits 100 blocks away.
        SoftDiscoveryManager.registerHints("api:soft", JsonParser.parseString("""
            [{"id": "chime", "position": [2, 0, 0], "one_time_only": true},
             {"id": "glow", "position": [0, 0, 3], "type": "particle", "hint_data": {"count": 2}},
             {"id": "far", "position": [100, 0, 0], "type": "particle"}]""").getAsJsonArray());

        // Checked twice so that one_time_only can be seen: chime's single sound plays once, and
        // the 4 particles fit glow's count of 2 on each check, with nothing from far.
        SoftDiscoveryManager.checkDiscoveryHints(player);
        SoftDiscoveryManager.checkDiscoveryHints(player);

        assertEquals(1, world.getSounds().size());
        assertEquals(4, world.getParticles().size());
        // Player discoveries are keyed as the story id, a colon and the hint id.
        assertTrue(SoftDiscoveryManager.getPlayerDiscoveries(player.method_5667()).contains("api:soft:chime"));
    }

    @Test
    void deathConsequencesChangeThePlayer() throws Exception {
        class_3222 player = newPlayer();
        // With xp_loss 0.5 the expected field_7495 below is 50, half of the 100 passed here.
        player.method_7255(100);
        // The 3 diamonds land in slot 0, which item_loss must leave empty.
        player.method_31548().method_7394(new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654("minecraft:diamond")), 3));
        String out = printed(() -> DeathConsequenceManager.applyConsequences(player, "api:death", json("""
            {"xp_loss": 0.5, "health_penalty": 0.5, "apply_effects": [{"effect": "minecraft:slowness"}],
             "item_loss": {"items": ["minecraft:diamond"]}, "set_flags": ["fell"], "corruption": 0.3}""")));

        assertEquals(50, player.field_7495);
        assertEquals(10.0f, player.method_6032());
        assertEquals(1, player.method_6088().size());
        assertTrue(player.method_31548().method_5438(0).method_7960());
        assertTrue(StoryStateManager.hasFlag(player, "api:death", "fell"));
        // corruption 0.3 is stored as the int variable corruption_level, scaled to 30.
        assertEquals(30, StoryStateManager.getIntVariable(player, "api:death", "corruption_level"));
        assertTrue(out.contains("[actionbar] You feel corruption taking hold..."), out);
    }

    @Test
    void relicIsCraftedFromItsIngredients() throws Exception {
        class_3222 player = newPlayer();
        // The relic's full id becomes api:craft:lens, the story id and relic id joined by a colon.
        RelicManager.registerRelic("api:craft", json("{\"id\": \"lens\", \"item\": \"minecraft:spyglass\"}"));
        RelicCraftingManager.registerRecipes("api:craft", JsonParser.parseString("""
            [{"id": "lens_recipe", "name": "Star Lens", "ingredients": [{"item": "minecraft:amethyst_shard", "count": 2}],
              "result": {"relic": "lens"}}]""").getAsJsonArray());
        // With an empty inventory the 2 shards are missing, so crafting returns false.
        assertFalse(RelicCraftingManager.craftRelic(player, "api:craft", "lens_recipe"));

        // 3 shards against a recipe for 2 leaves 1 in slot 0, and the crafted relic goes to slot
        // 1.
        player.method_31548().method_7394(new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654("minecraft:amethyst_shard")), 3));
        String out = printed(() -> assertTrue(RelicCraftingManager.craftRelic(player, "api:craft", "lens_recipe")));

        assertEquals(1, player.method_31548().method_5438(0).method_7947());
        assertEquals("api:craft:lens", RelicManager.getRelicId(player.method_31548().method_5438(1)));
        assertTrue(out.contains("[chat] Star Lens"), out);
        // A successful craft sets the flag crafted_ followed by the recipe id.
        assertTrue(StoryStateManager.hasFlag(player, "api:craft", "crafted_lens_recipe"));
    }

    @Test
    void relicFoundWithAFullInventoryIsDroppedAtThePlayer() throws Exception {
        class_3222 player = newPlayer();
        // chance 1.0 makes the relic appear every time the player enters a desert pyramid.
        RelicManager.registerRelic("api:found", json("""
            {"id": "orb", "item": "minecraft:amethyst_shard", "spawn": {"structures": ["minecraft:desert_pyramid"], "chance": 1.0}}"""));
        // 2304 is 36 stacks of 64, enough dirt to fill every main inventory slot, so the relic has
        // no room and is dropped in the world instead.
        player.method_31548().method_7394(new class_1799(class_7923.field_41178.method_63535(class_2960.method_60654("minecraft:dirt")), 2304));

        printed(() -> RelicManager.handleStructureEntryDiscovery(player, "minecraft:desert_pyramid"));

        assertEquals("api:found:orb", RelicManager.getRelicId(player.method_51469().getDroppedItems().getFirst().getStack()));
    }

    @Test
    void presetGivesABindingThatRegisters() {
        // The boss_key preset builds a binding for the trial key under story api:preset.
        ItemBindingManager.registerBinding("api:preset", ItemBindingPresets.applyPreset("boss_key", "minecraft:trial_key", "api:preset"));

        // Bindings are keyed by story id, a colon and the item id.
        ItemBindingManager.BindingConfig binding = ItemBindingManager.getAllBindings().get("api:preset:minecraft:trial_key");
        assertNotNull(binding);
        assertTrue(binding.getRequiredFlags().contains("boss_defeated"));
        assertEquals("§cYou must defeat the boss first.", binding.getDisabledMessage());
    }

    @Test
    void customEventAdvancesTheStoriesOfListeningPlayers() throws Exception {
        class_3222 listener = newPlayer();
        class_3222 other = newPlayer();
        // Both players start the bell story at node a, whose trigger listens for event bell with
        // data rung.
        for (class_3222 player : new class_3222[] {listener, other}) {
            StoryStateManager.progressToNode(player, "starscript:bell", "a");
        }
        // Only the listener is registered for bell; the other player has the same story and node
        // but no registration.
        AdvancedTriggerHandler.registerCustomEventListener("bell", listener.method_5667());
        // The event is fired on each player's own world, yet only the registered listener moves
        // from a to b.
        printed(() -> AdvancedTriggerHandler.triggerCustomEvent(listener.method_51469(), "bell", "rung"));
        AdvancedTriggerHandler.triggerCustomEvent(other.method_51469(), "bell", "rung");

        assertEquals("b", StoryStateManager.getState(listener, "starscript:bell").getCurrentNode());
        assertEquals("a", StoryStateManager.getState(other, "starscript:bell").getCurrentNode());
    }

    @Test
    void analyticsReportCountsStartsVisitsAndCompletions() {
        UUID player = UUID.randomUUID();
        StoryAnalytics.recordStoryStart(player, "api:analytics");
        StoryAnalytics.recordNodeVisit(player, "api:analytics", "intro");
        StoryAnalytics.recordNodeVisit(player, "api:analytics", "road");
        // intro is visited twice and road once, so the report must count repeat visits per node.
        StoryAnalytics.recordNodeVisit(player, "api:analytics", "intro");
        StoryAnalytics.recordStoryCompletion(player, "api:analytics");

        String report = StoryAnalytics.getAnalyticsReport("api:analytics");
        // One start and one completion give a completion rate of 1 / 1, printed as 100.0%.
        assertTrue(report.contains("Total Starts: 1\nTotal Completions: 1\nCompletion Rate: 100.0%\n"), report);
        assertTrue(report.contains("  intro: 2 visits\n  road: 1 visits\n"), report);
    }

    /** Prints the configuration (run in its own JVM, as getInstance reads it once). */
    public static final class PrintConfig {
        /**
         * Prints the five settings space-separated on one line, which the test compares whole.
         */
        public static void main(String[] args) {
            LunarCoreConfig config = LunarCoreConfig.getInstance();
            System.out.println(config.getLogLevel() + " " + config.getStorySaveSlots() + " " + config.isDebugMode()
                + " " + config.getTypewriterDelayMs() + " " + config.getGuiUpdateIntervalTicks());
        }
    }

    @Test
    void lunarCoreConfigTakesTheEnvironmentOverItsFile() throws Exception {
        Path file = Files.createTempFile("lunarcore", ".yaml");
        // The file sets the log level, save slots and typewriter delay, but neither debug mode nor
        // the GUI interval.
        Files.writeString(file, "log_level: WARN\nstory_save_slots: 4\ntypewriter_delay_ms: 20\n");
        // The child JVM uses this JVM's java binary and class path, so it loads the same classes.
        ProcessBuilder builder = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), PrintConfig.class.getName());
        // The environment points the child at the temp file and overrides the log level and debug
        // mode.
        builder.environment().put("LUNARCORE_CONFIG_PATH", file.toString());
        builder.environment().put("LUNARCORE_LOG_LEVEL", "DEBUG");
        builder.environment().put("LUNARCORE_DEBUG_MODE", "yes");
        // Discarding stderr keeps log lines out of the compared stdout and leaves no unread pipe
        // that could fill.
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = builder.start();

        // DEBUG and true come from the environment over the file's WARN, 4 and 20 come from the
        // file, and 1 is the GUI interval that neither source sets.
        assertEquals("DEBUG 4 true 20 1\n", new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void errorsGiveTheirMessagesAsJson() {
        // One error from each of six subclasses, each built by a static factory.
        LunarCoreError[] errors = {
            AuthenticationError.expiredToken(), AuthorizationError.insufficientPermissions("story.admin"),
            ConfigurationError.invalidValue("name", "\"keep\"", "a word"), NetworkError.timeout("load", 250),
            ResourceError.notFound("Story", "api:x"), ValidationError.outOfRange("slots", 1, 10, 12)};
        // Each error's JSON must carry its message, its simple class name and its code.
        for (LunarCoreError error : errors) {
            JsonObject json = json(error.toJson());
            assertEquals(error.getMessage(), json.get("message").getAsString());
            assertEquals(error.getClass().getSimpleName(), json.get("name").getAsString());
            assertEquals(error.getCode(), json.get("code").getAsString());
        }
        // The double quotes in the given value are kept inside the message.
        assertEquals("Invalid value for 'name': got '\"keep\"', expected a word", errors[2].getMessage());
        // The timeout built with 250 reports a retryAfter of 1000.
        assertEquals(1000, json(errors[3].toJson()).get("retryAfter").getAsInt());
        // The permission error adds a requiredPermission field to its JSON.
        assertEquals("story.admin", json(errors[1].toJson()).get("requiredPermission").getAsString());
    }
}
