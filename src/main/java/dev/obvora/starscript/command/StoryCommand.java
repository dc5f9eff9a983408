/*
 * Builds the `/story` command tree with Brigadier and implements each branch as a private static
 * handler that returns the command result. Most handlers work the same way. They read their
 * arguments, require a player as the source, and look up the story through StoryLoader and the
 * player's progress through StoryStateManager. They then drive StoryEngine or StoryEditor, or send
 * a network payload to that player's client, and report back through the source's feedback and
 * error messages. A result of 1 means success and 0 means a rejected or failed call. Listing
 * commands return a count instead. Two suggestion providers complete story ids from the loaded
 * stories and flags from the calling player's state in the chosen story.
 */
package dev.obvora.starscript.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.debug.DebugOverlay;
import dev.obvora.starscript.debug.StoryEditor;
import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryEngine;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.StoryStateManager;
import dev.obvora.starscript.story.analytics.StoryAnalytics;
import dev.obvora.starscript.story.network.MinimalGuiPayload;
import dev.obvora.starscript.story.network.SceneEffectPayload;
import dev.obvora.starscript.story.network.SimpleScreenshakePayload;
import dev.obvora.starscript.story.network.UpdateObjectivesPayload;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

/**
 * Holds no state of its own. All progress, slots, flags and editor sessions live in the static
 * managers it calls, so handlers can run in any order.
 */
public class StoryCommand {
    
    // Suggestion provider for story IDs
    private static final SuggestionProvider<class_2168> STORY_SUGGESTIONS = (context, builder) -> {
        // Offers every loaded story id, read fresh on each keystroke, so suggestions follow
        // `/story reload` without re-registering the tree.
        Map<String, Story> stories = StoryLoader.getAllStories();
        // method_9265 filters the candidate strings against the text already typed into the
        // builder and completes the suggestions from what is left.
        return class_2172.method_9265(stories.keySet(), builder);
    };
    
    // Suggestion provider for flags from a specific story
    private static final SuggestionProvider<class_2168> FLAG_SUGGESTIONS = (context, builder) -> {
        // Any problem leads to empty suggestions instead of an error shown while typing. Examples
        // are a missing or unreadable `story_id` argument and a failing state lookup.
        try {
            // Only valid on branches where a `story_id` argument comes before `flag`. Elsewhere
            // this throws, and the catch below absorbs it.
            String storyId = StringArgumentType.getString(context, "story_id");
            // method_44023 gives the player behind the source, or null for a non-player source
            // such as the console. With no player there are no per-player flags to offer.
            class_3222 player = context.getSource().method_44023();
            if (player != null) {
                // Flags are read per player and per story, so two players typing the same command
                // see different lists.
                StoryState state = StoryStateManager.getState(player, storyId);
                Set<String> flags = state.getFlags();
                return class_2172.method_9265(flags, builder);
            }
        } catch (Exception e) {
            // Any failure falls through to empty suggestions
        }
        // Reached both when there is no player and when the lookup threw.
        return Suggestions.empty();
    };
    
    /**
     * Wires up the whole `/story` tree in one register call. A greedy string swallows the rest of
     * the input, so every greedy argument is placed last in its branch. Where a later argument
     * must follow a story id, the id uses `string()` instead, which takes one word or a quoted
     * phrase.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, 
                                class_7157 registryAccess, 
                                class_2170.class_5364 environment) {
        
        // The `requires(method_9259(2))` checks below demand permission level 2. They guard the
        // whole `reload` and `edit` subtrees and only the `set` branch of `flag`, so `flag check`
        // stays open to everyone. `stop` and `overlay` run on their own and also accept a further
        // argument or literal. `choose` reads index, node and story in that order so the greedy
        // story id can come last. Slot numbers are bounded to 0–9 by the parser, so `/story slot
        // select 10 x` is rejected before any handler runs.
        dispatcher.register(class_2170.method_9247("story")
            .then(class_2170.method_9247("list")
                .executes(StoryCommand::listStories))
            .then(class_2170.method_9247("info")
                .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                    .suggests(STORY_SUGGESTIONS)
                    .executes(StoryCommand::showStoryInfo)))
            .then(class_2170.method_9247("start")
                .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                    .suggests(STORY_SUGGESTIONS)
                    .executes(StoryCommand::startStory)))
            .then(class_2170.method_9247("stop")
                .executes(StoryCommand::stopAllStories)
                .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                    .suggests(STORY_SUGGESTIONS)
                    .executes(StoryCommand::stopStory)))
            .then(class_2170.method_9247("pause")
                .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                    .suggests(STORY_SUGGESTIONS)
                    .executes(StoryCommand::pauseStory)))
            .then(class_2170.method_9247("resume")
                .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                    .suggests(STORY_SUGGESTIONS)
                    .executes(StoryCommand::resumeStory)))
            .then(class_2170.method_9247("choose")
                .then(class_2170.method_9244("choice_index", StringArgumentType.word())
                    .then(class_2170.method_9244("node_id", StringArgumentType.word())
                        .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                            .suggests(STORY_SUGGESTIONS)
                            .executes(StoryCommand::makeChoice)))))
            .then(class_2170.method_9247("progress")
                .executes(StoryCommand::showProgress))
            .then(class_2170.method_9247("reload")
                .requires(source -> source.method_9259(2))
                .executes(StoryCommand::reloadStories)
                .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                    .suggests(STORY_SUGGESTIONS)
                    .executes(StoryCommand::reloadSingleStory)))
            .then(class_2170.method_9247("debug")
                .requires(source -> source.method_9259(2))
                .executes(StoryCommand::toggleDebug))
            .then(class_2170.method_9247("mingui")
                .executes(StoryCommand::openMinimalGui))
            .then(class_2170.method_9247("flag")
                .then(class_2170.method_9247("set")
                    .requires(source -> source.method_9259(2))
                    .then(class_2170.method_9244("story_id", StringArgumentType.string())
                        .suggests(STORY_SUGGESTIONS)
                        .then(class_2170.method_9244("flag", StringArgumentType.greedyString())
                            .executes(StoryCommand::setFlag))))
                .then(class_2170.method_9247("check")
                    .then(class_2170.method_9244("story_id", StringArgumentType.string())
                        .suggests(STORY_SUGGESTIONS)
                        .then(class_2170.method_9244("flag", StringArgumentType.greedyString())
                            .suggests(FLAG_SUGGESTIONS)
                            .executes(StoryCommand::checkFlag)))))
            .then(class_2170.method_9247("slot")
                .then(class_2170.method_9247("list")
                    .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                        .suggests(STORY_SUGGESTIONS)
                        .executes(StoryCommand::listSlots)))
                .then(class_2170.method_9247("select")
                    .then(class_2170.method_9244("slot_id", IntegerArgumentType.integer(0, 9))
                        .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                            .suggests(STORY_SUGGESTIONS)
                            .executes(StoryCommand::selectSlot))))
                .then(class_2170.method_9247("new")
                    .then(class_2170.method_9244("slot_id", IntegerArgumentType.integer(0, 9))
                        .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                            .suggests(STORY_SUGGESTIONS)
                            .executes(StoryCommand::newSlot))))
                .then(class_2170.method_9247("delete")
                    .then(class_2170.method_9244("slot_id", IntegerArgumentType.integer(0, 9))
                        .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                            .suggests(STORY_SUGGESTIONS)
                            .executes(StoryCommand::deleteSlot))))
                .then(class_2170.method_9247("copy")
                    .then(class_2170.method_9244("from_slot", IntegerArgumentType.integer(0, 9))
                        .then(class_2170.method_9244("to_slot", IntegerArgumentType.integer(0, 9))
                            .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                                .suggests(STORY_SUGGESTIONS)
                                .executes(StoryCommand::copySlot)))))
                .then(class_2170.method_9247("rename")
                    .then(class_2170.method_9244("slot_id", IntegerArgumentType.integer(0, 9))
                        .then(class_2170.method_9244("story_id", StringArgumentType.string())
                            .suggests(STORY_SUGGESTIONS)
                            .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                .executes(StoryCommand::renameSlot))))))
            .then(class_2170.method_9247("scene")
                .then(class_2170.method_9247("fade_in")
                    .executes(StoryCommand::sceneFadeIn))
                .then(class_2170.method_9247("fade_out")
                    .executes(StoryCommand::sceneFadeOut))
                .then(class_2170.method_9247("vignette")
                    .executes(StoryCommand::sceneVignette))
                .then(class_2170.method_9247("darkness")
                    .executes(StoryCommand::sceneDarkness))
                .then(class_2170.method_9247("blur")
                    .executes(StoryCommand::sceneBlur))
                .then(class_2170.method_9247("cinematic_bars")
                    .executes(StoryCommand::sceneCinematicBars))
                .then(class_2170.method_9247("chapter_start")
                    .executes(StoryCommand::sceneChapterStart))
                .then(class_2170.method_9247("screenshake")
                    .executes(StoryCommand::sceneScreenshake)))
            .then(class_2170.method_9247("return")
                .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                    .suggests(STORY_SUGGESTIONS)
                    .executes(StoryCommand::returnFromNode)))
            .then(class_2170.method_9247("overlay")
                .executes(StoryCommand::toggleDebugOverlay)
                .then(class_2170.method_9247("on")
                    .executes(StoryCommand::enableDebugOverlay))
                .then(class_2170.method_9247("off")
                    .executes(StoryCommand::disableDebugOverlay)))
            .then(class_2170.method_9247("edit")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("start")
                    .then(class_2170.method_9244("story_id", StringArgumentType.greedyString())
                        .suggests(STORY_SUGGESTIONS)
                        .executes(StoryCommand::startEditor)))
                .then(class_2170.method_9247("stop")
                    .executes(StoryCommand::stopEditor))
                .then(class_2170.method_9247("view")
                    .then(class_2170.method_9244("node_id", StringArgumentType.greedyString())
                        .executes(StoryCommand::viewNode)))
                .then(class_2170.method_9247("list")
                    .executes(StoryCommand::listNodes))
                .then(class_2170.method_9247("text")
                    .then(class_2170.method_9244("new_text", StringArgumentType.greedyString())
                        .executes(StoryCommand::modifyText)))
                .then(class_2170.method_9247("reload")
                    .executes(StoryCommand::reloadNode))
                .then(class_2170.method_9247("reloadall")
                    .executes(StoryCommand::reloadStoryEditor))
                .then(class_2170.method_9247("help")
                    .executes(StoryCommand::editorHelp)))
        );
    }
    
    /**
     * Lists every loaded story with its node count and returns the number of stories, or 0 when
     * none are loaded.
     */
    private static int listStories(CommandContext<class_2168> context) {
        Map<String, Story> stories = StoryLoader.getAllStories();
        
        // An empty map means the loader found nothing. The second message tells the user where
        // story files are looked up.
        if (stories.isEmpty()) {
            // The `false` argument keeps this feedback to the caller instead of broadcasting it to
            // operators. Every feedback call in this class passes the same value.
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§cNo stories loaded!"), false);
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§7Place story files in: data/<namespace>/stories/<name>.json"), false);
            return 0;
        }
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§6=== Loaded Stories ==="), false);
        
        // Order follows the map returned by the loader. Each line is built before the lambda
        // because the lambda needs an effectively final value.
        for (Story story : stories.values()) {
            String message = String.format("§e%s §7- §f%s §7(%d nodes)",
                story.getId(), story.getName(), story.getNodes().size());
            context.getSource().method_9226(() -> class_2561.method_43470(message), false);
        }
        
        // The story count becomes the command result, so command blocks and `execute store` can
        // read how many stories are loaded.
        return stories.size();
    }
    
    /**
     * Prints the header fields of one story, then one summary line per node with its trigger and
     * choice counts, plus a preview of the node's first text line when it has any.
     */
    private static int showStoryInfo(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        Story story = StoryLoader.getStory(storyId);
        
        // An unknown id is reported through the error channel and yields 0, so `execute` chains
        // see a failure.
        if (story == null) {
            context.getSource().method_9213(class_2561.method_43470("§cStory not found: " + storyId));
            return 0;
        }
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§6=== Story Info ==="), false);
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§eID: §f" + story.getId()), false);
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§eName: §f" + story.getName()), false);
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§eDescription: §f" + story.getDescription()), false);
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§eStart Node: §f" + story.getStartNode()), false);
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§eTotal Nodes: §f" + story.getNodes().size()), false);
        
        // Show node summary
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§6=== Nodes ==="), false);
        
        // Node order is whatever the story's node map yields.
        for (StoryNode node : story.getNodes().values()) {
            int triggerCount = node.getTriggers().size();
            int choiceCount = node.getChoices().size();
            
            String nodeInfo = String.format("§e%s §7[%s] - %d triggers, %d choices",
                node.getId(), node.getType(), triggerCount, choiceCount);
            
            context.getSource().method_9226(() -> class_2561.method_43470(nodeInfo), false);
            
            // Nodes without text get no preview line. The check also keeps `getFirst()` from being
            // called on an empty list.
            if (!node.getText().isEmpty()) {
                String preview = node.getText().getFirst();
                // Caps the preview at 50 characters. A 60-character line keeps its first 47
                // characters and gets "..." appended, which gives exactly 50. A line of exactly 50
                // is shown unchanged.
                if (preview.length() > 50) {
                    preview = preview.substring(0, 47) + "...";
                }
                // `preview` is reassigned above, so the lambda needs this separate final copy.
                String finalPreview = preview;
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("  §7\"" + finalPreview + "\""), false);
            }
        }
        
        return 1;
    }
    
    /**
     * Starts a story for the calling player, or continues it when the player's current slot
     * already holds a position in it.
     */
    private static int startStory(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        
        // Get the player
        class_3222 player = context.getSource().method_44023();
        // Story state belongs to a player, so console and other non-player sources are refused
        // before anything is looked up.
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        Story story = StoryLoader.getStory(storyId);
        
        // The story must be loaded. Otherwise there is no start node to activate.
        if (story == null) {
            context.getSource().method_9213(class_2561.method_43470("§cStory not found: " + storyId));
            return 0;
        }
        
        // The start is recorded for analytics before the state is checked, so both a fresh start
        // and a continued save are counted.
        StoryAnalytics.recordStoryStart(player.method_5667(), storyId);
        // A slot that already has a current node is continued, as the slot screen's Load does.
        String savedNode = StoryStateManager.getState(player, storyId).getCurrentNode();
        // A non-null current node means saved progress. For example, a slot left at node "cave_2"
        // resumes there through restoreSavedState instead of jumping back to the story's start
        // node.
        if (savedNode != null) {
            StoryEngine.restoreSavedState(player, storyId, savedNode);
        } else {
            StoryEngine.activateNode(player, storyId, story.getStartNode());
        }
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aStarted story: §f" + story.getName()), false);
        
        return 1;
    }
    
    /**
     * Stops one story for the player and clears the objectives HUD. The id is passed on without a
     * loaded-story lookup.
     */
    private static int stopStory(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // The HUD is cleared afterwards with an empty title and an empty list. The result is 1
        // whether or not the story was running.
        StoryStateManager.stopStory(player, storyId);
        
        // Clear objectives HUD
        ServerPlayNetworking.send(player, new UpdateObjectivesPayload("", List.of()));
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aStopped story: §f" + storyId), false);
        
        return 1;
    }
    
    /**
     * Stops every story of the player. The stop count from StoryStateManager is both reported and
     * returned.
     */
    private static int stopAllStories(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // The objectives HUD is cleared even when nothing was stopped, so a leftover display is
        // removed either way.
        int stoppedCount = StoryStateManager.stopAllStories(player);
        
        // Clear objectives HUD
        ServerPlayNetworking.send(player, new UpdateObjectivesPayload("", List.of()));
        
        // Picks singular or plural. A count of 1 gives "active story" and a count of 3 gives
        // "active stories".
        if (stoppedCount > 0) {
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§aStopped all " + stoppedCount + " active stor" + (stoppedCount == 1 ? "y" : "ies")), false);
        } else {
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§7You have no active stories"), false);
        }
        
        // Returns 0 when the player had no active stories, so a command block can tell that apart
        // from a successful stop.
        return stoppedCount;
    }
    
    /**
     * Pauses the named story through StoryStateManager and always reports success once a player is
     * present.
     */
    private static int pauseStory(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        StoryStateManager.pauseStory(player, storyId);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPaused story: §f" + storyId), false);
        
        return 1;
    }
    
    /**
     * Counterpart to pauseStory. The resume is handed to StoryStateManager, and the reply does not
     * depend on whether the story was paused.
     */
    private static int resumeStory(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        StoryStateManager.resumeStory(player, storyId);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aResumed story: §f" + storyId), false);
        
        return 1;
    }
    
    /**
     * Applies a choice at a given node. The arguments are taken as strings and the index is parsed
     * here, so a bad index gets a clear message instead of a parser error.
     */
    private static int makeChoice(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        String nodeId = StringArgumentType.getString(context, "node_id");
        // `choice_index` is parsed as a word and not as an integer argument, so non-numeric input
        // reaches this method and is handled by the catch below.
        String choiceIndexStr = StringArgumentType.getString(context, "choice_index");
        
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // "2" becomes index 2 and goes to the engine. "two" throws NumberFormatException and
        // yields the "Invalid choice index" error. A negative number such as "-1" parses and is
        // passed on as is.
        try {
            int choiceIndex = Integer.parseInt(choiceIndexStr);
            // This method sends no feedback of its own. Any result the player sees comes from the
            // engine call.
            StoryEngine.makeChoice(player, storyId, nodeId, choiceIndex);
            return 1;
        } catch (NumberFormatException e) {
            context.getSource().method_9213(class_2561.method_43470("§cInvalid choice index"));
            return 0;
        }
    }
    
    /**
     * Lists every loaded story in which the player has a current node, with completed-node count
     * and flags, and returns how many there were.
     */
    private static int showProgress(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§6=== Your Story Progress ==="), false);
        
        Map<String, Story> stories = StoryLoader.getAllStories();
        int activeStories = 0;
        
        // Only stories that are still loaded are checked, so progress in a story that was removed
        // on reload is not shown.
        for (Story story : stories.values()) {
            StoryState state = StoryStateManager.getState(player, story.getId());
            
            // A null current node counts as not started or stopped. Such stories are skipped and
            // add nothing to the count.
            if (state.getCurrentNode() != null) {
                activeStories++;
                
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("§e" + story.getName()), false);
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("  §7Current: §f" + state.getCurrentNode()), false);
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("  §7Completed: §f" + state.getCompletedNodes().size() + " nodes"), false);
                // Flags are joined with ", ". An empty flag set leaves the text after "Flags:"
                // blank.
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("  §7Flags: §f" + String.join(", ", state.getFlags())), false);
            }
        }
        
        if (activeStories == 0) {
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§7No active stories"), false);
        }
        
        // The count of active stories is the result, and 0 after the "No active stories" line.
        return activeStories;
    }
    
    /**
     * Sets a flag in the player's state for the story, with no check that the story is loaded.
     * Only operators reach this handler because the `set` branch is guarded.
     */
    private static int setFlag(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        // `flag` is greedy, so a flag containing spaces is taken whole. The story id before it is
        // a single word or a quoted phrase.
        String flag = StringArgumentType.getString(context, "flag");
        
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        StoryStateManager.setFlag(player, storyId, flag);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aSet flag §e" + flag + "§a in story §e" + storyId), false);
        
        return 1;
    }
    
    /**
     * Reports whether the player holds a flag and returns 1 or 0 to match, so `/execute if` and
     * `store` can test flags.
     */
    private static int checkFlag(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        String flag = StringArgumentType.getString(context, "flag");
        
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        boolean hasFlag = StoryStateManager.hasFlag(player, storyId, flag);
        
        if (hasFlag) {
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§aYou have flag: §e" + flag), false);
        } else {
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§cYou don't have flag: §e" + flag), false);
        }
        
        return hasFlag ? 1 : 0;
    }
    
    /**
     * Reloads every story from the server's resources and replies with success. Whatever the
     * loader itself reports does not change the result.
     */
    private static int reloadStories(CommandContext<class_2168> context) {
        MinecraftServer server = context.getSource().method_9211();
        // Without a server there is nothing to load from, so the handler reports a failure and
        // returns 0.
        if (server != null) {
            StoryLoader.loadAllStories(server.method_34864());
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§aReloaded all stories"), false);
            return 1;
        }
        context.getSource().method_9213(class_2561.method_43470("§cFailed to reload stories"));
        return 0;
    }
    
    /**
     * Reloads a single story by id. The loader's boolean result picks between a success reply and
     * an error that points to the server log.
     */
    private static int reloadSingleStory(CommandContext<class_2168> context) {
        String storyId = StringArgumentType.getString(context, "story_id");
        
        MinecraftServer server = context.getSource().method_9211();
        if (server != null) {
            boolean success = StoryLoader.reloadSingleStory(storyId, server.method_34864());
            
            if (success) {
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("§aReloaded story: §e" + storyId), false);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43470("§cFailed to reload story: §e" + storyId + "§c. Check server logs for details."));
                return 0;
            }
        }
        context.getSource().method_9213(class_2561.method_43470("§cFailed to reload story"));
        return 0;
    }
    
    /**
     * Flips the global debug setting in StarscriptConfig. The setting is shared and not tied to a
     * player, so one toggle affects everyone.
     */
    private static int toggleDebug(CommandContext<class_2168> context) {
        boolean newState = !StarscriptConfig.isDebugEnabled();
        StarscriptConfig.setDebugMode(newState);
        
        String status = newState ? "§aenabled" : "§cdisabled";
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§6Debug mode " + status), false);
        
        // The result mirrors the new state, 1 for enabled and 0 for disabled, and does not signal
        // success.
        return newState ? 1 : 0;
    }
    
    /**
     * Sends an empty MinimalGuiPayload to the calling player. What the client shows in response is
     * decided on the client side.
     */
    private static int openMinimalGui(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        MinimalGuiPayload payload = 
            new MinimalGuiPayload();
        // Only the calling player receives the payload. Other players are unaffected.
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§6Opening minimal debug GUI..."), false);
        
        return 1;
    }
    
    // Scene testing commands
    
    private static int sceneFadeIn(CommandContext<class_2168> context) {
        // Each scene handler sends one fixed SceneEffectPayload to the calling player only.
        // Fade-in and fade-out differ only in the fourth value, "in" or "out".
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Send fade in effect (2 seconds)
        SceneEffectPayload payload = 
            new SceneEffectPayload(
                "fade", 40, 0, "in", "none", 0.0f, 0, 0, 0
            );
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying fade in effect"), false);
        return 1;
    }
    
    private static int sceneFadeOut(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Identical to the fade-in payload except for the direction value "out".
        SceneEffectPayload payload = 
            new SceneEffectPayload(
                "fade", 40, 0, "out", "none", 0.0f, 0, 0, 0
            );
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying fade out effect"), false);
        return 1;
    }
    
    private static int sceneVignette(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Show vignette immediately (no fade), 5 seconds
        SceneEffectPayload payload = 
            new SceneEffectPayload(
                "none", 0, 0, "out", "vignette", 0.8f, 100, 20, 20
            );
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying vignette overlay"), false);
        return 1;
    }
    
    private static int sceneDarkness(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Show darkness immediately, 5 seconds
        SceneEffectPayload payload = 
            new SceneEffectPayload(
                "none", 0, 0, "out", "darkness", 0.7f, 100, 20, 20
            );
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying darkness overlay"), false);
        return 1;
    }
    
    private static int sceneBlur(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Show blur immediately, 5 seconds, max intensity
        SceneEffectPayload payload = 
            new SceneEffectPayload(
                "none", 0, 0, "out", "blur", 1.0f, 100, 20, 20
            );
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying blur overlay (intensity 1.0)"), false);
        return 1;
    }
    
    private static int sceneCinematicBars(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Show cinematic bars, 15 seconds (300 ticks)
        SceneEffectPayload payload = 
            new SceneEffectPayload(
                "none", 0, 0, "out", "cinematic_bars", 1.0f, 300, 20, 20
            );
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying cinematic bars overlay (15 seconds)"), false);
        return 1;
    }
    
    private static int sceneChapterStart(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Combined effect: fade in + vignette, 10 seconds
        SceneEffectPayload payload = 
            new SceneEffectPayload(
                "fade", 60, 0, "in", "vignette", 0.6f, 200, 40, 40
            );
        ServerPlayNetworking.send(player, payload);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying chapter start effect"), false);
        return 1;
    }
    
    /**
     * Sends a SimpleScreenshakePayload with a tick count and an intensity, instead of the larger
     * scene payload, and logs both before and after sending.
     */
    private static int sceneScreenshake(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // The log line names the target player so the send can be matched with client-side logs.
        Starscript.LOGGER.info("[SCREENSHAKE CMD] Sending simple screenshake to player {}", player.method_5477().getString());
        
        // Simple test: just screenshake, 3 seconds, intensity 5.0
        SimpleScreenshakePayload payload = 
            new SimpleScreenshakePayload(
                60,  // 60 ticks = 3 seconds
                5.0f
            );
        
        ServerPlayNetworking.send(player, payload);
        // Logged right after `send` returns, so it confirms only that the call did not throw, not
        // that the client handled the packet.
        Starscript.LOGGER.info("[SCREENSHAKE CMD] Simple packet sent successfully");
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aPlaying simple screenshake effect (intensity 5.0)"), false);
        return 1;
    }
    
    /**
     * Leaves the current branch of a story. When the player's state has a stored return point,
     * play continues there. Otherwise the story is stopped.
     */
    private static int returnFromNode(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        String storyId = StringArgumentType.getString(context, "story_id");
        
        // The story id is read before this check, but nothing depends on it until after the player
        // is known.
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            context.getSource().method_9213(class_2561.method_43470("§cStory not found: " + storyId));
            return 0;
        }
        
        StoryState state = StoryStateManager.getState(player, storyId);
        
        // Checks that a return point exists before popping, so popReturnNode is only called when
        // there is something to take.
        if (state.hasReturnPoint()) {
            // Return to previous node
            String returnNodeId = state.popReturnNode();
            // The popped state is saved before activation, so the node runs against state that no
            // longer holds this return point. Calling return twice in a row therefore walks back
            // two levels instead of repeating one.
            StoryStateManager.saveState(player, storyId, state);
            
            // Continue story from return point
            StoryEngine.activateNode(player, storyId, returnNodeId);
            
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§aReturned to: §f" + returnNodeId), false);
            return 1;
        } else {
            // No return point - end the story
            StoryStateManager.stopStory(player, storyId);
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§aStory ended (no return points available)"), false);
            return 1;
        }
    }
    
    // Save slot management commands
    
    private static int listSlots(CommandContext<class_2168> context) {
        // Prints each used save slot of a story with its name, current node, progress,
        // completed-node count and time since last played, marking the active slot. Returns the
        // number of slots used.
        String storyId = StringArgumentType.getString(context, "story_id");
        class_3222 player = context.getSource().method_44023();
        
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            context.getSource().method_9213(class_2561.method_43470("§cStory not found: " + storyId));
            return 0;
        }
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§6=== Save Slots for " + story.getName() + " ==="), false);
        
        // Both values are read once before the loop, so every line compares against the same
        // active slot.
        List<Integer> usedSlots = StoryStateManager.getUsedSlots(player, storyId);
        int activeSlot = StoryStateManager.getActiveSlot(player, storyId);
        
        // With no used slots there is nothing to mark, and the result is 0 even though the story
        // exists.
        if (usedSlots.isEmpty()) {
            context.getSource().method_9226(() -> 
                class_2561.method_43470("§7No save slots used yet"), false);
            return 0;
        }
        
        for (int slotId : usedSlots) {
            StoryStateManager.SlotMetadata metadata = StoryStateManager.getSlotMetadata(player, storyId, slotId);
            StoryState state = StoryStateManager.getState(player, storyId, slotId);
            
            // Marks the active slot with a star. For example, used slots [0, 2] with active slot 2
            // put the star only on the line for slot 2.
            String activeMarker = (slotId == activeSlot) ? " §a★" : "";
            String slotName = metadata.getSlotName();
            // Metadata with no current node is shown as "Not started" instead of "null".
            String currentNode = metadata.getCurrentNodeId() != null ? metadata.getCurrentNodeId() : "Not started";
            int progress = metadata.getProgressPercent();
            // The completed count comes from the slot's full state and not from its metadata, so
            // each slot is read twice.
            int completedNodes = state.getCompletedNodes().size();
            
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("§e[%d]§r %s%s", slotId, slotName, activeMarker)), false);
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("  §7Current: §f%s", currentNode)), false);
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("  §7Progress: §f%d%% §7(%d nodes completed)", progress, completedNodes)), false);
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("  §7Last Played: §f%s", formatTimestamp(metadata.getLastPlayed()))), false);
        }
        
        // An empty line separates the slot list from the usage hint below.
        context.getSource().method_9226(() -> 
            class_2561.method_43470(""), false);
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§7Use §e/story slot select <slot> " + storyId + "§7 to switch slots"), false);
        
        return usedSlots.size();
    }
    
    private static int selectSlot(CommandContext<class_2168> context) {
        // `slot_id` is already limited to 0–9 by the parser, so any other range check happens in
        // StoryStateManager, whose IllegalArgumentException is caught below.
        int slotId = IntegerArgumentType.getInteger(context, "slot_id");
        String storyId = StringArgumentType.getString(context, "story_id");
        class_3222 player = context.getSource().method_44023();
        
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            context.getSource().method_9213(class_2561.method_43470("§cStory not found: " + storyId));
            return 0;
        }
        
        // Switches the player's active slot for this story. A slot with no data can also be
        // selected. The hints below then point to `/story start`, which continues from or begins
        // in whichever slot is active.
        try {
            StoryStateManager.setActiveSlot(player, storyId, slotId);
            
            StoryStateManager.SlotMetadata metadata = StoryStateManager.getSlotMetadata(player, storyId, slotId);
            
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("§aSelected save slot §e%d§a: §f%s", 
                    slotId, metadata.getSlotName())), false);
            
            // Check if slot has data
            if (!StoryStateManager.slotExists(player, storyId, slotId)) {
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("§7This slot is empty. Use §e/story start " + storyId + "§7 to begin a new game."), false);
            } else {
                context.getSource().method_9226(() -> 
                    class_2561.method_43470("§7Use §e/story start " + storyId + "§7 to continue from this slot."), false);
            }
            
            return 1;
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(class_2561.method_43470("§c" + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Starts a fresh game in an unused slot. The slot is made active first, then the story's start
     * node is activated as a new start.
     */
    private static int newSlot(CommandContext<class_2168> context) {
        int slotId = IntegerArgumentType.getInteger(context, "slot_id");
        String storyId = StringArgumentType.getString(context, "story_id");
        class_3222 player = context.getSource().method_44023();
        
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            context.getSource().method_9213(class_2561.method_43470("§cStory not found: " + storyId));
            return 0;
        }
        
        // An occupied slot is refused, and the error names the delete command to run first, so
        // saves are never overwritten here.
        if (StoryStateManager.slotExists(player, storyId, slotId)) {
            context.getSource().method_9213(class_2561.method_43470("§cSlot " + slotId + " already exists! Use §e/story slot delete " + slotId + " " + storyId + "§c first."));
            return 0;
        }
        
        // The order matters. The slot is made active first so that the start-node activation that
        // follows works on the new slot and not the previously active one.
        try {
            // Switch to the slot and start from beginning
            StoryStateManager.setActiveSlot(player, storyId, slotId);
            // Counted as a story start for analytics, like `/story start`.
            StoryAnalytics.recordStoryStart(player.method_5667(), storyId);
            StoryEngine.activateNode(player, storyId, story.getStartNode());
            
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("§aCreated new save in slot §e%d§a for §f%s", 
                    slotId, story.getName())), false);
            
            return 1;
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(class_2561.method_43470("§c" + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Deletes a slot after checking that it exists. The slot's name is read before deletion so it
     * can still be named in the reply.
     */
    private static int deleteSlot(CommandContext<class_2168> context) {
        int slotId = IntegerArgumentType.getInteger(context, "slot_id");
        String storyId = StringArgumentType.getString(context, "story_id");
        class_3222 player = context.getSource().method_44023();
        
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        if (!StoryStateManager.slotExists(player, storyId, slotId)) {
            context.getSource().method_9213(class_2561.method_43470("§cSlot " + slotId + " doesn't exist!"));
            return 0;
        }
        
        try {
            // Metadata must be read now. After deleteSlot it may no longer be available.
            StoryStateManager.SlotMetadata metadata = StoryStateManager.getSlotMetadata(player, storyId, slotId);
            String slotName = metadata.getSlotName();
            
            StoryStateManager.deleteSlot(player, storyId, slotId);
            
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("§aDeleted save slot §e%d§a: §f%s", slotId, slotName)), false);
            return 1;
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(class_2561.method_43470("§c" + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Copies one slot to another through StoryStateManager. Checks on the source and target slots
     * are left to the manager, whose IllegalArgumentException becomes the error text.
     */
    private static int copySlot(CommandContext<class_2168> context) {
        int fromSlot = IntegerArgumentType.getInteger(context, "from_slot");
        int toSlot = IntegerArgumentType.getInteger(context, "to_slot");
        String storyId = StringArgumentType.getString(context, "story_id");
        class_3222 player = context.getSource().method_44023();
        
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        try {
            StoryStateManager.copySlot(player, storyId, fromSlot, toSlot);
            
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("§aCopied save from slot §e%d§a to slot §e%d", fromSlot, toSlot)), false);
            return 1;
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(class_2561.method_43470("§c" + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Renames an existing slot by updating its metadata. The old name is kept so the reply can
     * show both names.
     */
    private static int renameSlot(CommandContext<class_2168> context) {
        int slotId = IntegerArgumentType.getInteger(context, "slot_id");
        String storyId = StringArgumentType.getString(context, "story_id");
        // `name` is greedy, so slot names may contain spaces. The story id before it is one word
        // or a quoted phrase.
        String newName = StringArgumentType.getString(context, "name");
        class_3222 player = context.getSource().method_44023();
        
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Missing slots are rejected here, so the metadata lookup below only runs for slots that
        // exist.
        if (!StoryStateManager.slotExists(player, storyId, slotId)) {
            context.getSource().method_9213(class_2561.method_43470("§cSlot " + slotId + " doesn't exist!"));
            return 0;
        }
        
        try {
            StoryStateManager.SlotMetadata metadata = StoryStateManager.getSlotMetadata(player, storyId, slotId);
            String oldName = metadata.getSlotName();
            
            metadata.setSlotName(newName);
            
            context.getSource().method_9226(() -> 
                class_2561.method_43470(String.format("§aRenamed slot §e%d§a from §7%s§a to §f%s", 
                    slotId, oldName, newName)), false);
            return 1;
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(class_2561.method_43470("§c" + e.getMessage()));
            return 0;
        }
    }
    
    /**
     * Format a timestamp as a human-readable "time ago" string.
     */
    private static String formatTimestamp(long epochMilli) {
        // Turns elapsed time into whole days, hours or minutes, truncating at each step and
        // showing only the largest non-zero unit. For example, 90,000 ms gives 90 s and 1 minute,
        // which prints "1 minute ago". 50 hours gives 2 days and "2 days ago".
        long now = Instant.now().toEpochMilli();
        long diff = now - epochMilli;
        
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        
        // A unit is plural only above one, so exactly 1 gives "1 day ago". Anything under 60 s,
        // and a timestamp in the future (a negative difference), falls through to "Just now".
        if (days > 0) {
            return days + " day" + (days > 1 ? "s" : "") + " ago";
        } else if (hours > 0) {
            return hours + " hour" + (hours > 1 ? "s" : "") + " ago";
        } else if (minutes > 0) {
            return minutes + " minute" + (minutes > 1 ? "s" : "") + " ago";
        } else {
            return "Just now";
        }
    }
    
    // Debug overlay commands
    
    private static int toggleDebugOverlay(CommandContext<class_2168> context) {
        // Flips the overlay, then reads the state back, so the reply and the result (1 when on, 0
        // when off) reflect the state actually set.
        DebugOverlay.toggle();
        boolean enabled = DebugOverlay.isEnabled();
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470(enabled ? "§aDebug overlay enabled" : "§eDebug overlay disabled"), false);
        return enabled ? 1 : 0;
    }
    
    /**
     * Sets the overlay on directly. Running it when the overlay is already on gives the same
     * reply.
     */
    private static int enableDebugOverlay(CommandContext<class_2168> context) {
        DebugOverlay.setEnabled(true);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§aDebug overlay enabled"), false);
        return 1;
    }
    
    /**
     * Sets the overlay off directly and returns 1 even if it was already off, unlike the toggle,
     * which returns 0 when it turns the overlay off.
     */
    private static int disableDebugOverlay(CommandContext<class_2168> context) {
        DebugOverlay.setEnabled(false);
        
        context.getSource().method_9226(() -> 
            class_2561.method_43470("§eDebug overlay disabled"), false);
        return 1;
    }
    
    // Editor commands
    
    private static int startEditor(CommandContext<class_2168> context) {
        // The editor handlers are all operator-only through the `edit` guard, need a player, and
        // hand over to StoryEditor. None of them sends feedback of its own, and each returns 1
        // once a player is present.
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // The story id is read only after the player check. An unknown id is left for
        // startEditSession to handle.
        String storyId = StringArgumentType.getString(context, "story_id");
        StoryEditor.startEditSession(player, storyId);
        return 1;
    }
    
    private static int stopEditor(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Takes no story id. The session to end is identified by the player alone.
        StoryEditor.stopEditSession(player);
        return 1;
    }
    
    private static int viewNode(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Greedy argument, so a node id may contain spaces.
        String nodeId = StringArgumentType.getString(context, "node_id");
        StoryEditor.viewNode(player, nodeId);
        return 1;
    }
    
    private static int listNodes(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Which story's nodes are listed comes from StoryEditor for this player and not from an
        // argument.
        StoryEditor.listNodes(player);
        return 1;
    }
    
    private static int modifyText(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // The rest of the command line is taken as the new text, and StoryEditor decides which
        // node it applies to.
        String newText = StringArgumentType.getString(context, "new_text");
        StoryEditor.modifyDialogue(player, newText);
        return 1;
    }
    
    private static int reloadNode(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Has no node argument. The node to reload is decided by StoryEditor for this player.
        StoryEditor.reloadNode(player);
        return 1;
    }
    
    private static int reloadStoryEditor(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Registered as `edit reloadall`. It reloads the story through StoryEditor for this player
        // and is separate from the top-level `/story reload`.
        StoryEditor.reloadStory(player);
        return 1;
    }
    
    private static int editorHelp(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(class_2561.method_43470("§cThis command must be run by a player"));
            return 0;
        }
        
        // Even the help text requires a player source and operator permission, because it sits
        // under the guarded `edit` branch.
        StoryEditor.showHelp(player);
        return 1;
    }
}
