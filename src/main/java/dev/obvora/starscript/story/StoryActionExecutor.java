package dev.obvora.starscript.story;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.ParseResults;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.story.actions.ConditionEvaluator;
import dev.obvora.starscript.story.bosses.StoryBossManager;
import dev.obvora.starscript.story.combat.ArenaManager;
import dev.obvora.starscript.story.combat.StoryDeathHandler;
import dev.obvora.starscript.story.items.ItemBindingManager;
import dev.obvora.starscript.story.items.RelicManager;
import dev.obvora.starscript.story.items.RelicState;
import dev.obvora.starscript.story.lore.LoreManager;
import dev.obvora.starscript.story.network.SceneEffectPayload;
import dev.obvora.starscript.story.network.SimpleScreenshakePayload;
import dev.obvora.starscript.story.recipes.StoryRecipeManager;
import dev.obvora.starscript.story.world.DelayedGenerationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_167;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_8779;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Executes story actions on behalf of players.
 */
public class StoryActionExecutor {

    /**
     * Execute an action for a player in a story.
     */
    public static void execute(class_3222 player, String storyId, StoryAction action) {
        // Dispatches on the action's type string. Unmatched types are only logged, so a misspelled
        // type in story JSON fails quietly.
        String type = action.getType();

        // Every handler, and the reading of its fields, runs inside this try. A missing or
        // malformed field throws, and the exception is logged and swallowed here, so one bad
        // action never aborts the caller's remaining actions.
        try {
            JsonObject data = withValidatorForms(type, action.getData());
            switch (type) {
                case "give_item" -> executeGiveItem(player, data);
                case "set_flag" -> executeSetFlag(player, storyId, data);
                case "remove_flag" -> executeRemoveFlag(player, storyId, data);
                case "run_command" -> executeRunCommand(player, data);
                case "teleport" -> executeTeleport(player, data);
                case "send_message" -> executeSendMessage(player, data);
                case "scene_transition" -> executeSceneTransition(player, data);
                case "scene_overlay" -> executeSceneOverlay(player, data);
                case "scene" -> executeSceneEffect(player, data);
                case "screenshake" -> executeScreenshake(player, data);
                case "set_var" -> executeSetVariable(player, storyId, data);
                case "increment_var" -> executeIncrementVariable(player, storyId, data);
                case "remove_var" -> executeRemoveVariable(player, storyId, data);
                case "jump" -> executeJump(player, storyId, data);
                case "call" -> executeCall(player, storyId, data);
                case "return" -> executeReturn(player, storyId, data);
                case "spawn_boss" -> executeSpawnBoss(player, storyId, data);
                case "unlock_recipe" -> executeUnlockRecipe(player, storyId, data);
                case "lock_arena" -> executeLockArena(player, storyId, data);
                case "unlock_arena" -> executeUnlockArena(player);
                case "enable_death_handler" -> executeEnableDeathHandler(player, storyId, data);
                case "disable_death_handler" -> executeDisableDeathHandler(player);
                case "death_retry" -> executeDeathRetry(player);
                case "set_relic_state" -> executeSetRelicState(player, withStoryId(data, storyId));
                case "give_relic" -> executeGiveRelic(player, withStoryId(data, storyId));
                case "set_relic_alignment" -> executeSetRelicAlignment(player, withStoryId(data, storyId));
                case "relic_activate" -> executeRelicActivate(player, storyId, data);
                case "bind_item" -> executeBindItem(player, withStoryId(data, storyId));
                case "unbind_item" -> executeUnbindItem(player, data);
                case "unlock_lore" -> executeUnlockLore(player, storyId, data);
                case "if", "conditional" -> executeConditional(player, storyId, data);
                case "play_sound" -> executePlaySound(player, data);
                case "spawn_particle" -> executeSpawnParticle(player, data);
                case "give_xp" -> player.method_7255(data.get("amount").getAsInt()); // addExperience
                case "add_effect" -> executeAddEffect(player, data);
                case "show_title" -> executeShowTitle(player, data);
                case "grant_advancement" -> executeAdvancement(player, data, true);
                case "revoke_advancement" -> executeAdvancement(player, data, false);
                default -> Starscript.LOGGER.warn("Unknown action type: {}", type);
            }
        } catch (Exception e) {
            // The exception is passed as the last argument so the logger records the stack trace
            // as well as the message.
            Starscript.LOGGER.error("Failed to execute action {}: {}", type, e.getMessage(), e);
        }
    }

    /**
     * A copy of the data in which the other field names StoryValidator accepts are read into the
     * names the handlers read, unless those are present: the field named after the action for
     * give_item's "item", set_flag/remove_flag's "flag", run_command's "command" and jump/call's
     * "node"; "var" for set_var/increment_var's "name"; "actions" for an if's "then"; and
     * "location" ([x, y, z] or {"x": .., "y": .., "z": ..}) for teleport's x, y and z.
     */
    private static JsonObject withValidatorForms(String type, JsonObject data) {
        JsonObject copy = data.deepCopy();
        String[] field = switch (type) {
            case "give_item" -> new String[] {"item", type};
            case "set_flag", "remove_flag" -> new String[] {"flag", type};
            case "run_command" -> new String[] {"command", type};
            case "jump", "call" -> new String[] {"node", type};
            case "set_var", "increment_var" -> new String[] {"name", "var"};
            case "if", "conditional" -> new String[] {"then", "actions"};
            default -> null;
        };
        if (field != null && !copy.has(field[0]) && copy.has(field[1])) {
            copy.add(field[0], copy.get(field[1]));
        }
        if (type.equals("teleport") && copy.has("location")) {
            JsonElement location = copy.get("location");
            String[] axes = {"x", "y", "z"};
            for (int i = 0; i < axes.length; i++) {
                if (!copy.has(axes[i])) {
                    copy.add(axes[i], location.isJsonArray() ? location.getAsJsonArray().get(i) : location.getAsJsonObject().get(axes[i]));
                }
            }
        }
        return copy;
    }

    /**
     * Gives an item stack to the player. "item" is required and "count" defaults to 1. A
     * "minecraft:written_book" item also takes an optional "title", "author" and "pages" array of
     * plain-text strings.
     */
    private static void executeGiveItem(class_3222 player, JsonObject data) {
        String itemId = data.get("item").getAsString();
        int count = data.has("count") ? data.get("count").getAsInt() : 1;

        // method_12829 returns null for a string that is not a valid identifier, so a malformed id
        // is logged and skipped rather than thrown.
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) {
            Starscript.LOGGER.warn("Invalid item ID: {}", itemId);
            return;
        }

        // A well-formed id that names no registered item is not rejected here. The stack is built
        // from whatever the registry lookup returns.
        class_1792 item = class_7923.field_41178.method_63535(id);
        class_1799 stack = new class_1799(item, count);

        // Handle written books with custom content
        if (itemId.equals("minecraft:written_book")) {
            String title = data.has("title") ? data.get("title").getAsString() : "Story Journal";
            String author = data.has("author") ? data.get("author").getAsString() : "Unknown";

            // Each string in "pages" becomes one page, in array order. An empty "pages" array
            // gives a book with no pages, and the default page is used only when the key is
            // absent.
            List<class_9262<class_2561>> pages = new ArrayList<>();
            if (data.has("pages")) {
                JsonArray pagesArray = data.getAsJsonArray("pages");
                for (int i = 0; i < pagesArray.size(); i++) {
                    String pageText = pagesArray.get(i).getAsString();
                    pages.add(class_9262.method_57137(class_2561.method_43470(pageText)));
                }
            } else {
                // Default journal page
                pages.add(class_9262.method_57137(
                    class_2561.method_43470("This journal holds the secrets of your journey...")));
            }

            // Generation 0 marks the book as an original.
            class_9302 bookContent = new class_9302(
                class_9262.method_57137(title),
                author,
                0, // generation
                pages,
                true // resolved
            );
            stack.method_57379(class_9334.field_49606, bookContent);
        }

        // A false result means the stack did not fit, and the failure is only logged.
        boolean success = player.method_7270(stack);
        if (success) {
            Starscript.LOGGER.debug("Gave {} x{} to player {}", itemId, count, player.method_5477().getString());
        } else {
            Starscript.LOGGER.warn("Failed to give item {} to player {}", itemId, player.method_5477().getString());
        }
    }

    private static void executeSetFlag(class_3222 player, String storyId, JsonObject data) {
        String flag = data.get("flag").getAsString();
        StoryStateManager.setFlag(player, storyId, flag);
        Starscript.LOGGER.debug("Set flag {} for player {} in story {}", flag, player.method_5477().getString(), storyId);
    }

    private static void executeRemoveFlag(class_3222 player, String storyId, JsonObject data) {
        String flag = data.get("flag").getAsString();
        StoryStateManager.removeFlag(player, storyId, flag);
        Starscript.LOGGER.debug("Removed flag {} for player {} in story {}", flag, player.method_5477().getString(), storyId);
    }

    /**
     * Runs "command" through the server's dispatcher with the player's own command source, so it
     * runs with that player's permission level and position. If there is no server, nothing runs
     * and nothing is logged.
     */
    private static void executeRunCommand(class_3222 player, JsonObject data) {
        String command = data.get("command").getAsString();

        MinecraftServer server = player.method_64396().method_9211();
        if (server != null) {
            class_2170 commandManager = server.method_3734();
            ParseResults<class_2168> parseResults = commandManager.method_9235().parse(
                command,
                player.method_64396()
            );
            // Parsing and execution are separate steps. A parse error goes to the dispatcher's own
            // error handling and does not throw out of this method.
            commandManager.method_9249(parseResults, command);
            Starscript.LOGGER.debug("Executed command: {}", command);
        }
    }

    /**
     * Moves the player by building a "tp" command for their name. Coordinates are formatted with
     * two decimals, so 10.456 becomes "10.46".
     */
    private static void executeTeleport(class_3222 player, JsonObject data) {
        double x = data.get("x").getAsDouble();
        double y = data.get("y").getAsDouble();
        double z = data.get("z").getAsDouble();

        // Teleport through the tp command
        String command = String.format(Locale.ROOT, "tp %s %.2f %.2f %.2f",
            player.method_5477().getString(), x, y, z);

        // Unlike run_command, this path does not check for a null server.
        class_2170 commandManager = player.method_64396().method_9211().method_3734();
        ParseResults<class_2168> parseResults = commandManager.method_9235().parse(
            command,
            player.method_64396()
        );
        commandManager.method_9249(parseResults, command);

        Starscript.LOGGER.info("Teleported player {} to {}, {}, {} via command",
            player.method_5477().getString(), x, y, z);
    }

    /**
     * The message is sent as literal text. The false argument sends it to chat rather than the
     * action bar.
     */
    private static void executeSendMessage(class_3222 player, JsonObject data) {
        String message = data.get("message").getAsString();
        player.method_7353(class_2561.method_43470(message), false);
    }

    // ========== PLAYER EFFECT ACTIONS ==========

    /**
     * Plays "sound" (an id such as "entity.wither.spawn") at the player; "volume" and "pitch"
     * default to 1.
     */
    private static void executePlaySound(class_3222 player, JsonObject data) {
        class_3414 sound = class_7923.field_41172.method_63535(class_2960.method_60654(data.get("sound").getAsString()));
        float volume = data.has("volume") ? data.get("volume").getAsFloat() : 1.0f;
        float pitch = data.has("pitch") ? data.get("pitch").getAsFloat() : 1.0f;
        player.method_5783(sound, volume, pitch);
    }

    /**
     * Spawns one "particle" at the x, y, z position in the player's world.
     */
    private static void executeSpawnParticle(class_3222 player, JsonObject data) {
        class_2394 particle = DelayedGenerationManager.getParticleType(data.get("particle").getAsString());
        player.method_51469().method_65096(particle, data.get("x").getAsDouble(), data.get("y").getAsDouble(),
            data.get("z").getAsDouble(), 1, 0, 0, 0, 0);
    }

    /**
     * Gives the player the status "effect" for "duration" ticks (default 200) at "amplifier"
     * (default 0, level I). An unknown effect id throws.
     */
    private static void executeAddEffect(class_3222 player, JsonObject data) {
        class_6880.class_6883<class_1291> effect = class_7923.field_41174
            .method_10223(class_2960.method_60654(data.get("effect").getAsString())).orElseThrow();
        int duration = data.has("duration") ? data.get("duration").getAsInt() : 200;
        int amplifier = data.has("amplifier") ? data.get("amplifier").getAsInt() : 0;
        player.method_6092(new class_1293(effect, duration, amplifier));
    }

    /**
     * Shows "title" on the player's screen, with "subtitle" under it when given. The subtitle is
     * sent first, since the title packet is the one that shows both.
     */
    private static void executeShowTitle(class_3222 player, JsonObject data) {
        if (data.has("subtitle")) {
            player.field_13987.method_14364(new class_5903(class_2561.method_43470(data.get("subtitle").getAsString())));
        }
        player.field_13987.method_14364(new class_5904(class_2561.method_43470(data.get("title").getAsString())));
    }

    /**
     * Grants (or revokes) every criterion of "advancement", as "/advancement grant|revoke ... only"
     * does. An id the server does not know throws.
     */
    private static void executeAdvancement(class_3222 player, JsonObject data, boolean grant) {
        class_8779 advancement = player.method_64396().method_9211().method_3851()
            .method_12896(class_2960.method_60654(data.get("advancement").getAsString()));
        class_167 progress = player.method_14236().method_12882(advancement);
        for (String criterion : grant ? progress.method_731() : progress.method_734()) {
            if (grant) {
                player.method_14236().method_12878(advancement, criterion);
            } else {
                player.method_14236().method_12883(advancement, criterion);
            }
        }
    }

    // ========== SCENE EFFECT ACTIONS ==========

    private static void executeSceneTransition(class_3222 player, JsonObject data) {
        // Build payload with values from JSON, using defaults for missing fields
        String transitionType = data.has("transition") ? data.get("transition").getAsString() : "fade";
        // The transition defaults to "fade", 40, black, "out". The overlay half of the payload is
        // filled with "none" and zeros, so this action never shows an overlay.
        int duration = data.has("duration") ? data.get("duration").getAsInt() : 40;
        String colorStr = data.has("color") ? data.get("color").getAsString() : "#000000";
        String direction = data.has("direction") ? data.get("direction").getAsString() : "out";

        // Parse color to int
        int color = parseColor(colorStr);

        SceneEffectPayload payload = new SceneEffectPayload(
            transitionType, duration, color, direction,
            "none", 0.0f, 0, 0, 0
        );

        ServerPlayNetworking.send(player, payload);
        Starscript.LOGGER.debug("Sent scene transition {} to player {}", transitionType, player.method_5477().getString());
    }

    private static void executeSceneOverlay(class_3222 player, JsonObject data) {
        // The overlay defaults to "darkness" at intensity 0.5, lasting 100 with 20 fade-in and 20
        // fade-out. The transition half is "none", so no transition plays.
        String overlayType = data.has("overlay") ? data.get("overlay").getAsString() : "darkness";
        float intensity = data.has("intensity") ? data.get("intensity").getAsFloat() : 0.5f;
        int duration = data.has("duration") ? data.get("duration").getAsInt() : 100;
        int fadeIn = data.has("fade_in") ? data.get("fade_in").getAsInt() : 20;
        int fadeOut = data.has("fade_out") ? data.get("fade_out").getAsInt() : 20;

        SceneEffectPayload payload = new SceneEffectPayload(
            "none", 0, 0, "out",
            overlayType, intensity, duration, fadeIn, fadeOut
        );

        ServerPlayNetworking.send(player, payload);
        Starscript.LOGGER.debug("Sent scene overlay {} to player {}", overlayType, player.method_5477().getString());
    }

    /**
     * Sets both halves of the payload at once. Both types default to "none", so an empty object
     * sends a payload with no visible effect. Its keys are "transition_duration" and
     * "overlay_duration", not "duration".
     */
    private static void executeSceneEffect(class_3222 player, JsonObject data) {
        // Full flexibility - can specify any/all transition and overlay parameters
        String transitionType = data.has("transition") ? data.get("transition").getAsString() : "none";
        int transitionDuration = data.has("transition_duration") ? data.get("transition_duration").getAsInt() : 40;
        String colorStr = data.has("color") ? data.get("color").getAsString() : "#000000";
        String direction = data.has("direction") ? data.get("direction").getAsString() : "out";

        String overlayType = data.has("overlay") ? data.get("overlay").getAsString() : "none";
        float intensity = data.has("intensity") ? data.get("intensity").getAsFloat() : 0.5f;
        int overlayDuration = data.has("overlay_duration") ? data.get("overlay_duration").getAsInt() : 100;
        int fadeIn = data.has("fade_in") ? data.get("fade_in").getAsInt() : 20;
        int fadeOut = data.has("fade_out") ? data.get("fade_out").getAsInt() : 20;

        // Parse color
        int color = parseColor(colorStr);

        SceneEffectPayload payload = new SceneEffectPayload(
            transitionType, transitionDuration, color, direction,
            overlayType, intensity, overlayDuration, fadeIn, fadeOut
        );

        ServerPlayNetworking.send(player, payload);
        Starscript.LOGGER.debug("Sent scene effect to player {}", player.method_5477().getString());
    }

    private static void executeScreenshake(class_3222 player, JsonObject data) {
        // Simple interface - just duration and intensity ("strength" overrides "intensity")
        int duration = data.has("duration") ? data.get("duration").getAsInt() : 40;
        float intensity = data.has("intensity") ? data.get("intensity").getAsFloat() : 2.0f;
        // When both keys are present, "strength" wins over "intensity". The defaults are duration
        // 40 and intensity 2.0.
        if (data.has("strength")) {
            intensity = data.get("strength").getAsFloat();
        }

        SimpleScreenshakePayload payload = new SimpleScreenshakePayload(duration, intensity);
        ServerPlayNetworking.send(player, payload);

        Starscript.LOGGER.debug("Sent simple screenshake to player {} (duration={}, intensity={})",
            player.method_5477().getString(), duration, intensity);
    }

    // ========== VARIABLE ACTIONS ==========

    private static void executeSetVariable(class_3222 player, String storyId, JsonObject data) {
        // Sets one variable. A typed "value" takes precedence, then "int_value", "bool_value" and
        // "string_value" in that order. If none of these keys is present, nothing is set.
        String name = data.get("name").getAsString();

        // Check for value of different types
        if (data.has("value")) {
            JsonElement valueElement = data.get("value");
            if (valueElement.isJsonPrimitive()) {
                JsonPrimitive primitive = valueElement.getAsJsonPrimitive();

                // Any JSON number is stored through getAsInt, so 2.7 becomes 2.
                if (primitive.isNumber()) {
                    int value = primitive.getAsInt();
                    StoryStateManager.setIntVariable(player, storyId, name, value);
                    Starscript.LOGGER.debug("Set int variable {} = {} for player {} in story {}",
                        name, value, player.method_5477().getString(), storyId);
                } else if (primitive.isBoolean()) {
                    boolean value = primitive.getAsBoolean();
                    StoryStateManager.setBoolVariable(player, storyId, name, value);
                    Starscript.LOGGER.debug("Set bool variable {} = {} for player {} in story {}",
                        name, value, player.method_5477().getString(), storyId);
                } else if (primitive.isString()) {
                    String value = primitive.getAsString();
                    StoryStateManager.setStringVariable(player, storyId, name, value);
                    Starscript.LOGGER.debug("Set string variable {} = '{}' for player {} in story {}",
                        name, value, player.method_5477().getString(), storyId);
                }
            }
        } else if (data.has("int_value")) {
            int value = data.get("int_value").getAsInt();
            StoryStateManager.setIntVariable(player, storyId, name, value);
        } else if (data.has("bool_value")) {
            boolean value = data.get("bool_value").getAsBoolean();
            StoryStateManager.setBoolVariable(player, storyId, name, value);
        } else if (data.has("string_value")) {
            String value = data.get("string_value").getAsString();
            StoryStateManager.setStringVariable(player, storyId, name, value);
        }
        checkVariableTriggers(player, storyId, name);
    }

    /**
     * "amount" defaults to 1. A negative amount decrements.
     */
    private static void executeIncrementVariable(class_3222 player, String storyId, JsonObject data) {
        String name = data.get("name").getAsString();
        int amount = data.has("amount") ? data.get("amount").getAsInt() : 1;

        StoryStateManager.incrementIntVariable(player, storyId, name, amount);
        Starscript.LOGGER.debug("Incremented variable {} by {} for player {} in story {}",
            name, amount, player.method_5477().getString(), storyId);
        checkVariableTriggers(player, storyId, name);
    }

    /**
     * Fires the variable and counter triggers with "name=value" after set_var or increment_var; a
     * string value is shown before a boolean, and the counter gets the int value.
     */
    private static void checkVariableTriggers(class_3222 player, String storyId, String name) {
        StoryState state = StoryStateManager.getState(player, storyId);
        StoryEngine.checkTrigger(player, storyId, "variable", name + "=" + (state.hasStringVariable(name) ? state.getStringVariable(name)
            : state.hasBoolVariable(name) ? String.valueOf(state.getBoolVariable(name)) : String.valueOf(state.getIntVariable(name))));
        StoryEngine.checkTrigger(player, storyId, "counter", name + "=" + state.getIntVariable(name));
    }

    private static void executeRemoveVariable(class_3222 player, String storyId, JsonObject data) {
        String name = data.get("name").getAsString();

        StoryStateManager.removeVariable(player, storyId, name);
        Starscript.LOGGER.debug("Removed variable {} for player {} in story {}",
            name, player.method_5477().getString(), storyId);
    }

    /**
     * Parse a color string (hex or named) to an integer RGB value.
     */
    private static int parseColor(String colorStr) {
        // A "#" prefix is read as hexadecimal, so "#FF8800" gives 0xFF8800. A bad hex string
        // throws NumberFormatException, which reaches the catch in execute.
        if (colorStr.startsWith("#")) {
            return Integer.parseInt(colorStr.substring(1), 16);
        }

        // Named colors
        return switch (colorStr.toLowerCase()) {
            case "black" -> 0x000000;
            case "white" -> 0xFFFFFF;
            case "red" -> 0xFF0000;
            case "green" -> 0x00FF00;
            case "blue" -> 0x0000FF;
            case "yellow" -> 0xFFFF00;
            case "purple" -> 0x800080;
            default -> 0x000000;
        };
    }

    // ========== NODE NAVIGATION ACTIONS ==========

    /**
     * Jump to a node without storing return point.
     *
     * Example:
     * {
     *   "type": "jump",
     *   "node": "fountain_room"
     * }
     */
    private static void executeJump(class_3222 player, String storyId, JsonObject data) {
        // Switches to the target node and pushes nothing on the call stack, so a later "return"
        // goes back to the last "call" instead.
        String targetNode = data.get("node").getAsString();

        Starscript.LOGGER.debug("Jumping to node {} for player {} in story {}",
            targetNode, player.method_5477().getString(), storyId);

        StoryEngine.activateNode(player, storyId, targetNode);
    }

    /**
     * Call a node and remember where we came from for return.
     *
     * Example:
     * {
     *   "type": "call",
     *   "node": "health_check"
     * }
     */
    private static void executeCall(class_3222 player, String storyId, JsonObject data) {
        String targetNode = data.get("node").getAsString();

        // The current node is pushed and saved before the target activates. Any actions the target
        // runs on activation can then already "return" to this node.
        StoryState state = StoryStateManager.getState(player, storyId);
        String currentNode = state.getCurrentNode();

        if (currentNode != null) {
            state.pushReturnNode(currentNode);
            StoryStateManager.saveState(player, storyId, state);
            Starscript.LOGGER.debug("Calling node {} from {} for player {} in story {} (stack depth: {})",
                targetNode, currentNode, player.method_5477().getString(), storyId, state.getCallStackDepth());
        } else {
            // With no current node, the call still goes ahead as a plain jump.
            Starscript.LOGGER.warn("Cannot call node {} - no current node to return to", targetNode);
        }

        StoryEngine.activateNode(player, storyId, targetNode);
    }

    /**
     * Return to the node we called from.
     * Pops the return point from the call stack.
     *
     * Example:
     * {
     *   "type": "return"
     * }
     */
    private static void executeReturn(class_3222 player, String storyId, JsonObject data) {
        StoryState state = StoryStateManager.getState(player, storyId);

        // The pop is saved before activating the return node, so a nested return there sees the
        // shorter stack.
        if (state.hasReturnPoint()) {
            String returnNode = state.popReturnNode();
            StoryStateManager.saveState(player, storyId, state);

            Starscript.LOGGER.debug("Returning to node {} for player {} in story {} (stack depth: {})",
                returnNode, player.method_5477().getString(), storyId, state.getCallStackDepth());

            StoryEngine.activateNode(player, storyId, returnNode);
        } else {
            Starscript.LOGGER.warn("Cannot return - no return point on call stack for player {} in story {}",
                player.method_5477().getString(), storyId);
            player.method_7353(class_2561.method_43470("§cNo return point found!"), false);
        }
    }

    /**
     * Execute actions conditionally based on a condition check.
     * Runs the "then" actions when the condition holds, otherwise the "else" actions.
     */
    private static void executeConditional(class_3222 player, String storyId, JsonObject data) {
        // Get the condition object
        JsonObject condition = data.has("condition") ? data.getAsJsonObject("condition") : null;

        // Evaluate the condition
        boolean result = ConditionEvaluator.evaluate(player, storyId, condition);

        Starscript.LOGGER.debug("Conditional evaluated to {} for player {} in story {}",
            result, player.method_5477().getString(), storyId);

        // Execute the appropriate action list
        if (result && data.has("then")) {
            JsonArray thenActions = data.getAsJsonArray("then");
            for (int i = 0; i < thenActions.size(); i++) {
                StoryAction action = StoryAction.fromJson(thenActions.get(i).getAsJsonObject());
                execute(player, storyId, action);
            }
        } else if (!result && data.has("else")) {
            JsonArray elseActions = data.getAsJsonArray("else");
            for (int i = 0; i < elseActions.size(); i++) {
                StoryAction action = StoryAction.fromJson(elseActions.get(i).getAsJsonObject());
                execute(player, storyId, action);
            }
        }
    }

    // ========== BOSS ACTIONS ==========

    /**
     * Spawn a custom boss at a position.
     * The boss ID is prefixed with the story ID.
     *
     * Example:
     * {
     *   "type": "spawn_boss",
     *   "boss_id": "mystic_cat",
     *   "x": 100,
     *   "y": 64,
     *   "z": 200
     * }
     *
     * If x/y/z are not provided, spawns at player's position.
     */
    private static void executeSpawnBoss(class_3222 player, String storyId, JsonObject data) {
        // The boss id is namespaced as "storyId:bossId". A missing "x", "y" or "z" falls back to
        // that coordinate of the player.
        String bossId = data.get("boss_id").getAsString();
        String fullBossId = storyId + ":" + bossId;

        // Get spawn position - default to player's position if not specified
        double x = data.has("x") ? data.get("x").getAsDouble() : player.method_23317();
        double y = data.has("y") ? data.get("y").getAsDouble() : player.method_23318();
        double z = data.has("z") ? data.get("z").getAsDouble() : player.method_23321();

        // The block the position is in, so -3.7 becomes -4.
        class_2338 spawnPos = new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));

        // Get the server and find the player's world
        MinecraftServer server = player.method_64396().method_9211();
        if (server == null) {
            Starscript.LOGGER.warn("Cannot spawn boss - server is null");
            return;
        }
        class_3218 world = null;
        // The spawn world is the loaded world whose player list contains this player.
        for (class_3218 serverWorld : server.method_3738()) {
            if (serverWorld.method_18456().contains(player)) {
                world = serverWorld;
                break;
            }
        }

        if (world == null) {
            Starscript.LOGGER.warn("Cannot spawn boss - could not determine player's world");
            return;
        }

        // Spawn the boss
        class_1309 boss = StoryBossManager.spawnBoss(fullBossId, world, spawnPos, player);

        if (boss != null) {
            Starscript.LOGGER.info("Spawned custom boss {} for player {}", bossId, player.method_5477().getString());
            player.method_7353(class_2561.method_43470("§c§l⚔ A powerful foe has appeared!"), false);
        } else {
            Starscript.LOGGER.warn("Failed to spawn boss {} for player {}", bossId, player.method_5477().getString());
        }
    }

    /**
     * Unlock a recipe for the player.
     *
     * Example:
     * {
     *   "type": "unlock_recipe",
     *   "recipe_id": "dimensional_sword"
     * }
     *
     * "story_id" is optional and defaults to the current story.
     */
    private static void executeUnlockRecipe(class_3222 player, String storyId, JsonObject data) {
        String recipeId = data.get("recipe_id").getAsString();
        // "story_id" lets an action unlock a recipe that belongs to another story.
        String actualStoryId = data.has("story_id") ? data.get("story_id").getAsString() : storyId;

        StoryRecipeManager.unlockRecipe(player, actualStoryId, recipeId);
        Starscript.LOGGER.info("Recipe {} unlocked for player {} in story {}",
            recipeId, player.method_5477().getString(), actualStoryId);
    }

    // ========== ARENA ACTIONS ==========

    /**
     * Lock the arena for the player.
     */
    private static void executeLockArena(class_3222 player, String storyId, JsonObject data) {
        ArenaManager.lockArena(player, withStoryId(data, storyId));
    }

    /**
     * Unlock the arena for the player.
     *
     * Example:
     * {
     *   "type": "unlock_arena"
     * }
     */
    private static void executeUnlockArena(class_3222 player) {
        ArenaManager.unlockArena(player);
    }

    // ========== DEATH HANDLER ACTIONS ==========

    /**
     * Enable death handler mode for the player.
     */
    private static void executeEnableDeathHandler(class_3222 player, String storyId, JsonObject data) {
        StoryDeathHandler.enableDeathHandler(player, withStoryId(data, storyId));
    }

    /**
     * Disable death handler mode for the player.
     *
     * Example:
     * {
     *   "type": "disable_death_handler"
     * }
     */
    private static void executeDisableDeathHandler(class_3222 player) {
        StoryDeathHandler.disableDeathHandler(player);
    }

    /**
     * Trigger a death retry.
     *
     * Example:
     * {
     *   "type": "death_retry"
     * }
     */
    private static void executeDeathRetry(class_3222 player) {
        StoryDeathHandler.retry(player);
    }

    // ========== RELIC ACTIONS ==========

    /**
     * Set the state of a relic.
     */
    private static void executeSetRelicState(class_3222 player, JsonObject data) {
        RelicManager.setRelicState(player, data);
    }

    /**
     * Set the alignment of a relic.
     */
    private static void executeSetRelicAlignment(class_3222 player, JsonObject data) {
        RelicManager.setRelicAlignment(player, data);
    }

    /**
     * Trigger a relic activation event.
     * This allows the story to react to the player using a relic.
     *
     * Example:
     * {
     *   "type": "relic_activate",
     *   "relic": "time_jaw",
     *   "event": "use"
     * }
     *
     * An optional "command" is run after the trigger fires.
     */
    private static void executeRelicActivate(class_3222 player, String storyId, JsonObject data) {
        // "relic" defaults to "unknown" and "event" to "activate". The trigger payload is
        // "relic@event", for example "time_jaw@use".
        String relic = data.has("relic") ? data.get("relic").getAsString() : "unknown";
        String event = data.has("event") ? data.get("event").getAsString() : "activate";

        // Fire a trigger event for this relic
        String payload = relic + "@" + event;
        StoryEngine.checkTrigger(player, storyId, "relic_activate", payload);

        // If a command is specified, execute it too
        if (data.has("command")) {
            JsonObject cmdData = new JsonObject();
            cmdData.addProperty("command", data.get("command").getAsString());
            // The command runs only after the trigger has been checked.
            executeRunCommand(player, cmdData);
        }
    }

    /**
     * Give a relic item to the player.
     * Supports a custom initial state.
     *
     * Example:
     * {
     *   "type": "give_relic",
     *   "story_id": "villian_ball",
     *   "relic_id": "mysterious_orb",
     *   "state": "awakened"
     * }
     */
    private static void executeGiveRelic(class_3222 player, JsonObject data) {
        // This handler catches its own errors, so a failure here logs "Failed to give relic"
        // instead of the generic message. Without "story_id" the relic is created under the
        // current story.
        try {
            String storyId = data.has("story_id") ? data.get("story_id").getAsString() : "unknown";
            String relicId = data.get("relic_id").getAsString();
            String stateStr = data.has("state") ? data.get("state").getAsString() : "dormant";

            RelicState state = RelicState.fromString(stateStr);

            class_1799 stack = RelicManager.createRelic(storyId, relicId, state);

            // Empty stacks are skipped. Whether the stack fit in the inventory is not checked.
            if (!stack.method_7960()) {
                player.method_7270(stack);
                Starscript.LOGGER.info("Gave relic {} to player {}", relicId, player.method_5477().getString());
            }
        } catch (Exception e) {
            Starscript.LOGGER.error("Failed to give relic", e);
        }
    }


    private static void executeBindItem(class_3222 player, JsonObject data) {
        ItemBindingManager.bindItem(player, data);
    }

    /**
     * Finds the first inventory slot holding the named item type and unbinds only that stack. An
     * invalid id, or an item not carried, does nothing and sends no message.
     */
    private static void executeUnbindItem(class_3222 player, JsonObject data) {
        String itemId = data.get("item").getAsString();
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) return;
        
        class_1792 item = class_7923.field_41178.method_63535(id);
        
        // Unbind the first matching item in the player's inventory
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_7909() == item) {
                 ItemBindingManager.unbindItem(stack);
                 player.method_7353(class_2561.method_43470("§aItem unbound."), false);
                 return;
            }
        }
    }

    // ========== LORE ACTIONS ==========

    /**
     * Unlock a lore entry for the player.
     */
    private static void executeUnlockLore(class_3222 player, String storyId, JsonObject data) {
        LoreManager.unlockLore(player, withStoryId(data, storyId));
    }

    /**
     * A copy of the data with "story_id" set to the current story when it names none, as
     * executeUnlockRecipe defaults it.
     */
    private static JsonObject withStoryId(JsonObject data, String storyId) {
        JsonObject copy = data.deepCopy();
        if (!copy.has("story_id")) copy.addProperty("story_id", storyId);
        return copy;
    }
}
