/*
 * Checks a Story for structural and content problems and collects errors, warnings and info
 * messages into one ValidationResult. validate runs four passes in a fixed order: story-level
 * properties, per-node checks (actions, choices, triggers, requirements), a breadth-first
 * reachability walk from the start node, and a depth-first cycle search over choice links. Each
 * pass only appends messages and none stops the others, so one story can yield many findings at
 * once. Type names for actions, triggers and nodes are matched against fixed sets, where an
 * unknown name is a warning, while missing data fields for some known types are errors.
 */
package dev.obvora.starscript.story.validation;

import com.google.gson.JsonObject;

import dev.obvora.starscript.story.Story;
import dev.obvora.starscript.story.StoryAction;
import dev.obvora.starscript.story.StoryChoice;
import dev.obvora.starscript.story.StoryNode;
import dev.obvora.starscript.story.StoryTrigger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Validates story content and structure
 */
public class StoryValidator {

    /**
     * Action types accepted without a warning by validateAction; only some of them have field
     * checks in its switch. Set.of builds an immutable set and throws at class initialisation if
     * an element is listed twice, so adding a duplicate name here breaks loading of the class.
     */
    private static final Set<String> VALID_ACTION_TYPES = Set.of(
        "give_item", "set_flag", "remove_flag", "run_command", "teleport",
        "send_message", "scene_transition", "scene_overlay", "scene", "screenshake",
        "set_var", "increment_var", "remove_var", "jump", "call", "return",
        "spawn_boss", "unlock_recipe", "lock_arena", "unlock_arena", "enable_death_handler",
        "disable_death_handler", "death_retry", "set_relic_state", "give_relic", "set_relic_alignment",
        "relic_activate", "bind_item", "unbind_item", "unlock_lore", "if", "conditional", "play_sound",
        "spawn_particle", "give_xp", "add_effect", "show_title", "grant_advancement", "revoke_advancement"
    );

    /**
     * Trigger types accepted without a warning by validateTrigger; only nine of these names have
     * data field checks in its switch, and the rest pass with any data.
     */
    private static final Set<String> VALID_TRIGGER_TYPES = Set.of(
        "item_used", "item_pickup", "item_obtain", "block_interact", "block_break", "block_place",
        "dimension_enter", "kill_entity", "advancement", "boss_kill", "player_level", "village_trade",
        "crafting", "timed", "proximity", "weather_change", "time_change", "region_enter",
        "biome_discover", "structure_enter", "relic_obtain", "relic_use", "relic_used",
        "relic_in_inventory", "relic_equipped", "relic_channel_complete", "relic_near_structure",
        "relic_activate", "reveal_lore", "health_below", "health_above", "low_health", "has_effect",
        "potion_effect", "night_time", "night_only", "day_time", "day_only", "day_number", "day_count",
        "depth", "depth_below", "altitude_above", "height_above", "deep_underground",
        "deepslate_level", "high_altitude", "entity_kill", "mob_kill", "entity_nearby", "health_threshold",
        "inventory_check", "lore_discover", "relic_state_change", "relic_alignment_change", "relic_synergy",
        "custom_event", "discovery_hint", "death_consequence", "boss_phase", "recipe_unlock", "variable", "counter"
    );

    /**
     * Node types accepted without a warning; "ending" also exempts a node from the dead-end
     * warning in validateNode.
     */
    private static final Set<String> VALID_NODE_TYPES = Set.of(
        "journal", "dialogue", "discovery", "ending", "cinematic", "choice"
    );

    /**
     * Validate a story
     * @param story Story to validate
     * @return Validation result
     */
    public static ValidationResult validate(Story story) {
        // A single result object is threaded through every pass, so messages accumulate in pass
        // order.
        ValidationResult result = new ValidationResult();

        // Every later pass dereferences the story, so a null story returns at once with just this
        // error.
        if (story == null) {
            result.addError("Story is null");
            return result;
        }

        // Validate basic properties
        validateBasicProperties(story, result);

        // Validate all nodes
        validateNodes(story, result);

        // Check for reachability
        validateReachability(story, result);

        // Check for circular references
        validateCircularReferences(story, result);

        // The success message is added only if isValid still holds after all four passes have
        // appended their messages.
        if (result.isValid()) {
            result.addInfo("Story '" + story.getId() + "' is valid");
        }

        return result;
    }

    /**
     * Validate basic story properties
     */
    private static void validateBasicProperties(Story story, ValidationResult result) {
        // String.matches must match the whole ID, so only lowercase letters, digits, underscores
        // and colons pass; for example "My_Story" fails on its capitals and gets a warning, not an
        // error.
        if (story.getId() == null || story.getId().isEmpty()) {
            result.addError("Story ID is missing");
        } else if (!story.getId().matches("[a-z0-9_:]+")) {
            result.addWarning("Story ID '" + story.getId() + "' contains non-standard characters");
        }

        if (story.getName() == null || story.getName().isEmpty()) {
            result.addWarning("Story name is missing");
        }

        // Both a blank start node name and a name that getNode cannot resolve are errors, since
        // play has nowhere to begin.
        if (story.getStartNode() == null || story.getStartNode().isEmpty()) {
            result.addError("Story start node is not defined");
        } else if (story.getNode(story.getStartNode()) == null) {
            result.addError("Start node '" + story.getStartNode() + "' does not exist", "Story");
        }

        // An empty node map is an error; otherwise the node count is recorded as info.
        if (story.getNodes().isEmpty()) {
            result.addError("Story has no nodes");
        } else {
            result.addInfo("Story has " + story.getNodes().size() + " nodes");
        }
    }

    /**
     * Validate all story nodes
     */
    private static void validateNodes(Story story, ValidationResult result) {
        // Messages follow the iteration order of the node map's values, so their order depends on
        // the map the story uses.
        for (StoryNode node : story.getNodes().values()) {
            validateNode(node, story, result);
        }
    }

    /**
     * Validate a single node
     */
    private static void validateNode(StoryNode node, Story story, ValidationResult result) {
        // Context prefixes every node message, for example "Node 'intro'".
        String nodeId = node.getId();
        String context = "Node '" + nodeId + "'";

        // Validate ID
        if (nodeId == null || nodeId.isEmpty()) {
            // Without an ID no useful context exists, so this node's remaining checks are skipped.
            result.addError("Node has no ID");
            return;
        }

        // Validate type
        if (node.getType() == null || node.getType().isEmpty()) {
            // A missing type is an error, while an unrecognised one is only a warning.
            result.addError("has no type", context);
        } else if (!VALID_NODE_TYPES.contains(node.getType())) {
            result.addWarning("has unknown type '" + node.getType() + "'", context);
        }

        // Validate text
        if (node.getText() == null || node.getText().isEmpty()) {
            result.addWarning("has no text", context);
        }

        // Validate actions
        if (node.getOnStart() != null) {
            // The list index goes into the context, giving messages such as "Node 'intro'
            // on_start[2]" to locate the faulty action.
            for (int i = 0; i < node.getOnStart().size(); i++) {
                StoryAction action = node.getOnStart().get(i);
                validateAction(action, "on_start[" + i + "]", context, result);
            }
        }

        if (node.getOnComplete() != null) {
            for (int i = 0; i < node.getOnComplete().size(); i++) {
                StoryAction action = node.getOnComplete().get(i);
                validateAction(action, "on_complete[" + i + "]", context, result);
            }
        }

        // Validate choices
        if (node.getChoices() != null && !node.getChoices().isEmpty()) {
            // validateChoice builds its own context from the node ID and the choice index.
            for (int i = 0; i < node.getChoices().size(); i++) {
                StoryChoice choice = node.getChoices().get(i);
                validateChoice(choice, i, nodeId, story, result);
            }
        }

        // Validate triggers
        if (node.getTriggers() != null && !node.getTriggers().isEmpty()) {
            // Triggers are checked only when present; the dead-end check below runs only when
            // there are no triggers.
            for (int i = 0; i < node.getTriggers().size(); i++) {
                StoryTrigger trigger = node.getTriggers().get(i);
                validateTrigger(trigger, i, context, result);
            }
        } else if (node.getChoices() == null || node.getChoices().isEmpty()) {
            // A node with neither triggers nor choices is warned as a dead end unless its type is
            // exactly "ending"; jump or call actions in on_start or on_complete do not count as
            // exits here. The literal comes first so a null type compares without an exception.
            if (!"ending".equals(node.getType())) {
                result.addWarning("has no choices or triggers (dead end)", context);
            }
        }

        // Validate requirements
        if (node.getRequires() != null) {
            // Each requirement string is checked on its own, with the node context for messages.
            for (String requirement : node.getRequires()) {
                validateRequirement(requirement, context, result);
            }
        }
    }

    /**
     * Validate a story action
     */
    private static void validateAction(StoryAction action, String actionContext, String nodeContext, ValidationResult result) {
        String type = action.getType();
        String fullContext = nodeContext + " " + actionContext;

        // Without a type no field rules apply, so the action is reported and left.
        if (type == null || type.isEmpty()) {
            result.addError("has no type", fullContext);
            return;
        }

        // An unknown type is only a warning; the switch below then matches no case, so no field
        // checks run for it.
        if (!VALID_ACTION_TYPES.contains(type)) {
            result.addWarning("Unknown action type '" + type + "'", fullContext);
        }

        // Validate action data
        JsonObject data = action.getData();

        // Each case checks required keys in the action's JSON data. Several accept the type name
        // itself as an alternative key, so give_item passes with either {"item": ...} or
        // {"give_item": ...}. Types with no case here get no field checks.
        switch (type) {
            case "give_item":
                if (!data.has("item") && !data.has("give_item")) {
                    result.addError("give_item action missing 'item' field", fullContext);
                }
                break;

            case "set_flag":
            case "remove_flag":
                // For set_flag, data such as {"set_flag": "door_open"} passes because
                // data.has(type) looks up the key "set_flag".
                if (!data.has("flag") && !data.has(type)) {
                    result.addError(type + " action missing 'flag' field", fullContext);
                }
                break;

            case "set_var":
                if (!data.has("name") && !data.has("var")) {
                    result.addError("set_var action missing 'name' or 'var' field", fullContext);
                }
                // Any one of the four value keys satisfies this check, so typed values need no
                // plain "value" key.
                if (!data.has("value") && !data.has("int_value") && !data.has("bool_value") && !data.has("string_value")) {
                    result.addError("set_var action missing 'value' field", fullContext);
                }
                break;

            case "increment_var":
                if (!data.has("name") && !data.has("var")) {
                    result.addError("increment_var action missing 'name' or 'var' field", fullContext);
                }
                break;

            case "run_command":
                if (!data.has("command") && !data.has("run_command")) {
                    result.addError("run_command action missing 'command' field", fullContext);
                }
                break;

            case "teleport":
                // All three coordinates are needed together; data with x and y but no z and no
                // location is an error.
                boolean hasCoords = data.has("x") && data.has("y") && data.has("z");
                boolean hasLocation = data.has("location");
                if (!hasCoords && !hasLocation) {
                    result.addError("teleport action missing coordinates (x,y,z) or location", fullContext);
                }
                break;

            case "jump":
            case "call":
                // The keys accepted here, "node" or the type name, are the same ones
                // addNodesFromActions reads, so both places must change together to keep
                // reachability in line with validation.
                if (!data.has("node") && !data.has(type)) {
                    result.addError(type + " action missing 'node' field", fullContext);
                }
                break;

            case "grant_advancement":
            case "revoke_advancement":
                if (!data.has("advancement")) {
                    result.addError(type + " action missing 'advancement' field", fullContext);
                }
                break;

            case "if":
            case "conditional":
                // Both "if" and "conditional" report under the "conditional" wording in their
                // messages.
                if (!data.has("condition")) {
                    result.addError("conditional action missing 'condition' field", fullContext);
                }
                if (!data.has("then") && !data.has("actions")) {
                    result.addError("conditional action missing 'then' or 'actions' field", fullContext);
                }
                break;
        }
    }

    /**
     * Validate a choice
     */
    private static void validateChoice(StoryChoice choice, int index, String nodeId, Story story, ValidationResult result) {
        // Context reads like "Node 'intro' choice[0]".
        String context = "Node '" + nodeId + "' choice[" + index + "]";

        // Validate text
        if (choice.getText() == null || choice.getText().isEmpty()) {
            result.addWarning("has no text", context);
        }

        // Validate next node
        if (choice.getNext() == null || choice.getNext().isEmpty()) {
            // A blank target is only a warning, but a target naming a node the story does not have
            // is an error.
            result.addWarning("has no 'next' node (dead end)", context);
        } else if (story.getNode(choice.getNext()) == null) {
            result.addError("references non-existent node '" + choice.getNext() + "'", context);
        }
    }

    /**
     * Validate a trigger
     */
    private static void validateTrigger(StoryTrigger trigger, int index, String nodeContext, ValidationResult result) {
        // The trigger index is appended to the node context, for example "Node 'intro'
        // trigger[1]".
        String context = nodeContext + " trigger[" + index + "]";
        String type = trigger.getType();

        if (type == null || type.isEmpty()) {
            result.addError("has no type", context);
            return;
        }

        if (!VALID_TRIGGER_TYPES.contains(type)) {
            result.addWarning("Unknown trigger type '" + type + "'", context);
        }

        JsonObject data = trigger.getData();

        // Validate trigger data based on type
        switch (type) {
            case "item_used":
                if (!data.has("item")) {
                    result.addError("item_used trigger missing 'item' field", context);
                }
                break;
            case "block_interact":
                if (!data.has("block")) {
                    result.addError("block_interact trigger missing 'block' field", context);
                }
                break;
            case "kill_entity":
            case "boss_kill":
                // kill_entity needs "entity"; boss_kill accepts either "entity" or "boss".
                if (!data.has("entity") && !("boss_kill".equals(type) && data.has("boss"))) {
                    result.addError(type + " trigger missing 'entity' field", context);
                }
                break;
            case "biome_discover":
                if (!data.has("biome")) {
                    result.addError("biome_discover trigger missing 'biome' field", context);
                }
                break;
            case "structure_enter":
                if (!data.has("structure")) {
                    result.addError("structure_enter trigger missing 'structure' field", context);
                }
                break;
            case "player_level":
                // Either key counts, so a trigger with only "min_level" passes.
                if (!data.has("level") && !data.has("min_level")) {
                    result.addError("player_level trigger missing 'level' or 'min_level' field", context);
                }
                break;
            case "entity_nearby":
                if (!data.has("entity")) {
                    result.addError("entity_nearby trigger missing 'entity' field", context);
                }
                // A missing radius is a warning only, as the message states a default applies.
                if (!data.has("radius") && !data.has("distance")) {
                    result.addWarning("entity_nearby trigger missing 'radius' field (using default)", context);
                }
                break;
            case "health_threshold":
                if (!data.has("health") && !data.has("threshold")) {
                    result.addError("health_threshold trigger missing 'health' or 'threshold' field", context);
                }
                break;
        }
    }

    /**
     * Validate a flag requirement
     */
    private static void validateRequirement(String requirement, String context, ValidationResult result) {
        // Blank requirements are warned and skip the format checks below.
        if (requirement == null || requirement.isEmpty()) {
            result.addWarning("Empty requirement", context);
            return;
        }

        // Check for variable comparisons
        if (requirement.startsWith("var:")) {
            // substring(4) strips the "var:" prefix; "var:gold>=5" leaves "gold>=5", which
            // contains '>' and passes, while "var:gold" has no operator and is warned. The
            // operator can sit anywhere, so "var:=" also passes.
            String varCheck = requirement.substring(4);
            if (!varCheck.contains("=") && !varCheck.contains(">") && !varCheck.contains("<")) {
                result.addWarning("Variable requirement '" + requirement + "' has no operator", context);
            }
        }

        // Check for special requirements
        if (requirement.startsWith("completed:") || requirement.startsWith("has_flag:") || requirement.startsWith("not:")) {
            // These are valid special formats
        } else if (!requirement.trim().isEmpty()) {
            // Assume it's a flag name
            // No validation needed
        } else {
            // Empty strings already returned above, so only whitespace-only requirements such as "
            // " reach this warning; every other string, prefixed or not, yields no message.
            result.addWarning("Empty flag requirement", context);
        }
    }

    /**
     * Validate reachability of all nodes from start
     */
    private static void validateReachability(Story story, ValidationResult result) {
        // Reachability follows choice and weighted outcome targets, trigger targets and jump/call
        // actions of nodes and choices.
        Set<String> reachable = findReachableNodes(story);

        // The start node is excluded by name. If the start node is null the reachable set is empty
        // and every node in the story gets this warning.
        for (String nodeId : story.getNodes().keySet()) {
            if (!reachable.contains(nodeId) && !nodeId.equals(story.getStartNode())) {
                result.addWarning("Node '" + nodeId + "' is unreachable from start node");
            }
        }
    }

    /**
     * Find all nodes reachable from start node
     */
    private static Set<String> findReachableNodes(Story story) {
        // Breadth-first search; an ID joins reachable when it is queued, not when it is visited,
        // so each ID is queued at most once and cycles cannot loop forever.
        Set<String> reachable = new HashSet<>();
        Queue<String> toVisit = new LinkedList<>();

        String startNode = story.getStartNode();
        // A null start node leaves the queue empty and the method returns an empty set.
        if (startNode != null) {
            toVisit.add(startNode);
            reachable.add(startNode);
        }

        while (!toVisit.isEmpty()) {
            String currentId = toVisit.poll();
            StoryNode current = story.getNode(currentId);

            // IDs that do not resolve to a node stay in the reachable set but add no further
            // edges.
            if (current == null) continue;

            // Check choices
            if (current.getChoices() != null) {
                for (StoryChoice choice : current.getChoices()) {
                    String next = choice.getNext();
                    if (next != null && !reachable.contains(next)) {
                        reachable.add(next);
                        toVisit.add(next);
                    }
                    // Jump and call actions attached to a choice also make their targets
                    // reachable.
                    addNodesFromActions(choice.getActions(), reachable, toVisit);
                    for (StoryChoice.WeightedOutcome outcome : choice.getWeightedOutcomes()) {
                        // Set.add returns false for an ID already present, folding the check and
                        // the insert into one call.
                        if (outcome.getNext() != null && reachable.add(outcome.getNext())) {
                            toVisit.add(outcome.getNext());
                        }
                    }
                }
            }

            // Check trigger targets
            if (current.getTriggers() != null) {
                for (StoryTrigger trigger : current.getTriggers()) {
                    String next = trigger.getNext();
                    if (next != null && !reachable.contains(next)) {
                        reachable.add(next);
                        toVisit.add(next);
                    }
                }
            }

            // Check jump/call actions
            if (current.getOnStart() != null) {
                // Jump and call actions in a node's own on_start and on_complete lists count as
                // edges too.
                addNodesFromActions(current.getOnStart(), reachable, toVisit);
            }
            if (current.getOnComplete() != null) {
                addNodesFromActions(current.getOnComplete(), reachable, toVisit);
            }
        }

        return reachable;
    }

    /**
     * Extract node references from actions
     */
    private static void addNodesFromActions(List<StoryAction> actions, Set<String> reachable, Queue<String> toVisit) {
        // Only jump and call actions name a node; every other action type is ignored.
        for (StoryAction action : actions) {
            if ("jump".equals(action.getType()) || "call".equals(action.getType())) {
                JsonObject data = action.getData();
                String nodeId = null;

                // "node" wins if both keys are present; the value is read as a JSON string.
                if (data.has("node")) {
                    nodeId = data.get("node").getAsString();
                } else if (data.has(action.getType())) {
                    nodeId = data.get(action.getType()).getAsString();
                }

                // Marking before queuing keeps the same invariant as findReachableNodes, so each
                // ID is enqueued once.
                if (nodeId != null && !reachable.contains(nodeId)) {
                    reachable.add(nodeId);
                    toVisit.add(nodeId);
                }
            }
        }
    }

    /**
     * Check for circular references
     */
    private static void validateCircularReferences(Story story, ValidationResult result) {
        // visited is shared across all outer iterations, so each node is explored at most once
        // overall; recursionStack holds only the current depth-first path.
        Set<String> visited = new HashSet<>();
        Set<String> recursionStack = new HashSet<>();

        for (String nodeId : story.getNodes().keySet()) {
            // The warning names the outer loop's node, which may only lead into a cycle. With
            // A→B→C→B and A iterated first, the cycle is found from A and reported for A; B and C
            // are then already visited and report nothing. Only choice "next" links are followed,
            // not triggers, weighted outcomes or actions.
            if (hasCircularReference(story, nodeId, visited, recursionStack)) {
                result.addWarning("Potential circular reference detected involving node '" + nodeId + "'");
            }
        }
    }

    /**
     * Check for circular reference from a node
     */
    private static boolean hasCircularReference(Story story, String nodeId, Set<String> visited, Set<String> recursionStack) {
        // A node already on the current path means a choice link led back to it, which closes a
        // cycle.
        if (recursionStack.contains(nodeId)) {
            return true; // Cycle detected
        }

        // A fully explored node has already given its answer; returning false here keeps the
        // search linear in the number of choice links.
        if (visited.contains(nodeId)) {
            return false; // Already checked
        }

        // visited marks a node for good, while the stack entry is removed again once its branch is
        // done.
        visited.add(nodeId);
        recursionStack.add(nodeId);

        StoryNode node = story.getNode(nodeId);
        if (node != null && node.getChoices() != null) {
            for (StoryChoice choice : node.getChoices()) {
                String next = choice.getNext();
                if (next != null && hasCircularReference(story, next, visited, recursionStack)) {
                    // Each frame pops only itself before returning true; its callers pop their own
                    // entries as the recursion unwinds, so the stack is empty again for the next
                    // outer iteration.
                    recursionStack.remove(nodeId);
                    return true;
                }
            }
        }

        // Every choice from this node led nowhere back onto the path, so the node leaves the stack
        // and no cycle passes through it.
        recursionStack.remove(nodeId);
        return false;
    }
}
