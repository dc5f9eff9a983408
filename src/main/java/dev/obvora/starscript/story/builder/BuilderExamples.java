/*
 * Builds sample stories with the fluent StoryBuilder, StoryNodeBuilder, StoryChoiceBuilder,
 * StoryActionBuilder and StoryTriggerBuilder, and shows how to rebuild an existing Story with one
 * extra node. Each example sets id, name, description and start node on a fresh StoryBuilder, adds
 * nodes, then calls build() once. Nodes refer to each other only by id string: a choice's setNext
 * or a trigger's last argument names the node to go to, e.g. the "Hello!" choice names "friendly",
 * which is added as its own node later. The methods share no state, and each call creates its own
 * builders.
 */
package dev.obvora.starscript.story.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.obvora.starscript.story.Story;

/**
 * Examples showing how to use the story builder system.
 * These demonstrate various ways to create stories programmatically.
 */
public class BuilderExamples {

    /**
     * Example 1: Create a simple dialogue story using builders.
     */
    public static Story createSimpleDialogueStory() {
        // The start node "greeting" is the id of the first node added below; its two choices point
        // by id to "friendly" and "neutral", both added afterwards in the same method.
        StoryBuilder builder = new StoryBuilder()
            .setId("village_greeting")
            .setName("Village Greeting")
            .setDescription("A simple greeting from a villager")
            .setStartNode("greeting");

        // Add dialogue node
        builder.addNode(new StoryNodeBuilder()
            .setId("greeting")
            .setType("dialogue")
            .addText("Hello there, traveler!")
            .addText("Welcome to our humble village.")
            .setSpeaker("village_elder")
            .addChoice(new StoryChoiceBuilder()
                .setText("Hello! Nice to meet you.")
                .setNext("friendly")
                .build())
            .addChoice(new StoryChoiceBuilder()
                .setText("I'm just passing through.")
                .setNext("neutral")
                .build())
            .build());

        // Add response nodes
        builder.addNode(new StoryNodeBuilder()
            .setId("friendly")
            .addText("It's wonderful to meet friendly travelers!")
            .addText("Please, stay a while if you like.")
            .setSpeaker("village_elder")
            .build());

        // The two reply nodes set no type, choice or trigger, so nothing in this story leads on
        // from them and they take whatever defaults StoryNodeBuilder uses.
        builder.addNode(new StoryNodeBuilder()
            .setId("neutral")
            .addText("Safe travels then.")
            .setSpeaker("village_elder")
            .build());

        return builder.build();
    }

    /**
     * Example 2: Create a quest story with objectives and triggers.
     */
    public static Story createQuestStory() {
        // The intro has one choice, so it offers no refusal; that choice carries the flag
        // "crystal_quest_accepted", two actions (one "quest:crystal_detector" and a message) and
        // the next id "quest_active".
        StoryBuilder builder = new StoryBuilder()
            .setId("crystal_hunt")
            .setName("The Crystal Hunt")
            .setDescription("Search for ancient crystals in the depths")
            .setStartNode("quest_intro");

        // Introduction
        builder.addNode(new StoryNodeBuilder()
            .setId("quest_intro")
            .setType("dialogue")
            .addText("I need your help, adventurer.")
            .addText("Ancient crystals are hidden deep in the mines.")
            .addText("Bring me 10 of them, and I'll reward you handsomely.")
            .setSpeaker("quest_giver")
            .addChoice(new StoryChoiceBuilder()
                .setText("I'll find them for you.")
                .setFlag("crystal_quest_accepted")
                .setNext("quest_active")
                .addAction(StoryActionBuilder.giveItem("quest:crystal_detector", 1).build())
                .addAction(StoryActionBuilder.sendMessage("Quest accepted: The Crystal Hunt").build())
                .build())
            .build());

        // Quest active
        builder.addNode(new StoryNodeBuilder()
            .setId("quest_active")
            .setType("objective")
            .addText("Find ancient crystals in the mines below.")
            .addObjective("Collect Ancient Crystals (0/10)")
            .addTrigger(StoryTriggerBuilder.counter("crystals_found", 10, "quest_complete").build())
            .addTrigger(StoryTriggerBuilder.depth(64, "below", "hint_depth").build())
            .build());

        // Hint about depth
        builder.addNode(new StoryNodeBuilder()
            .setId("hint_depth")
            .setType("narration")
            .addText("The detector grows warm. Crystals must be nearby...")
            .setTextMode("narration")
            .build());

        // Quest complete
        builder.addNode(new StoryNodeBuilder()
            .setId("quest_complete")
            .setType("dialogue")
            .addText("Excellent work! You found all the crystals!")
            .addText("Here's your reward.")
            .setSpeaker("quest_giver")
            .addOnComplete(StoryActionBuilder.giveItem("minecraft:diamond", 10).build())
            .addOnComplete(StoryActionBuilder.giveXp(500).build())
            .addOnComplete(StoryActionBuilder.grantAchievement("crystal_hunter").build())
            .build());

        // In the returned story "quest_active" holds two triggers, a counter on "crystals_found"
        // with 10 naming "quest_complete" and a depth trigger with 64 and "below" naming
        // "hint_depth"; "hint_depth" adds no choice or trigger, and the reward node lists three
        // onComplete actions: 10 diamonds, 500 XP and the "crystal_hunter" achievement.
        return builder.build();
    }

    /**
     * Example 3: Create a boss battle story with phases.
     */
    public static Story createBossBattleStory() {
        // The fight is a chain of triggers, each naming the next node: "boss_intro" goes on
        // through timeElapsed(5) to "phase_1_start", which goes through a bossPhase trigger on
        // "shadow_lord" and "phase_2" to "phase_1_dialogue", then timeElapsed(3) to
        // "phase_2_start", then a bossDeath trigger to "victory".
        StoryBuilder builder = new StoryBuilder()
            .setId("shadow_lord_battle")
            .setName("Battle with the Shadow Lord")
            .setDescription("An epic confrontation with a dark entity")
            .setStartNode("boss_intro");

        // Introduction cutscene
        builder.addNode(new StoryNodeBuilder()
            .setId("boss_intro")
            .setType("cutscene")
            .addText("The Shadow Lord emerges from the darkness!")
            .addText("\"Your journey ends here, mortal!\"")
            .setSpeaker("shadow_lord")
            .setTextEffect(new StoryNodeBuilder.TextEffectBuilder()
                .setMode("distorted")
                .setShake(true)
                .setShakeIntensity(3.0f))
            .addOnStart(StoryActionBuilder.playSound("entity.wither.spawn", 1.0f, 0.8f).build())
            .addOnComplete(StoryActionBuilder.spawnParticle("smoke", 0.0, 0.0, 0.0).build())
            .addTrigger(StoryTriggerBuilder.timeElapsed(5, "phase_1_start").build())
            .build());

        // Phase 1
        builder.addNode(new StoryNodeBuilder()
            .setId("phase_1_start")
            .setType("combat")
            .addText("Phase 1: The shadow lord attacks with dark magic!")
            .addObjective("Defeat the Shadow Lord")
            .addTrigger(StoryTriggerBuilder.bossPhase("shadow_lord", "phase_2", "phase_1_dialogue").build())
            .build());

        // Phase 1 dialogue
        builder.addNode(new StoryNodeBuilder()
            .setId("phase_1_dialogue")
            .setType("dialogue")
            .addText("Impressive... but you haven't seen my true power!")
            .setSpeaker("shadow_lord")
            .addTrigger(StoryTriggerBuilder.timeElapsed(3, "phase_2_start").build())
            .build());

        // Phase 2
        builder.addNode(new StoryNodeBuilder()
            .setId("phase_2_start")
            .setType("combat")
            .addText("Phase 2: The shadow lord grows stronger!")
            .addTrigger(StoryTriggerBuilder.bossDeath("shadow_lord", "victory").build())
            .build());

        // Victory
        builder.addNode(new StoryNodeBuilder()
            .setId("victory")
            .setType("cutscene")
            .addText("The Shadow Lord falls, dissolving into darkness.")
            .addText("\"This... is not... the end...\"")
            .setSpeaker("shadow_lord")
            .addOnComplete(StoryActionBuilder.giveItem("quest:shadow_essence", 1).build())
            .addOnComplete(StoryActionBuilder.grantAchievement("shadow_slayer").build())
            .addOnComplete(StoryActionBuilder.showTitle("Victory!", "The Shadow Lord has been defeated").build())
            .build());

        // "victory" has three onComplete actions and no trigger or choice, so it ends the chain;
        // the intro is the only node that uses onStart, playing a sound with volume-like arguments
        // 1.0 and 0.8 and spawning "smoke" on completion.
        return builder.build();
    }

    /**
     * Example 4: Create a discovery-based story with lore entries.
     */
    public static Story createDiscoveryStory() {
        // The entrance node runs two onStart actions, a "ruins_discovered" flag and a sound, and
        // moves on through a proximity trigger built from 100.0, 64.0, 200.0, 10.0 and the target
        // "ruins_interior".
        StoryBuilder builder = new StoryBuilder()
            .setId("ruins_exploration")
            .setName("Ancient Ruins Discovery")
            .setDescription("Explore mysterious ancient ruins")
            .setStartNode("ruins_entrance");

        // Discovery node
        builder.addNode(new StoryNodeBuilder()
            .setId("ruins_entrance")
            .setType("discovery")
            .addText("You discover ancient ruins hidden in the forest...")
            .addText("Strange symbols cover the entrance.")
            .setTextMode("narration")
            .addOnStart(StoryActionBuilder.setFlag("ruins_discovered").build())
            .addOnStart(StoryActionBuilder.playSound("block.portal.trigger", 0.5f, 1.2f).build())
            .addTrigger(StoryTriggerBuilder.proximity(100.0, 64.0, 200.0, 10.0, "ruins_interior").build())
            .build());

        // Interior exploration
        builder.addNode(new StoryNodeBuilder()
            .setId("ruins_interior")
            .setType("exploration")
            .addText("Inside, the air is thick with ancient magic...")
            .addObjective("Explore the ruins")
            .addTrigger(StoryTriggerBuilder.structureDiscover("ancient_shrine", "shrine_found").build())
            .addTrigger(StoryTriggerBuilder.loreDiscover("ancient_civilization", "lore_unlocked").build())
            .build());

        // Shrine discovery
        builder.addNode(new StoryNodeBuilder()
            .setId("shrine_found")
            .setType("discovery")
            .addText("You find a mysterious shrine at the center...")
            .addText("A relic sits upon a pedestal, dormant.")
            .addOnStart(StoryActionBuilder.giveItem("quest:ancient_relic_dormant", 1).build())
            .build());

        // Lore entry
        builder.addLoreEntry(createLoreEntry("ancient_civilization",
            "The Forgotten Ones",
            "An ancient civilization that once ruled these lands..."));

        // The lore entry's id "ancient_civilization" is the same string the loreDiscover trigger
        // on "ruins_interior" names; createLoreEntry builds the JSON handed to addLoreEntry.
        return builder.build();
    }

    /**
     * Example 5: Create a story with branching paths and flags.
     */
    public static Story createBranchingStory() {
        // Both refusals lead to "refuse_deal": the one from the intro also adds the flag action
        // "honorable_path", the one from the price node adds no action; only the paying choice
        // runs the "clear" command and adds "made_deal".
        StoryBuilder builder = new StoryBuilder()
            .setId("moral_choice")
            .setName("The Moral Dilemma")
            .setDescription("A story with significant moral choices")
            .setStartNode("dilemma_intro");

        // Introduction
        builder.addNode(new StoryNodeBuilder()
            .setId("dilemma_intro")
            .setType("dialogue")
            .addText("A stranger approaches you with a proposition...")
            .addText("\"I have a powerful artifact. For the right price, it could be yours.\"")
            .setSpeaker("mysterious_trader")
            .addChoice(new StoryChoiceBuilder()
                .setText("How much?")
                .setNext("price_reveal")
                .build())
            .addChoice(new StoryChoiceBuilder()
                .setText("I'm not interested in shady deals.")
                .setNext("refuse_deal")
                .addAction(StoryActionBuilder.setFlag("honorable_path").build())
                .build())
            .build());

        // Price reveal
        builder.addNode(new StoryNodeBuilder()
            .setId("price_reveal")
            .setType("dialogue")
            .addText("\"100 diamonds. That's my price.\"")
            .setSpeaker("mysterious_trader")
            .addChoice(new StoryChoiceBuilder()
                .setText("Deal. Here's the payment.")
                .setNext("accept_deal")
                .addAction(StoryActionBuilder.runCommand("clear @s minecraft:diamond 100").build())
                .addAction(StoryActionBuilder.setFlag("made_deal").build())
                .build())
            .addChoice(new StoryChoiceBuilder()
                .setText("That's too expensive.")
                .setNext("refuse_deal")
                .build())
            .build());

        // Accept deal path
        builder.addNode(new StoryNodeBuilder()
            .setId("accept_deal")
            .setType("dialogue")
            .addText("\"Excellent. The artifact is yours.\"")
            .addText("You receive a strange, pulsing crystal...")
            .setSpeaker("mysterious_trader")
            .addOnComplete(StoryActionBuilder.giveItem("quest:cursed_artifact", 1).build())
            .addOnComplete(StoryActionBuilder.addEffect("minecraft:darkness", 200, 0).build())
            .build());

        // Refuse deal path
        builder.addNode(new StoryNodeBuilder()
            .setId("refuse_deal")
            .setType("dialogue")
            .addText("\"Your loss. Others will appreciate its power.\"")
            .setSpeaker("mysterious_trader")
            .build());

        // "accept_deal" ends with two onComplete actions, one "quest:cursed_artifact" and the
        // effect "minecraft:darkness" with the arguments 200 and 0, while "refuse_deal" has none,
        // so the two paths differ only in those actions and flags.
        return builder.build();
    }

    /**
     * Example 6: Create an arena/combat story.
     */
    public static Story createArenaStory() {
        // The single entrance choice runs a teleport command and moves to "wave_1"; the waves then
        // advance by mobKill triggers with entity id, count and target: 5 zombies to "wave_2", 3
        // skeletons to "wave_3", 1 ravager to "victory".
        StoryBuilder builder = new StoryBuilder()
            .setId("combat_arena")
            .setName("The Arena Challenge")
            .setDescription("Survive waves of enemies in the arena")
            .setStartNode("arena_entrance");

        // Arena entrance
        builder.addNode(new StoryNodeBuilder()
            .setId("arena_entrance")
            .setType("dialogue")
            .addText("Welcome to the Arena!")
            .addText("Defeat 3 waves of enemies to claim victory.")
            .setSpeaker("arena_master")
            .addChoice(new StoryChoiceBuilder()
                .setText("I'm ready!")
                .setNext("wave_1")
                .addAction(StoryActionBuilder.runCommand("tp @s 0 100 0").build())
                .build())
            .build());

        // Wave 1
        builder.addNode(new StoryNodeBuilder()
            .setId("wave_1")
            .setType("combat")
            .addText("Wave 1: Defeat 5 zombies!")
            .addObjective("Defeat zombies (0/5)")
            .addTrigger(StoryTriggerBuilder.mobKill("minecraft:zombie", 5, "wave_2").build())
            .addTrigger(StoryTriggerBuilder.health(5.0f, "below", "low_health_warning").build())
            .build());

        // Low health warning
        builder.addNode(new StoryNodeBuilder()
            .setId("low_health_warning")
            .setType("narration")
            .addText("Your health is critical!")
            .setTextMode("narration")
            .setTextEffect(new StoryNodeBuilder.TextEffectBuilder()
                .setMode("emphasis")
                .setShake(true))
            .build());

        // Wave 2
        builder.addNode(new StoryNodeBuilder()
            .setId("wave_2")
            .setType("combat")
            .addText("Wave 2: Defeat 3 skeletons!")
            .addObjective("Defeat skeletons (0/3)")
            .addTrigger(StoryTriggerBuilder.mobKill("minecraft:skeleton", 3, "wave_3").build())
            .build());

        // Wave 3 (boss)
        builder.addNode(new StoryNodeBuilder()
            .setId("wave_3")
            .setType("combat")
            .addText("Final Wave: Defeat the champion!")
            .addObjective("Defeat the arena champion")
            .addTrigger(StoryTriggerBuilder.mobKill("minecraft:ravager", 1, "victory").build())
            .build());

        // Victory
        builder.addNode(new StoryNodeBuilder()
            .setId("victory")
            .setType("cutscene")
            .addText("Incredible! You've defeated all the waves!")
            .addText("Here is your reward, champion!")
            .setSpeaker("arena_master")
            .addOnComplete(StoryActionBuilder.giveItem("minecraft:netherite_sword", 1).build())
            .addOnComplete(StoryActionBuilder.grantAchievement("arena_champion").build())
            .build());

        // Only "wave_1" carries the health trigger with 5.0 and "below" naming
        // "low_health_warning", so that warning node is named from the first wave alone; "victory"
        // ends the story with a sword and the "arena_champion" achievement.
        return builder.build();
    }

    /**
     * Helper to create a lore entry JSON.
     */
    private static JsonObject createLoreEntry(String id, String title, String text) {
        // The text goes under "content" as a one-line array, the form LoreEntry.fromJson reads.
        JsonObject lore = new JsonObject();
        lore.addProperty("id", id);
        lore.addProperty("title", title);
        JsonArray content = new JsonArray();
        content.add(text);
        lore.add("content", content);
        // A new object is built on each call, so the caller owns it and can add it to a builder
        // without affecting other lore entries.
        return lore;
    }

    /**
     * Example: Modifying an existing story programmatically.
     */
    public static Story modifyExistingStory(Story existingStory) {
        // The builder is seeded with StoryBuilder.from(existingStory) and given one extra node;
        // "bonus_node" sets no type, choice or trigger, and nothing added in this method names it.
        StoryBuilder builder = StoryBuilder.from(existingStory);

        // Add a new node
        builder.addNode(new StoryNodeBuilder()
            .setId("bonus_node")
            .addText("This is a newly added node!")
            .build());

        return builder.build();
    }

    /**
     * Example: Using advanced styling and effects.
     */
    public static Story createStyledStory() {
        // Here addNode and build() are chained onto the new StoryBuilder in one expression, which
        // works because addNode returns an object with build(); no description is set, unlike the
        // other examples.
        return new StoryBuilder()
            .setId("styled_dialogue")
            .setName("Styled Dialogue Example")
            .setStartNode("styled_node")
            .addNode(new StoryNodeBuilder()
                .setId("styled_node")
                .setType("dialogue")
                .addText("This dialogue has custom styling!")
                .setSpeaker("stylish_npc")
                .setGuiStyle(new StoryNodeBuilder.GuiStyleBuilder()
                    .setLayout("visual_novel")
                    .setTextPosition("bottom")
                    .setButtonPosition("side")
                    .setPanelColor(0x80000000)
                    .setBorderColor(0xFFFFD700)
                    .setTextColor(0xFFFFFFFF))
                .setTextEffect(new StoryNodeBuilder.TextEffectBuilder()
                    .setMode("emphasis")
                    .setTypewriterSpeed(30.0f))
                .build())
            .build();
    }
}
