/*
 * Drives a player's progress through loaded stories. activateNode moves the saved state to a node,
 * runs its on_complete and on_start actions, and sends the node's objectives and, when the node
 * asks for it, a dialogue view holding the player's variables and only the choices whose
 * requirements they meet. makeChoice and checkTrigger are the two ways forward: a chosen index or
 * a matched world event both end in activateNode for the next node. Story definitions come from
 * StoryLoader and per-player progress from StoryStateManager, which every entry point re-reads by
 * story id instead of holding state of its own. checkTriggerMatch turns a trigger type, its JSON
 * data and an event value string into a yes or no, with relicValueMatches handling wildcards and
 * namespaces.
 */
package dev.obvora.starscript.story;

import dev.obvora.starscript.Starscript;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.analytics.StoryAnalytics;
import dev.obvora.starscript.story.network.OpenStoryGuiPayload;
import dev.obvora.starscript.story.network.UpdateObjectivesPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;

/**
 * Core story engine that manages story progression
 */
public class StoryEngine {

    /**
     * Activate a story node for a player
     */
    public static void activateNode(class_3222 player, String storyId, String nodeId) {
        // Order: requirement check, complete old node and run its on_complete, set and save new
        // node, run on_start, refresh objectives, then open the GUI (these two are skipped when
        // on_start moved on to another node). Missing story or node only logs and returns.
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            Starscript.LOGGER.warn("Story not found: {}", storyId);
            return;
        }

        StoryNode node = story.getNode(nodeId);
        if (node == null) {
            Starscript.LOGGER.warn("Node not found: {} in story {}", nodeId, storyId);
            return;
        }

        // State is fetched before the requirement check because requirements are tested against
        // it; failing them leaves the current node, the saved state and the display untouched.
        StoryState state = StoryStateManager.getState(player, storyId);

        // Check requirements
        if (!state.meetsAllRequirements(node.getRequires())) {
            Starscript.LOGGER.debug("Player {} does not meet requirements for node {}", player.method_5477().getString(), nodeId);
            player.method_7353(class_2561.method_43470("§cYou don't meet the requirements for this story path."), false);
            return;
        }

        // Complete previous node if exists
        if (state.getCurrentNode() != null) {
            // The previous node is marked complete before its on_complete actions run, so those
            // actions already see it completed. If nodeId equals the current node, that same node
            // is completed and then entered again.
            state.completeNode(state.getCurrentNode());

            // Execute on_complete actions for previous node
            StoryNode previousNode = story.getNode(state.getCurrentNode());
            // on_complete runs only while the old id still resolves to a node in this story; a
            // stale id is still completed, but it has no actions to run.
            if (previousNode != null) {
                executeActions(player, storyId, previousNode.getOnComplete());
            }
        }

        // Activate new node
        state.setCurrentNode(nodeId);
        // Analytics count the visit as soon as the node becomes current, even if on_start later
        // moves on to another node.
        StoryAnalytics.recordNodeVisit(player.method_5667(), storyId, nodeId);
        // Saving before on_start means the stored current node is already the new one while its
        // actions execute; if an action activates another node, that nested call completes this
        // node and saves again.
        StoryStateManager.saveState(player, storyId, state); // Persist state immediately

        // Execute on_start actions
        executeActions(player, storyId, node.getOnStart());
        // A jump, call or return among them has already activated (and shown) another node
        if (!nodeId.equals(state.getCurrentNode())) {
            // Returning here keeps this call from overwriting the objectives and GUI that the
            // nested activation already sent for the newer node.
            return;
        }

        // Update objectives sidebar
        updateObjectives(player, story, node);

        // Open GUI if the node requests it
        if (node.shouldShowGui()) {
            // Without the GUI flag, the player only gets the objectives update for the new node.
            openStoryGui(player, storyId, nodeId);
        }
    }

    /**
     * Restore the saved state for a player WITHOUT executing onStart actions
     */
    public static void restoreSavedState(class_3222 player, String storyId, String nodeId) {
        // Shows a node from already saved progress with the same lookups as activateNode, but with
        // no requirement check, no completion, no analytics record and no actions.
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            Starscript.LOGGER.warn("Story not found: {}", storyId);
            return;
        }

        StoryNode node = story.getNode(nodeId);
        if (node == null) {
            Starscript.LOGGER.warn("Node not found: {} in story {}", nodeId, storyId);
            return;
        }

        // DO NOT modify state - just restore the visual objectives
        StoryStateManager.getState(player, storyId);

        // DO NOT execute onStart actions

        // Just update the objectives display
        Starscript.LOGGER.info("Restoring saved state at node {} (not modifying state)", nodeId);
        // Objectives are always re-sent, so a node without objectives clears the sidebar here as
        // well.
        updateObjectives(player, story, node);

        if (node.shouldShowGui()) {
            // openStoryGui re-reads the state itself, so the reopened view reflects the current
            // variables and choice filtering.
            openStoryGui(player, storyId, nodeId);
        }
    }

    /**
     * Update the objectives sidebar for a player
     */
    private static void updateObjectives(class_3222 player, Story story, StoryNode node) {
        // The sidebar title is the story's display name; each branch sends exactly one payload, so
        // objectives from an earlier node are always replaced.
        List<String> objectives = node.getObjectives();
        String title = story.getName();

        if (objectives != null && !objectives.isEmpty()) {
            Starscript.LOGGER.debug("Sending {} objectives to player {}", objectives.size(), player.method_5477().getString());
            ServerPlayNetworking.send(player, new UpdateObjectivesPayload(title, objectives));
        } else {
            // Clear objectives if node has none
            Starscript.LOGGER.debug("Clearing objectives for player {}", player.method_5477().getString());
            // An empty title with an empty list is the clear signal, sent both for a null
            // objective list and for an empty one.
            ServerPlayNetworking.send(player, new UpdateObjectivesPayload("", List.of()));
        }
    }

    /**
     * Open the story GUI for a player
     */
    private static void openStoryGui(class_3222 player, String storyId, String nodeId) {
        // The story and node are looked up again from their ids, so callers pass ids only; a
        // failed lookup logs at error level and sends nothing.
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            Starscript.LOGGER.error("Cannot open GUI: Story not found: {}", storyId);
            return;
        }

        StoryNode node = story.getNode(nodeId);
        if (node == null) {
            Starscript.LOGGER.error("Cannot open GUI: Node not found: {} in story {}", nodeId, storyId);
            return;
        }

        Starscript.LOGGER.info("Opening GUI for player {} - Story: {}, Node: {}",
            player.method_5477().getString(), storyId, nodeId);
        // These counts are taken before filtering, so the choice count logged here can exceed what
        // the player is shown.
        Starscript.LOGGER.info("Node has {} text lines and {} choices",
            node.getText().size(), node.getChoices().size());

        // Get player's current state to filter choices
        StoryState state = StoryStateManager.getState(player, storyId);

        // Gather all variables to send to client
        Map<String, String> variables = new HashMap<>();

        // Add int variables
        StarscriptConfig.debug("[VAR-SEND] Collecting variables for story: " + storyId);
        StarscriptConfig.debug("[VAR-SEND] Int variables: " + state.getIntVariables().size());
        StarscriptConfig.debug("[VAR-SEND] Bool variables: " + state.getBoolVariables().size());
        StarscriptConfig.debug("[VAR-SEND] String variables: " + state.getStringVariables().size());

        // All three variable kinds are flattened into one string map keyed by variable name;
        // integers and booleans become their String.valueOf text, so 42 becomes "42" and true
        // becomes "true".
        for (Map.Entry<String, Integer> entry : state.getIntVariables().entrySet()) {
            variables.put(entry.getKey(), String.valueOf(entry.getValue()));
            StarscriptConfig.debug("[VAR-SEND] Adding int: " + entry.getKey() + " = " + entry.getValue());
        }

        // Add bool variables (convert to string)
        for (Map.Entry<String, Boolean> entry : state.getBoolVariables().entrySet()) {
            variables.put(entry.getKey(), String.valueOf(entry.getValue()));
            StarscriptConfig.debug("[VAR-SEND] Adding bool: " + entry.getKey() + " = " + entry.getValue());
        }

        // Add string variables
        variables.putAll(state.getStringVariables());
        // String variables go in last through putAll, so a name shared by several kinds ends up
        // with its string value, and a bool likewise replaces an int of the same name. This loop
        // only logs what putAll already added.
        for (Map.Entry<String, String> entry : state.getStringVariables().entrySet()) {
            StarscriptConfig.debug("[VAR-SEND] Adding string: " + entry.getKey() + " = " + entry.getValue());
        }

        StarscriptConfig.debug("[VAR-SEND] Total variables to send: " + variables.size());

        // Filter choices before sending
        StoryNode filteredNode = filterNodeChoices(node, state);

        // The payload carries the filtered copy, so choices the player does not qualify for never
        // reach the client, and any index the client sends back counts only the visible choices.
        ServerPlayNetworking.send(player,
            OpenStoryGuiPayload.from(storyId, filteredNode, variables));
    }

    /**
     * Filter choices in a node based on player's current requirements and state
     */
    private static StoryNode filterNodeChoices(StoryNode originalNode, StoryState state) {
        // A new list, and later a new node, is built so the node held by the loaded story is left
        // untouched.
        List<StoryChoice> availableChoices = new java.util.ArrayList<>();

        for (StoryChoice choice : originalNode.getChoices()) {
            // Get choice requirements from JSON data
            List<String> requirements = new java.util.ArrayList<>();
            // Requirements come from a "requires" array in the choice's raw JSON data, each
            // element read as a string; no data or no such key means the choice has no
            // requirements.
            if (choice.getData() != null && choice.getData().has("requires")) {
                choice.getData().get("requires").getAsJsonArray()
                    .forEach(req -> requirements.add(req.getAsString()));
            }

            // If no requirements, always show choice
            if (requirements.isEmpty()) {
                availableChoices.add(choice);
                continue;
            }

            // Check if player meets ALL requirements for this choice
            boolean meetsAll = true;
            // The loop stops at the first unmet requirement: with requires ["a", "b"] where only b
            // is unmet, a passes, b fails, the block is logged for b and the choice is hidden.
            for (String requirement : requirements) {
                if (!state.meetsRequirement(requirement)) {
                    meetsAll = false;
                    StarscriptConfig.debug("Choice '" + choice.getText() + "' blocked by requirement: " + requirement);
                    break;
                }
            }

            // Only add choice if all requirements are met
            if (meetsAll) {
                availableChoices.add(choice);
                StarscriptConfig.debug("Choice '" + choice.getText() + "' available (met all " + requirements.size() + " requirements)");
            } else {
                Starscript.LOGGER.info("Filtering out choice '{}' - requirements not met", choice.getText());
            }
        }

        // Create a new node with filtered choices
        StoryNode filtered = new StoryNode(
            originalNode.getId(),
            originalNode.getType(),
            originalNode.getText(),
            originalNode.getOnStart(),
            originalNode.getOnComplete(),
            originalNode.getTriggers(),
            availableChoices, // Filtered choices
            originalNode.getRequires(),
            originalNode.getGuiStyle(),
            originalNode.getObjectives(),
            originalNode.getSpeaker(),
            originalNode.getTextMode(),
            originalNode.getPortraitPosition(),
            originalNode.getTextEffect(),
            originalNode.shouldShowGui(),
            originalNode.isAutoStartTrigger()
        );

        // The returned node passes every other field straight through from the original's getters,
        // so only its choice list differs; the log reports visible choices out of the total.
        Starscript.LOGGER.info("Filtered choices: {} available out of {} total",
            availableChoices.size(), originalNode.getChoices().size());

        return filtered;
    }

    /**
     * Renders a node as chat messages rather than the GUI: a blank spacer, the node id as a
     * header, each text line, then the choices and a hint when the node has triggers.
     */
    private static void displayNode(class_3222 player, Story story, StoryNode node) {
        player.method_7353(class_2561.method_43470(""), false);
        player.method_7353(
            class_2561.method_43470("§6§l=== " + node.getId() + " ===")
                .method_10862(class_2583.field_24360.method_10982(true)),
            false
        );

        // Display text
        for (String line : node.getText()) {
            // Each text line is sent as its own message with a color prefix.
            player.method_7353(class_2561.method_43470("§f" + line), false);
        }

        // Display choices
        if (!node.getChoices().isEmpty()) {
            player.method_7353(class_2561.method_43470(""), false);
            // Choices are listed only when the node has any, after another blank spacer line.
            displayChoices(player, story.getId(), node);
        }

        // Display triggers info
        if (!node.getTriggers().isEmpty()) {
            player.method_7353(class_2561.method_43470(""), false);
            // The hint appears for any node with at least one trigger, whether or not it also has
            // choices.
            player.method_7353(class_2561.method_43470("§7§o(Continue the story by progressing through the world...)"), false);
        }
    }

    private static void displayChoices(class_3222 player, String storyId, StoryNode node) {
        player.method_7353(
            class_2561.method_43470("§e§lChoices:")
                .method_10862(class_2583.field_24360.method_10982(true)),
            false
        );

        // Numbering starts at 1 and runs over the node's choice list exactly as passed in, with no
        // requirement filtering here.
        int choiceNum = 1;
        for (StoryChoice choice : node.getChoices()) {
            class_2561 choiceText = class_2561.method_43470("§a[" + choiceNum + "] §f" + choice.getText());
            player.method_7353(choiceText, false);
            choiceNum++;
        }

        player.method_7353(class_2561.method_43470(""), false);
        // The hint embeds both the story id and the node id so the command names this exact node.
        player.method_7353(class_2561.method_43470("§7Use §e/story choose " + storyId + " " + node.getId() + " <number>§7 to make a choice"), false);
    }

    /**
     * Make a choice in a dialogue node
     */
    public static void makeChoice(class_3222 player, String storyId, String nodeId, int choiceIndex) {
        // A missing story or node returns silently here, while activateNode logs a warning for the
        // same case.
        Story story = StoryLoader.getStory(storyId);
        if (story == null) return;

        StoryNode node = story.getNode(nodeId);
        if (node == null) return;

        // A paused story ignores its choices until it is resumed.
        if (StoryStateManager.getState(player, storyId).isPaused()) return;

        // The index is into the filtered list the GUI was sent, so hidden choices are skipped.
        List<StoryChoice> choices = filterNodeChoices(node, StoryStateManager.getState(player, storyId)).getChoices();
        // Out-of-range indices, negatives included, only send an error message; no flag, action or
        // analytics entry is recorded. With 3 visible choices, the valid indices are 0 to 2.
        if (choiceIndex < 0 || choiceIndex >= choices.size()) {
            player.method_7353(class_2561.method_43470("§cInvalid choice!"), false);
            return;
        }

        StoryChoice choice = choices.get(choiceIndex);
        // Analytics store the index into the filtered list, not the position in the node's full
        // choice list.
        StoryAnalytics.recordChoiceSelection(player.method_5667(), storyId, nodeId, choiceIndex);

        // Set flag if specified
        if (choice.getFlag() != null) {
            // The flag is set before the choice actions run and before any outcome condition is
            // evaluated below.
            StoryStateManager.setFlag(player, storyId, choice.getFlag());
        }

        // Execute on_choice actions
        if (choice.hasActions()) {
            Starscript.LOGGER.debug("Executing {} on_choice actions for choice '{}'",
                choice.getActions().size(), choice.getText());
            // Choice actions run before any weighted outcome is picked.
            executeActions(player, storyId, choice.getActions());
        }

        // The choice's own next node is the default; a selected weighted outcome with its own next
        // replaces it.
        String nextNode = choice.getNext();

        // Handle weighted outcomes
        if (choice.hasWeightedOutcomes()) {
            Starscript.LOGGER.debug("Choice has {} weighted outcomes", choice.getWeightedOutcomes().size());
            // State is read again here, after the flag and the actions above, to evaluate the
            // outcome conditions.
            StoryState state = StoryStateManager.getState(player, storyId);

            // Filter outcomes by conditions
            List<StoryChoice.WeightedOutcome> validOutcomes = new java.util.ArrayList<>();
            // Only outcomes whose condition passes add weight, so excluded outcomes do not change
            // the odds among the rest.
            int totalWeight = 0;

            for (StoryChoice.WeightedOutcome outcome : choice.getWeightedOutcomes()) {
                // A null condition always passes; otherwise it is a requirement of the player's state.
                boolean conditionMet = outcome.getCondition() == null ||
                    state.meetsRequirement(outcome.getCondition());

                if (conditionMet) {
                    validOutcomes.add(outcome);
                    totalWeight += outcome.getWeight();
                }
            }

            // Select random outcome based on weight
            if (!validOutcomes.isEmpty() && totalWeight > 0) {
                // An integer in [0, totalWeight) is drawn, and the loop walks the cumulative
                // weights. With weights 3 and 1, totalWeight is 4; a draw of 0 to 2 picks the
                // first outcome and a draw of 3 picks the second.
                int random = (int) (Math.random() * totalWeight);
                int currentWeight = 0;

                for (StoryChoice.WeightedOutcome outcome : validOutcomes) {
                    currentWeight += outcome.getWeight();
                    if (random < currentWeight) {
                        // Execute outcome actions
                        if (!outcome.getActions().isEmpty()) {
                            // The outcome's actions run even when it names no next node, in which
                            // case the choice's own next is kept.
                            executeActions(player, storyId, outcome.getActions());
                        }
                        // Use outcome's next node if specified
                        if (outcome.getNext() != null) {
                            nextNode = outcome.getNext();
                        }
                        Starscript.LOGGER.debug("Selected weighted outcome leading to node: {}", nextNode);
                        break;
                    }
                }
            }
        }

        // When no outcome is valid or the weights sum to zero, nextNode is still the choice's own
        // next. Any non-null next goes through activateNode, so that node's requirements are
        // checked there.
        if (nextNode != null) {
            activateNode(player, storyId, nextNode);
        } else if (!choice.hasActions()) {
            // Only show this message if there are no actions and no next node
            player.method_7353(class_2561.method_43470("§7You made your choice."), false);
        }
    }

    /**
     * Execute a list of actions
     */
    private static void executeActions(class_3222 player, String storyId, List<StoryAction> actions) {
        // Actions run in list order, each handed to StoryActionExecutor; an empty list does
        // nothing.
        for (StoryAction action : actions) {
            StoryActionExecutor.execute(player, storyId, action);
        }
    }

    /**
     * Check if a trigger should advance the story
     * @param storyId The story to check
     * @param triggerType The type of trigger (item_pickup, dimension_enter, etc.)
     * @param value The value that triggered (e.g., item registry name, dimension ID)
     */
    public static void checkTrigger(class_3222 player, String storyId, String triggerType, String value) {
        // The caller passes an event type and a value string whose format depends on the type, as
        // parsed in checkTriggerMatch.
        Story story = StoryLoader.getStory(storyId);
        if (story == null) {
            Starscript.LOGGER.warn("[TRIGGER] Story not found: {}", storyId);
            return;
        }

        StoryState state = StoryStateManager.getState(player, storyId);
        // A paused story ignores its triggers until it is resumed.
        if (state.isPaused()) {
            return;
        }
        // A null current node means this player has not entered the story yet.
        String currentNodeId = state.getCurrentNode();
        if (currentNodeId == null) {
            // Check if start node has auto-start triggers
            StoryNode startNode = story.getNode(story.getStartNode());
            // A start node flagged as auto-start lets its own triggers begin the story: the start
            // node itself is not activated, and play jumps straight to the matching trigger's next
            // node.
            if (startNode != null && startNode.isAutoStartTrigger()) {
                // Check all triggers on start node
                for (StoryTrigger trigger : startNode.getTriggers()) {
                    if (trigger.getType().equals(triggerType) && checkTriggerMatch(trigger, value)) {
                        // Matching triggers without a next node are passed over here, and the loop
                        // keeps looking.
                        if (trigger.getNext() != null) {
                            Starscript.LOGGER.info("[TRIGGER] Auto-start trigger matched for story {} via start node {} -> {}",
                                storyId, startNode.getId(), trigger.getNext());
                            activateNode(player, storyId, trigger.getNext());
                            return;
                        }
                    }
                }
            }
            // Reached when the start node is missing, is not auto-start, or none of its triggers
            // matched with a next node.
            Starscript.LOGGER.debug("[TRIGGER] Player {} has no current node in story {}", player.method_5477().getString(), storyId);
            return; // Story not started yet
        }

        StoryNode currentNode = story.getNode(currentNodeId);
        if (currentNode == null) {
            Starscript.LOGGER.warn("[TRIGGER] Node not found: {} in story {}", currentNodeId, storyId);
            return;
        }

        StarscriptConfig.debug("[TRIGGER] Checking trigger: type=" + triggerType + ", value=" + value + " for node '" + currentNodeId + "' in story '" + storyId + "'");

        // Check all triggers to see if any match
        int triggersChecked = 0;
        // Triggers are tried in their declared order. Only the first match with a next node
        // advances the story and ends the loop; a match without next only warns, and the search
        // goes on.
        for (StoryTrigger trigger : currentNode.getTriggers()) {
            triggersChecked++;
            StarscriptConfig.debug("[TRIGGER] Checking trigger #" + triggersChecked + ": type=" + trigger.getType() + ", expected type=" + triggerType);

            if (!trigger.getType().equals(triggerType)) {
                continue; // Wrong trigger type
            }

            boolean matches = checkTriggerMatch(trigger, value);
            // The expected text here comes from getTriggerExpectedValue, which feeds log lines
            // only and plays no part in matching.
            StarscriptConfig.debug("[TRIGGER] Match result: expected='" + getTriggerExpectedValue(trigger) + "', actual='" + value + "', matches=" + matches);

            if (matches) {
                if (trigger.getNext() != null) {
                    Starscript.LOGGER.info("✓ Trigger activated: {} (value: {}) for player {} - advancing to node {}", triggerType, value, player.method_5477().getString(), trigger.getNext());
                    // The notification depends on a config toggle and is sent before the new node
                    // is activated.
                    if (StarscriptConfig.isShowTriggerNotifications()) {
                        player.method_7353(class_2561.method_43470("§e§l[Story] §6Objective completed!"), false);
                    }
                    // activateNode can still refuse the next node if its requirements fail; the
                    // loop stops regardless, and the current node stays as it was.
                    activateNode(player, storyId, trigger.getNext());
                    break;
                } else {
                    Starscript.LOGGER.warn("[TRIGGER] Trigger matched but has no 'next' node defined!");
                }
            } else {
                StarscriptConfig.debug("[TRIGGER] Trigger did not match (expected: " + getTriggerExpectedValue(trigger) + ", got: " + value + ")");
            }
        }

        // triggersChecked counts every trigger visited, including those of other types, up to the
        // one that advanced the story; zero means the node defines none.
        if (triggersChecked == 0) {
            StarscriptConfig.debug("[TRIGGER] Node '" + currentNodeId + "' has NO triggers defined");
        } else {
            StarscriptConfig.debug("[TRIGGER] Checked " + triggersChecked + " trigger(s) on node '" + currentNodeId + "'");
        }
    }

    /**
     * Get the expected value from a trigger for debugging
     */
    private static String getTriggerExpectedValue(StoryTrigger trigger) {
        // Returns the data field a trigger type compares against, or a fixed description for types
        // whose threshold is not read from data, for log messages only. Types without a case here,
        // such as "variable" or "custom_event", show as "unknown".
        return switch (trigger.getType()) {
            case "item_used" -> trigger.getDataString("item");
            case "item_pickup", "item_obtain" -> trigger.getDataString("item");
            case "block_interact" -> trigger.getDataString("block");
            case "block_break", "block_place" -> trigger.getDataString("block");
            case "dimension_enter" -> trigger.getDataString("dimension");
            case "kill_entity", "entity_kill" -> trigger.getDataString("entity");
            case "mob_kill" -> trigger.getDataString("mob");
            case "advancement" -> trigger.getDataString("advancement");
            case "boss_kill" -> trigger.getDataString("entity");
            case "weather_change" -> trigger.getDataString("event");
            case "time_change" -> trigger.getDataString("event");
            case "region_enter" -> trigger.getDataString("region");
            case "biome_discover" -> trigger.getDataString("biome");
            case "structure_enter" -> trigger.getDataString("structure");
            case "relic_obtain" -> trigger.getDataString("relic");
            case "relic_use" -> trigger.getDataString("relic");
            case "relic_used" -> trigger.getDataString("relic");
            case "relic_in_inventory" -> trigger.getDataString("relic");
            case "relic_equipped" -> trigger.getDataString("relic");
            case "relic_near_structure" -> trigger.getDataString("structure");
            case "relic_channel_complete" -> trigger.getDataString("relic");
            case "relic_activate" -> trigger.getDataString("event");
            case "reveal_lore" -> trigger.getDataString("lore_id");
            case "player_level" -> trigger.getDataString("level");
            case "village_trade" -> trigger.getDataString("profession");
            case "crafting" -> trigger.getDataString("item");
            case "timed" -> trigger.getDataString("seconds");
            case "proximity" -> trigger.getDataString("position");
            case "health_below", "health_above" -> trigger.getDataString("threshold");
            case "has_effect", "potion_effect" -> trigger.getDataString("effect");
            // The night and day types carry no data value, so a fixed word stands in for the
            // expectation.
            case "night_time", "night_only" -> "night";
            case "day_time", "day_only" -> "day";
            case "day_number", "day_count" -> trigger.getDataString("day");
            case "depth", "depth_below", "altitude_above", "height_above" -> trigger.getDataString("y");
            // These fixed texts describe thresholds that are not read from the trigger's data.
            case "deep_underground" -> "Y <= -32";
            case "deepslate_level" -> "Y <= -54";
            case "high_altitude" -> "Y >= 120";
            case "low_health" -> "25% or less";
            default -> "unknown";
        };
    }

    /**
     * Check if a trigger's conditions match the provided value
     */
    private static boolean checkTriggerMatch(StoryTrigger trigger, String value) {
        // Each case either returns a verdict directly or sets expected and breaks, falling through
        // to the exact string comparison at the end. Any case that leaves expected null ends
        // false, and a type with no case at all returns false.
        String expected = null;

        switch (trigger.getType()) {
            case "item_used":
                expected = trigger.getDataString("item");
                break;
            case "item_pickup", "item_obtain":
                // Handle counted item triggers
                expected = trigger.getDataString("item");
                // Without an "@" in the value, or without an item in the data, this falls through
                // to exact equality of item id and value. With value "minecraft:apple@5" and count
                // 3, the id must equal the item and 5 >= 3 passes; count defaults to 1.
                if (expected != null && value.contains("@")) {
                    // Parse "registry_name@count"
                    String[] parts = value.split("@");
                    String itemId = parts[0];
                    int count = Integer.parseInt(parts[1]);

                    int requiredCount = trigger.getData().has("count") ?
                        trigger.getData().get("count").getAsInt() : 1;

                    return itemId.equals(expected) && count >= requiredCount;
                }
                break;
            case "block_interact":
            case "block_break":
            case "block_place":
                expected = trigger.getDataString("block");
                // Support wildcard "*" for any block
                if (expected != null && expected.equals("*")) {
                    return true; // Match any block
                }
                // Handle counted block triggers (for break)
                if (trigger.getType().equals("block_break") && value.contains("@")) {
                    // Parse "registry_name@count"
                    String[] parts = value.split("@");
                    // Only block_break parses a count: "minecraft:stone@12" needs the id to equal
                    // the block and 12 to reach count (default 1). Values with "@" for the other
                    // two types fall through to exact equality.
                    String blockId = parts[0];
                    int count = Integer.parseInt(parts[1]);

                    int requiredCount = trigger.getData().has("count") ?
                        trigger.getData().get("count").getAsInt() : 1;

                    return blockId.equals(expected) && count >= requiredCount;
                }
                break;
            case "dimension_enter":
                expected = trigger.getDataString("dimension");
                break;
            case "kill_entity", "entity_kill", "mob_kill": {
                // Value format: "entity_id@count", the story's kills of that entity; "count" defaults to 1
                int split = value.lastIndexOf('@');
                int requiredCount = trigger.getData().has("count") ? trigger.getData().get("count").getAsInt() : 1;
                // The count is read after the last "@". mob_kill reads its id from the "mob" key,
                // the other two from "entity". Value "minecraft:zombie@3" with count 2 passes. The
                // value must contain an "@" for the substring and the parse to work.
                return value.substring(0, split).equals(trigger.getDataString(trigger.getType().equals("mob_kill") ? "mob" : "entity"))
                    && Integer.parseInt(value.substring(split + 1)) >= requiredCount;
            }
            case "advancement":
                expected = trigger.getDataString("advancement");
                break;
            case "boss_kill":
                expected = trigger.getDataString("entity");
                // boss_kill falls back to the "boss" key when "entity" is absent, then needs exact
                // equality with the value.
                if (expected == null) {
                    expected = trigger.getDataString("boss");
                }
                break;
            case "player_level":
                // "level" takes precedence over "min_level"; both the data and the value are
                // numeric strings, so level "10" with value "12" passes.
                expected = trigger.getDataString("level") != null ? trigger.getDataString("level") : trigger.getDataString("min_level");
                if (expected != null) {
                    int requiredLevel = Integer.parseInt(expected);
                    int currentLevel = Integer.parseInt(value);
                    // Player level should be >= required level
                    return currentLevel >= requiredLevel;
                }
                break;
            case "village_trade":
                // Value format: "profession@count"
                String profession = trigger.getDataString("profession");
                // The profession is tested as a substring, so "mason" matches "minecraft:mason",
                // and "*" matches any profession. Without an "@" this breaks out with expected
                // still null, so the trigger fails.
                if (profession != null && value.contains("@")) {
                    String[] parts = value.split("@");
                    String tradedProfession = parts[0];
                    int count = Integer.parseInt(parts[1]);
                    int requiredCount = trigger.getData().has("count") ?
                        trigger.getData().get("count").getAsInt() : 1;
                    // Check if profession matches (partial match for professions)
                    boolean professionMatches = profession.equals("*") ||
                        tradedProfession.contains(profession);
                    return professionMatches && count >= requiredCount;
                }
                break;
            case "crafting":
                // Value format: "item_id@count"
                expected = trigger.getDataString("item");
                // Same shape as counted item pickups: without an "@" in the value it falls back to
                // exact equality with the item id.
                if (expected != null && value.contains("@")) {
                    String[] parts = value.split("@");
                    String itemId = parts[0];
                    int count = Integer.parseInt(parts[1]);
                    int requiredCount = trigger.getData().has("count") ?
                        trigger.getData().get("count").getAsInt() : 1;
                    return itemId.equals(expected) && count >= requiredCount;
                }
                break;
            case "timed":
                // Value is the elapsed seconds as a string
                String secondsStr = trigger.getDataString("seconds");
                // Without a "seconds" entry, expected stays null and the trigger never matches.
                if (secondsStr != null) {
                    int requiredSeconds = Integer.parseInt(secondsStr);
                    int currentSeconds = Integer.parseInt(value);
                    return currentSeconds >= requiredSeconds;
                }
                break;
            case "proximity":
                // Value format: "x,y,z" for player position
                if (trigger.getData().has("x") && trigger.getData().has("y") &&
                    trigger.getData().has("z") && trigger.getData().has("distance")) {
                    // All four keys are required; if any is missing, the case breaks with expected
                    // null and fails. Distance is straight-line in 3D: a target at (0,64,0) and a
                    // player at "3,68,0" give sqrt(9+16) = 5, which passes a distance of 5.
                    double targetX = trigger.getData().get("x").getAsDouble();
                    double targetY = trigger.getData().get("y").getAsDouble();
                    double targetZ = trigger.getData().get("z").getAsDouble();
                    double maxDistance = trigger.getData().get("distance").getAsDouble();

                    String[] parts = value.split(",");
                    double playerX = Double.parseDouble(parts[0]);
                    double playerY = Double.parseDouble(parts[1]);
                    double playerZ = Double.parseDouble(parts[2]);

                    double distance = Math.sqrt(
                        Math.pow(playerX - targetX, 2) +
                        Math.pow(playerY - targetY, 2) +
                        Math.pow(playerZ - targetZ, 2)
                    );

                    return distance <= maxDistance;
                }
                break;
            case "weather_change":
                expected = trigger.getDataString("event");
                break;
            case "time_change":
                expected = trigger.getDataString("event");
                break;
            case "region_enter":
                // Support both region name or x/z coordinates
                expected = trigger.getDataString("region");
                if (expected == null && trigger.getData().has("x") && trigger.getData().has("z")) {
                    // Without a "region" name, the x and z in the data become a 1000-block grid
                    // cell name; floorDiv rounds toward negative infinity, so x = -1500 and z =
                    // 2500 give "region_-2_2", which the value must equal exactly.
                    int x = trigger.getData().get("x").getAsInt();
                    int z = trigger.getData().get("z").getAsInt();

                    // Grid size of 1000 blocks
                    int regionX = Math.floorDiv(x, 1000);
                    int regionZ = Math.floorDiv(z, 1000);

                    expected = "region_" + regionX + "_" + regionZ;
                }
                break;
            case "biome_discover":
                expected = trigger.getDataString("biome");
                break;
            case "structure_enter":
                expected = trigger.getDataString("structure");
                // Support wildcard for structure trigger
                if (expected != null && expected.contains("*")) {
                    // Each "*" becomes ".*", and the whole value must match the resulting regular
                    // expression, so other characters keep their regex meaning;
                    // "minecraft:*village*" matches "minecraft:village_plains".
                    String pattern = expected.replace("*", ".*");
                    return value.matches(pattern);
                }
                break;
            case "relic_obtain":
            case "relic_use":
                expected = trigger.getDataString("relic");
                // Support wildcard for relic triggers (allow any relic with prefix)
                if (expected != null && expected.contains("*")) {
                    String pattern = expected.replace("*", ".*");
                    return value.matches(pattern);
                }
                // Match if either exact match OR namespace-free match
                else if (expected != null) {
                    // Without a wildcard, the relic ids match exactly or by the part after the
                    // last colon.
                    return relicValueMatches(expected, value);
                }
                break;
            case "relic_used":
                // Value format: "relic_registry_name@block_registry_name" or "relic_registry_name"
                String expectedRelic = trigger.getDataString("relic");
                String expectedBlock = trigger.getDataString("block");
                String actualRelic = value;
                String actualBlock = null;

                // Only the first "@" splits the relic from the block. A data key left out accepts
                // anything, but a required block against a value without an "@" compares to null
                // and fails.
                if (value.contains("@")) {
                    String[] parts = value.split("@", 2);
                    actualRelic = parts[0];
                    actualBlock = parts[1];
                }

                boolean relicMatches = expectedRelic == null || relicValueMatches(expectedRelic, actualRelic);
                boolean blockMatches = expectedBlock == null || expectedBlock.equals(actualBlock);
                return relicMatches && blockMatches;
            case "relic_in_inventory":
            case "relic_equipped":
            case "relic_channel_complete":
                expected = trigger.getDataString("relic");
                // A trigger with no relic breaks out to the final comparison and fails.
                if (expected != null) {
                    return relicValueMatches(expected, value);
                }
                break;
            case "relic_near_structure":
                // Value format: "relic_registry_name" or "relic_registry_name@structure_id"
                String nearExpectedRelic = trigger.getDataString("relic");
                String nearExpectedStructure = trigger.getDataString("structure");
                String nearActualRelic = value;
                String nearActualStructure = null;

                // Same split as relic_used, with a structure in place of the block; the structure
                // is compared exactly.
                if (value.contains("@")) {
                    String[] parts = value.split("@", 2);
                    nearActualRelic = parts[0];
                    nearActualStructure = parts[1];
                }

                boolean nearRelicMatches = nearExpectedRelic == null || relicValueMatches(nearExpectedRelic, nearActualRelic);
                boolean nearStructureMatches = nearExpectedStructure == null || nearExpectedStructure.equals(nearActualStructure);
                return nearRelicMatches && nearStructureMatches;
            case "relic_activate":
                // Value format: "relic_registry_name" or "relic_registry_name@event"
                String activateExpectedRelic = trigger.getDataString("relic");
                String activateExpectedEvent = trigger.getDataString("event");
                String activateActualRelic = value;
                String activateActualEvent = null;

                // Same pattern again, with the part after the first "@" read as an event name.
                if (value.contains("@")) {
                    String[] parts = value.split("@", 2);
                    activateActualRelic = parts[0];
                    activateActualEvent = parts[1];
                }

                boolean activateRelicMatches = activateExpectedRelic == null || relicValueMatches(activateExpectedRelic, activateActualRelic);
                boolean activateEventMatches = activateExpectedEvent == null || activateExpectedEvent.equals(activateActualEvent);
                return activateRelicMatches && activateEventMatches;
            case "reveal_lore":
                expected = trigger.getDataString("lore_id");
                break;
            case "lore_discover":
                expected = trigger.getDataString("lore");
                break;
            case "relic_state_change", "relic_alignment_change": {
                // Value format: "relic:OLD_STATE:NEW_STATE" or "relic@alignment"; "state" is the new one
                boolean stateChange = trigger.getType().equals("relic_state_change");
                // For "mod:relic:DORMANT:AWAKE", end is the colon before AWAKE and the relic is
                // cut at the colon before DORMANT, giving "mod:relic" and state "AWAKE". Alignment
                // values split at the last "@", so "mod:relic@light" gives "mod:relic" and
                // "light". The state is compared ignoring case.
                int end = value.lastIndexOf(stateChange ? ':' : '@');
                String wantedRelic = trigger.getDataString("relic");
                String wantedState = trigger.getDataString("state");
                return (wantedRelic == null || relicValueMatches(wantedRelic, value.substring(0, stateChange ? value.lastIndexOf(':', end - 1) : end)))
                    && (wantedState == null || wantedState.equalsIgnoreCase(value.substring(end + 1)));
            }
            case "relic_synergy":
                expected = trigger.getDataString("effect");
                break;
            case "boss_phase": {
                // Value format: "boss_id@phase_id"; the boss may be named without its story id
                int split = value.lastIndexOf('@');
                // relicValueMatches returns false for a null expected value, so a trigger without
                // "boss" never matches; the phase after the last "@" must equal "phase" exactly.
                return relicValueMatches(trigger.getDataString("boss"), value.substring(0, split))
                    && value.substring(split + 1).equals(trigger.getDataString("phase"));
            }
            case "recipe_unlock":
                expected = trigger.getDataString("recipe");
                break;
            case "variable", "counter": {
                // Value format: "name=value"; variable matches when it equals "value", counter when
                // it reaches "threshold"
                int split = value.indexOf('=');
                // The name being watched is stored under a data key equal to the type itself, and
                // the value splits at the first "=". A counter trigger with counter "kills" and
                // threshold "5" matches "kills=7"; a variable trigger with variable "door" and
                // value "open" needs "door=open".
                String wanted = trigger.getDataString(trigger.getType().equals("variable") ? "value" : "threshold");
                return wanted != null && value.substring(0, split).equals(trigger.getDataString(trigger.getType()))
                    && (trigger.getType().equals("variable") ? value.substring(split + 1).equals(wanted)
                        : Integer.parseInt(value.substring(split + 1)) >= Integer.parseInt(wanted));
            }
            case "custom_event":
                // Value format: "event:data"; without "data" the event matches whatever its data
                expected = trigger.getDataString("event");
                if (expected != null) {
                    String data = trigger.getDataString("data");
                    // With event "ritual", the value "ritual:done" matches when data is absent or
                    // is "done"; "ritual2:x" does not match, because the colon right after the
                    // event name is required.
                    return data == null ? value.startsWith(expected + ":") : value.equals(expected + ":" + data);
                }
                break;
            case "discovery_hint":
                expected = trigger.getDataString("hint");
                break;
            case "death_consequence":
                expected = trigger.getDataString("consequence");
                break;
            case "entity_nearby": {
                // Value format: "entity_type:distance"; "radius" (or "distance") defaults to 32, the search range
                int split = value.lastIndexOf(':');
                // The entity and the distance split at the last colon, so namespaced types keep
                // theirs: "minecraft:zombie:12.5" is entity "minecraft:zombie" at 12.5, which
                // passes the default radius of 32.
                String radius = trigger.getDataString("radius") != null ? trigger.getDataString("radius") : trigger.getDataString("distance");
                return value.substring(0, split).equals(trigger.getDataString("entity"))
                    && Double.parseDouble(value.substring(split + 1)) <= (radius != null ? Double.parseDouble(radius) : 32.0);
            }
            case "health_threshold": {
                // Value is the health percentage; fires when it is at or below "threshold" (or "health")
                String threshold = trigger.getDataString("threshold") != null ? trigger.getDataString("threshold") : trigger.getDataString("health");
                // With neither key present this returns false; threshold "30" matches value "25.5"
                // but not "40".
                return threshold != null && Float.parseFloat(value) <= Float.parseFloat(threshold);
            }
            case "inventory_check": {
                // Value format: "item_id:count"
                int split = value.lastIndexOf(':');
                int requiredCount = trigger.getData().has("count") ? trigger.getData().get("count").getAsInt() : 1;
                // Same as the kill counts, but split at the last colon: "minecraft:iron_ingot:8"
                // gives "minecraft:iron_ingot" and 8.
                return value.substring(0, split).equals(trigger.getDataString("item"))
                    && Integer.parseInt(value.substring(split + 1)) >= requiredCount;
            }
            case "health_below":
                // Value is the health level, trigger fires when current health <= threshold
                if (trigger.getData().has("threshold")) {
                    // Unlike health_threshold, a missing threshold here breaks to the final
                    // comparison and fails.
                    float threshold = trigger.getData().get("threshold").getAsFloat();
                    float currentHealth = Float.parseFloat(value);
                    return currentHealth <= threshold;
                }
                break;
            case "health_above":
                // Value is the health level, trigger fires when current health >= threshold
                if (trigger.getData().has("threshold")) {
                    float threshold = trigger.getData().get("threshold").getAsFloat();
                    float currentHealth = Float.parseFloat(value);
                    return currentHealth >= threshold;
                }
                break;
            case "low_health":
                // Value is the health percentage (fires when <= 25%)
                int healthPercent = Integer.parseInt(value);
                // The bound is fixed at 25 and not read from data; the value must be an integer
                // string.
                return healthPercent <= 25;
            case "has_effect":
            case "potion_effect":
                expected = trigger.getDataString("effect");
                break;
            case "night_time":
            case "night_only":
                // These types match whatever the value, so the trigger type alone decides.
                return true;
            case "day_time":
            case "day_only":
                return true;
            case "day_number":
            case "day_count":
                // Check if current day >= required day
                if (trigger.getData().has("day")) {
                    // Days are compared as longs; a trigger without "day" returns true below.
                    long requiredDay = trigger.getData().get("day").getAsLong();
                    long currentDay = Long.parseLong(value);
                    return currentDay >= requiredDay;
                }
                return true;
            case "depth":
                // Value is the player's Y coordinate
                if (trigger.getData().has("y")) {
                    // depth needs the exact Y, while depth_below and altitude_above use inclusive
                    // bounds. Without "y", depth matches anything, but the two bounded types break
                    // and fail.
                    int targetY = trigger.getData().get("y").getAsInt();
                    int currentY = Integer.parseInt(value);
                    return currentY == targetY; // Exact match
                }
                return true;
            case "depth_below":
                // Value is the player's Y coordinate
                if (trigger.getData().has("y")) {
                    int threshold = trigger.getData().get("y").getAsInt();
                    int currentY = Integer.parseInt(value);
                    return currentY <= threshold;
                }
                break;
            case "altitude_above", "height_above":
                // Value is the player's Y coordinate
                if (trigger.getData().has("y")) {
                    int threshold = trigger.getData().get("y").getAsInt();
                    int currentY = Integer.parseInt(value);
                    return currentY >= threshold;
                }
                break;
            // These three match any value; the Y limits in their comments are not checked here.
            case "deep_underground":
                // Y <= -32 (deep underground)
                return true;
            case "deepslate_level":
                // Y <= -54 (deepslate level)
                return true;
            case "high_altitude":
                // Y >= 120
                return true;
            default:
                // Any type without a case here never matches.
                return false;
        }

        // Default: exact match
        return expected != null && expected.equals(value);
    }

    /**
     * Check if a relic trigger value matches the expected value, handling namespace variations.
     * Matches if:
     * 1. Exact match (expected == actual)
     * 2. Both contain ':' and namespace-free strings match
     */
    private static boolean relicValueMatches(String expected, String actual) {
        if (expected == null || actual == null) {
            // Treating a null on either side as a non-match lets callers pass data lookups
            // straight in.
            return false;
        }

        // Exact match
        if (expected.equals(actual)) {
            return true;
        }

        // Wildcard match
        if (expected.contains("*")) {
            // The wildcard pattern must cover the whole actual value; once a "*" is present, the
            // namespace rules below are never tried.
            String pattern = expected.replace("*", ".*");
            return actual.matches(pattern);
        }

        // Namespace-free match: if both contain ':', compare after the last ':'
        // Example: "modpack_a:sleeping_relic" should match "modpack_b:sleeping_relic"
        int expectedSplit = expected.lastIndexOf(':');
        int actualSplit = actual.lastIndexOf(':');

        // Only the parts after each last colon are compared, so "a:b:relic" matches "c:relic".
        if (expectedSplit > -1 && actualSplit > -1) {
            String expectedAfterColon = expected.substring(expectedSplit + 1);
            String actualAfterColon = actual.substring(actualSplit + 1);

            return expectedAfterColon.equals(actualAfterColon);
        }

        // Mixed scenario: one has colon, other doesn't
        // Try to match after the colon
        if (actualSplit > -1) {
            // Only the actual side may carry a namespace here: expected "sleeping_relic" matches
            // actual "mod:sleeping_relic", but expected "mod:sleeping_relic" against actual
            // "sleeping_relic" reaches the final false.
            String actualAfterColon = actual.substring(actualSplit + 1);
            return expected.equals(actualAfterColon);
        }

        return false;
    }
}
