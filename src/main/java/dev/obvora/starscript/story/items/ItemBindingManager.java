/*
 * Keeps a static registry of story item bindings, filled from story JSON by registerBinding, and
 * also marks single item stacks as bound by writing custom data, glint and lore components onto
 * them. canUseItem is the gate that ties the two together. A marked stack is checked against the
 * nodes stored on it and the player's current node in that story. An unmarked stack falls back to
 * every registered binding for its item id, each of which must pass its node and flag checks.
 * unbindItem strips the three components that markItemAsBound set.
 */
package dev.obvora.starscript.story.items;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.story.StoryState;
import dev.obvora.starscript.story.StoryStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Manages story-bound items that can only be used in specific story contexts
 */
public class ItemBindingManager {
    /**
     * Keyed as storyId + ":" + itemId, so one item can carry a separate binding in each story, and
     * registering the same pair again replaces the earlier config.
     */
    private static final Map<String, BindingConfig> ITEM_BINDINGS = new HashMap<>();
    
    // NBT keys for story item data
    private static final String NBT_KEY = "starscript_binding";
    /**
     * Key inside the custom data compound; its mere presence is what isBound tests.
     */
    private static final String NBT_STORY_ID = "story_id";
    /**
     * Nested compound whose keys are "0", "1", ... and whose values are node ids.
     */
    private static final String NBT_ALLOWED_NODES = "allowed_nodes";
    
    /**
     * Configuration for item bindings
     */
    public static class BindingConfig {
        private final String itemId;
        private final String storyId;
        private final Set<String> allowedNodes;
        private final Set<String> requiredFlags;
        private final String disabledMessage;
        private final boolean showGlint;
        
        public BindingConfig(String itemId, String storyId, Set<String> allowedNodes,
                            Set<String> requiredFlags, String disabledMessage, boolean showGlint) {
            this.itemId = itemId;
            this.storyId = storyId;
            // Null sets become empty sets, and an empty set means no restriction in
            // isAllowedInNode and hasRequiredFlags.
            this.allowedNodes = allowedNodes != null ? allowedNodes : new HashSet<>();
            this.requiredFlags = requiredFlags != null ? requiredFlags : new HashSet<>();
            this.disabledMessage = disabledMessage != null ? disabledMessage : "§cThis item cannot be used yet.";
            this.showGlint = showGlint;
        }
        
        public String getItemId() { return itemId; }
        public String getStoryId() { return storyId; }
        public Set<String> getAllowedNodes() { return allowedNodes; }
        public Set<String> getRequiredFlags() { return requiredFlags; }
        public String getDisabledMessage() { return disabledMessage; }
        public boolean shouldShowGlint() { return showGlint; }
        
        /**
         * Check if item can be used in given node
         */
        public boolean isAllowedInNode(String nodeId) {
            // An empty set allows every node; with allowedNodes {"intro"}, node "cave" gives false
            // and "intro" gives true.
            return allowedNodes.isEmpty() || allowedNodes.contains(nodeId);
        }
        
        /**
         * Check if required flags are met
         */
        public boolean hasRequiredFlags(Set<String> playerFlags) {
            // All flags must be present: required {"a","b"} against player flags {"a"} gives
            // false.
            return requiredFlags.isEmpty() || playerFlags.containsAll(requiredFlags);
        }
    }
    
    /**
     * Register item binding from story data
     */
    public static void registerBinding(String storyId, JsonObject bindingData) {
        try {
            // A missing "item" field makes get return null and this line throw; the catch below
            // logs it, and nothing is registered.
            String itemId = bindingData.get("item").getAsString();
            
            Set<String> allowedNodes = new HashSet<>();
            if (bindingData.has("allowed_nodes")) {
                JsonArray nodesArray = bindingData.getAsJsonArray("allowed_nodes");
                for (int i = 0; i < nodesArray.size(); i++) {
                    allowedNodes.add(nodesArray.get(i).getAsString());
                }
            }
            
            Set<String> requiredFlags = new HashSet<>();
            if (bindingData.has("required_flags")) {
                JsonArray flagsArray = bindingData.getAsJsonArray("required_flags");
                for (int i = 0; i < flagsArray.size(); i++) {
                    requiredFlags.add(flagsArray.get(i).getAsString());
                }
            }
            
            String disabledMessage = bindingData.has("disabled_message") ?
                bindingData.get("disabled_message").getAsString() : null;
            
            // Glint defaults to on when the field is absent.
            boolean showGlint = bindingData.has("show_glint") ?
                bindingData.get("show_glint").getAsBoolean() : true;
            
            BindingConfig config = new BindingConfig(itemId, storyId, allowedNodes,
                requiredFlags, disabledMessage, showGlint);
            
            // Only after every field parsed does the config enter the registry, so a parse failure
            // leaves no partial entry.
            ITEM_BINDINGS.put(storyId + ":" + itemId, config);
            
            StarscriptConfig.info("ItemBinding", "Registered binding for " + itemId + " in story " + storyId);
            
        } catch (Exception e) {
            StarscriptConfig.error("ItemBinding", "Failed to register item binding", e);
        }
    }
    
    /**
     * Bind an item to the player (make it story-specific)
     */
    public static void bindItem(class_3222 player, JsonObject data) {
        try {
            String itemId = data.get("item").getAsString();
            // Falls back to "unknown", which is then written onto the stack as its story id.
            String storyId = data.has("story_id") ? data.get("story_id").getAsString() : "unknown";
            
            Set<String> allowedNodes = new HashSet<>();
            if (data.has("allowed_nodes")) {
                JsonArray nodesArray = data.getAsJsonArray("allowed_nodes");
                for (int i = 0; i < nodesArray.size(); i++) {
                    allowedNodes.add(nodesArray.get(i).getAsString());
                }
            }
            
            // Find item in player's inventory
            class_2960 id = class_2960.method_12829(itemId);
            if (id == null) {
                StarscriptConfig.warn("ItemBinding", "Invalid item ID: " + itemId);
                return;
            }
            // getEntry, as get gives air for an id no item is registered under, which an empty slot
            // would match; an unknown item is then found in no slot.
            class_1792 item = class_7923.field_41178.method_10223(id).map(class_6880::comp_349).orElse(null);
            boolean found = false;
            
            // Scans every inventory slot in index order and stops at the first stack whose item
            // matches.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_7909() == item) {
                    // Mark item as bound
                    markItemAsBound(stack, storyId, allowedNodes);
                    found = true;
                    
                    player.method_7353(class_2561.method_43470(
                        "§6" + stack.method_7964().getString() + " §6has been bound to your story."),
                        false
                    );
                    break;
                }
            }
            
            if (!found) {
                StarscriptConfig.warn("ItemBinding", "Item not found in inventory: " + itemId);
            }
            
        } catch (Exception e) {
            StarscriptConfig.error("ItemBinding", "Failed to bind item", e);
        }
    }
    
    /**
     * Mark an ItemStack as story-bound
     */
    private static void markItemAsBound(class_1799 stack, String storyId, Set<String> allowedNodes) {
        // Use NBT to store binding data
        class_2487 nbt = new class_2487();
        // Writing the story id is what makes isBound return true for this stack.
        nbt.method_10582(NBT_STORY_ID, storyId);
        
        class_2487 nodesNbt = new class_2487();
        int index = 0;
        for (String node : allowedNodes) {
            // Nodes are written in the set's iteration order; the order carries no meaning, since
            // getAllowedNodes reads them back into a set.
            nodesNbt.method_10582(String.valueOf(index++), node);
        }
        nbt.method_10566(NBT_ALLOWED_NODES, nodesNbt);
        
        // Setting the component replaces any custom data the stack already carried.
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        
        // Add enchantment glint
        stack.method_57379(class_9334.field_49641, true);
        
        // Add lore text using the component API
        List<class_2561> loreTexts = new ArrayList<>();
        loreTexts.add(class_2561.method_43470("§5§oStory-Bound Item"));
        loreTexts.add(class_2561.method_43470("§7Can only be used during"));
        loreTexts.add(class_2561.method_43470("§7specific story moments."));
        
        class_9290 loreComponent = new class_9290(loreTexts);
        // Replaces the stack's existing lore with these three lines.
        stack.method_57379(class_9334.field_49632, loreComponent);
    }
    
    /**
     * Check if an item is bound to a story
     */
    public static boolean isBound(class_1799 stack) {
        // Empty stacks are never treated as bound.
        if (stack.method_7960()) {
            return false;
        }
        
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        if (customData == null) {
            return false;
        }
        
        class_2487 nbt = customData.method_57461();
        // Only the story_id key decides; custom data without it counts as unbound.
        return nbt.method_10545(NBT_STORY_ID);
    }
    
    /**
     * Get the story ID an item is bound to
     */
    public static String getBoundStoryId(class_1799 stack) {
        if (!isBound(stack)) {
            return null;
        }
        
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        class_2487 nbt = customData.method_57461();
        // An absent or non-string value yields null rather than throwing.
        return nbt.method_10558(NBT_STORY_ID).orElse(null);
    }
    
    /**
     * Get allowed nodes for a bound item
     */
    public static Set<String> getAllowedNodes(class_1799 stack) {
        if (!isBound(stack)) {
            return Collections.emptySet();
        }
        
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        class_2487 nbt = customData.method_57461();
        
        // A bound stack with no node compound has no node restriction.
        if (!nbt.method_10545(NBT_ALLOWED_NODES)) {
            return Collections.emptySet();
        }
        
        Set<String> nodes = new HashSet<>();
        // Every key's string value is collected; non-string entries are skipped.
        nbt.method_10562(NBT_ALLOWED_NODES).ifPresent(nodesNbt -> {
            for (String key : nodesNbt.method_10541()) {
                nodesNbt.method_10558(key).ifPresent(nodes::add);
            }
        });
        return nodes;
    }
    
    /**
     * Check if player can use an item in current context
     */
    public static boolean canUseItem(class_3222 player, class_1799 stack) {
        // Unmarked stacks are judged only by the registry, through checkGlobalBinding.
        if (!isBound(stack)) {
            // Check for global bindings
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            return checkGlobalBinding(player, itemId);
        }
        
        String storyId = getBoundStoryId(stack);
        if (storyId == null) {
            // Reached when story_id holds a non-string value; such a stack is left unrestricted.
            return true;
        }
        
        Set<String> allowedNodes = getAllowedNodes(stack);
        if (allowedNodes.isEmpty()) {
            return true; // No restrictions
        }
        
        // The current node is read from this player's state in the story stored on the stack.
        StoryState state = StoryStateManager.getState(player, storyId);
        String currentNode = state.getCurrentNode();
        
        boolean allowed = allowedNodes.contains(currentNode);
        
        if (!allowed) {
            // Sent with overlay set to true, so it shows above the hotbar; it uses this fixed
            // text, not a binding's disabled_message.
            player.method_7353(class_2561.method_43470("§cThis item cannot be used yet."), true);
            StarscriptConfig.debug("ItemBinding", "Blocked item use: not in allowed node");
        }
        
        return allowed;
    }
    
    /**
     * Check global item bindings
     */
    private static boolean checkGlobalBinding(class_3222 player, String itemId) {
        // Check if any story has bindings for this item
        for (Map.Entry<String, BindingConfig> entry : ITEM_BINDINGS.entrySet()) {
            // Every binding for this item, across all stories, must pass; the first failure sends
            // its message and blocks. If two stories bind the same item, failing either one blocks
            // use.
            BindingConfig config = entry.getValue();
            if (config.getItemId().equals(itemId)) {
                StoryState state = StoryStateManager.getState(player, config.getStoryId());
                String currentNode = state.getCurrentNode();
                
                // Node check runs before the flag check, so a player failing both sees the message
                // once.
                if (!config.isAllowedInNode(currentNode)) {
                    player.method_7353(class_2561.method_43470(config.getDisabledMessage()), true);
                    return false;
                }
                
                if (!config.hasRequiredFlags(state.getFlags())) {
                    player.method_7353(class_2561.method_43470(config.getDisabledMessage()), true);
                    return false;
                }
            }
        }
        
        // Items with no registered binding, or whose bindings all pass, are usable.
        return true;
    }
    
    /**
     * Remove story binding from an item (make it usable anywhere)
     */
    public static void unbindItem(class_1799 stack) {
        // Stacks without story_id keep their components untouched.
        if (!isBound(stack)) {
            return;
        }
        
        // The whole custom data component is removed, along with the glint override and the lore.
        stack.method_57381(class_9334.field_49628);
        stack.method_57381(class_9334.field_49641);
        stack.method_57381(class_9334.field_49632);
        
        StarscriptConfig.debug("ItemBinding", "Unbound item");
    }
    
    /**
     * Clear all registered bindings
     */
    public static void clear() {
        // Only the registry is emptied; stacks already marked keep their binding, since canUseItem
        // reads it from the stack.
        ITEM_BINDINGS.clear();
    }
    
    /**
     * Get all registered bindings
     */
    public static Map<String, BindingConfig> getAllBindings() {
        // The map is a copy, but the BindingConfig objects and their sets are the same instances
        // as in the registry.
        return new HashMap<>(ITEM_BINDINGS);
    }
}
