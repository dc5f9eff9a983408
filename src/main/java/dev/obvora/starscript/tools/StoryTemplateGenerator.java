/*
 * Command-line tool that writes a starter story file as pretty-printed JSON. main either asks on
 * standard input for a template number, story id, title and output path, or takes a template type
 * and output path as arguments and uses a fixed id and title. generateTemplate picks one of five
 * builders. Every builder except the empty one starts from createEmptyTemplate and edits its
 * "nodes" object in place, adding nodes made with createNode and links made with createChoice or
 * addAutoAdvance. The result is written to the output path, and an unknown type or a write failure
 * ends the process with status 1.
 */
package dev.obvora.starscript.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

/**
 * Generates story templates from predefined patterns.
 *
 * Usage:
 *   java -cp starscript.jar dev.obvora.starscript.tools.StoryTemplateGenerator [type] [output]
 *
 * Types:
 *   - simple: Basic linear story
 *   - branching: Story with choice branches
 *   - quest: Quest-style story with triggers and objectives
 *   - visual_novel: Character dialogue story
 *   - empty: Minimal empty template
 */
public class StoryTemplateGenerator {

    /**
     * Pretty printing gives indented, multi-line output that is meant to be edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void main(String[] args) {
        System.out.println("=== StarScript Story Template Generator ===\n");

        // Zero arguments means interactive mode; two or more use the first two and ignore the
        // rest; exactly one prints usage and exits with status 1.
        if (args.length == 0) {
            runInteractive();
        } else if (args.length >= 2) {
            String templateType = args[0];
            String outputFile = args[1];
            generateTemplate(templateType, outputFile);
        } else {
            printUsage();
            System.exit(1);
        }
    }

    private static void runInteractive() {
        Scanner scanner = new Scanner(System.in);

        System.out.println("Choose a template type:");
        System.out.println("  1. Simple Story (linear narrative)");
        System.out.println("  2. Branching Story (with choices)");
        System.out.println("  3. Quest Story (objectives and triggers)");
        System.out.println("  4. Visual Novel (character dialogue)");
        System.out.println("  5. Empty Template (minimal structure)");
        System.out.print("\nEnter number (1-5): ");

        // Input that is not a number makes nextInt throw, which ends the program before anything
        // is written.
        int choice = scanner.nextInt();
        scanner.nextLine(); // consume newline

        System.out.print("Enter story ID (e.g., my_story): ");
        // Id, title and path are trimmed but not otherwise checked, so they go into the file as
        // typed.
        String storyId = scanner.nextLine().trim();

        System.out.print("Enter story title: ");
        String storyTitle = scanner.nextLine().trim();

        System.out.print("Enter output file path: ");
        String outputFile = scanner.nextLine().trim();

        // Numbers outside 1-5 print an error and yield null, so no file is written and the process
        // ends normally, unlike an unknown type in command-line mode.
        String templateType = switch (choice) {
            case 1 -> "simple";
            case 2 -> "branching";
            case 3 -> "quest";
            case 4 -> "visual_novel";
            case 5 -> "empty";
            default -> {
                System.err.println("Invalid choice!");
                yield null;
            }
        };

        if (templateType != null) {
            generateTemplate(templateType, outputFile, storyId, storyTitle);
        }

        // Closing this Scanner also closes System.in.
        scanner.close();
    }

    private static void generateTemplate(String templateType, String outputFile) {
        // Command-line mode has no prompts, so every file it produces gets id "my_story" and title
        // "My Story".
        generateTemplate(templateType, outputFile, "my_story", "My Story");
    }

    private static void generateTemplate(String templateType, String outputFile, String storyId, String storyTitle) {
        System.out.println("Generating " + templateType + " template...");

        // The type is lower-cased first, so "Quest" works, and "vn" is accepted as an alias even
        // though the usage text does not list it.
        JsonObject story = switch (templateType.toLowerCase()) {
            case "simple" -> createSimpleTemplate(storyId, storyTitle);
            case "branching" -> createBranchingTemplate(storyId, storyTitle);
            case "quest" -> createQuestTemplate(storyId, storyTitle);
            case "visual_novel", "vn" -> createVisualNovelTemplate(storyId, storyTitle);
            case "empty" -> createEmptyTemplate(storyId, storyTitle);
            default -> {
                System.err.println("Unknown template type: " + templateType);
                System.err.println("Valid types: simple, branching, quest, visual_novel, empty");
                yield null;
            }
        };

        // An unknown type stops the process before any directory or file is created.
        if (story == null) {
            System.exit(1);
            return;
        }

        // Write file
        try {
            File file = new File(outputFile);
            // A bare file name has no parent, so directory creation is skipped; mkdirs creates any
            // missing levels, and if it cannot, the failure surfaces when FileWriter opens the
            // file.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }

            // An existing file is overwritten. The writer is closed before the size is printed, so
            // file.length reflects everything written.
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(story, writer);
            }

            System.out.println("✅ Template generated successfully!");
            System.out.println("   File: " + file.getAbsolutePath());
            System.out.println("   Size: " + file.length() + " bytes");
            System.out.println("\nNext steps:");
            System.out.println("   1. Edit the generated file with your story content");
            System.out.println("   2. Place it in: config/starscript/stories/");
            System.out.println("   3. Reload with: /story reload");

        } catch (IOException e) {
            System.err.println("❌ Failed to write file: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Base for all other templates: version 1, id, name, a placeholder description, start_node
     * "start" and a "nodes" object holding only the start node.
     */
    private static JsonObject createEmptyTemplate(String id, String title) {
        JsonObject story = new JsonObject();
        story.addProperty("version", 1);
        story.addProperty("id", id);
        story.addProperty("name", title);
        story.addProperty("description", "Story description goes here");
        story.addProperty("start_node", "start");

        JsonObject nodes = new JsonObject();
        JsonObject startNode = createNode("start", "dialogue", "Your story begins here...");
        nodes.add("start", startNode);

        story.add("nodes", nodes);
        return story;
    }

    private static JsonObject createSimpleTemplate(String id, String title) {
        JsonObject story = createEmptyTemplate(id, title);
        // getAsJsonObject returns the object stored inside story, so nodes added here appear in
        // the returned story.
        JsonObject nodes = story.getAsJsonObject("nodes");

        // Middle node
        JsonObject middleNode = createNode("middle", "dialogue", "The story continues...");
        addAutoAdvance(middleNode, "ending");
        nodes.add("middle", middleNode);

        // Ending node
        JsonObject endingNode = createNode("ending", "ending", "The End");
        nodes.add("ending", endingNode);

        // Connect start to middle
        JsonObject startNode = nodes.getAsJsonObject("start");
        // The start node was inserted first and Gson keeps insertion order, so the file lists
        // start, middle, ending, with each node pointing to the next through one "Continue"
        // choice.
        addAutoAdvance(startNode, "middle");

        return story;
    }

    private static JsonObject createBranchingTemplate(String id, String title) {
        JsonObject story = createEmptyTemplate(id, title);
        JsonObject nodes = story.getAsJsonObject("nodes");

        // Start node with choices
        JsonObject startNode = nodes.getAsJsonObject("start");
        // The start node keeps the id and type from the empty template; only its text is replaced.
        startNode.addProperty("text", "You stand at a crossroads. Which path do you take?");

        JsonArray choices = new JsonArray();
        choices.add(createChoice("Take the left path", "left_path"));
        choices.add(createChoice("Take the right path", "right_path"));
        // Choices are set directly rather than through addAutoAdvance, so the start node has two
        // exits instead of a single "Continue".
        startNode.add("choices", choices);

        // Left path
        JsonObject leftPath = createNode("left_path", "dialogue", "You chose the left path...");
        addAutoAdvance(leftPath, "ending");
        nodes.add("left_path", leftPath);

        // Right path
        JsonObject rightPath = createNode("right_path", "dialogue", "You chose the right path...");
        addAutoAdvance(rightPath, "ending");
        nodes.add("right_path", rightPath);

        // Ending
        JsonObject ending = createNode("ending", "ending", "Your journey ends here.");
        nodes.add("ending", ending);

        return story;
    }

    private static JsonObject createQuestTemplate(String id, String title) {
        JsonObject story = createEmptyTemplate(id, title);
        JsonObject nodes = story.getAsJsonObject("nodes");

        // Start node with objectives
        JsonObject startNode = nodes.getAsJsonObject("start");
        startNode.addProperty("text", "Welcome, adventurer! I have a quest for you.");

        JsonArray objectives = new JsonArray();
        objectives.add("Collect 10 diamonds");
        objectives.add("Defeat the dragon");
        startNode.add("objectives", objectives);

        // on_start actions
        JsonArray onStart = new JsonArray();
        onStart.add(createAction("set_flag", "quest_started", null));
        onStart.add(createAction("send_message", "Quest started: " + title, null));
        startNode.add("on_start", onStart);

        // Adds a single "Continue" choice; like every addAutoAdvance call, it sets the node's
        // whole "choices" array.
        addAutoAdvance(startNode, "quest_active");

        // Active quest node with triggers
        JsonObject questActive = createNode("quest_active", "discovery", "Collect the required items...");

        // The trigger names the same target, quest_complete, as the Continue choice added below.
        JsonArray triggers = new JsonArray();
        JsonObject trigger = new JsonObject();
        trigger.addProperty("type", "item_used");
        trigger.addProperty("item", "minecraft:diamond");
        trigger.addProperty("next", "quest_complete");
        triggers.add(trigger);
        questActive.add("triggers", triggers);

        // Using a diamond advances the node; the "Continue" choice does too.
        addAutoAdvance(questActive, "quest_complete");
        nodes.add("quest_active", questActive);

        // Complete node
        JsonObject questComplete = createNode("quest_complete", "dialogue", "Well done! You've completed the quest!");

        JsonArray onComplete = new JsonArray();
        // Produces {"type":"give_item","data":{"item":"minecraft:diamond_sword","count":1}}.
        onComplete.add(createAction("give_item", "minecraft:diamond_sword", 1));
        onComplete.add(createAction("set_flag", "quest_completed", null));
        // The reward runs when this node starts: the last node has no choices, so its on_complete
        // would never run and the quest story stops here.
        questComplete.add("on_start", onComplete);

        nodes.add("quest_complete", questComplete);

        return story;
    }

    private static JsonObject createVisualNovelTemplate(String id, String title) {
        JsonObject story = createEmptyTemplate(id, title);
        JsonObject nodes = story.getAsJsonObject("nodes");

        // Character metadata
        JsonObject metadata = new JsonObject();
        JsonObject characters = new JsonObject();
        JsonObject char1 = new JsonObject();
        char1.addProperty("name", "Character 1");
        char1.addProperty("texture", "textures/entity/villager/villager.png");
        characters.add("char1", char1);
        metadata.add("characters", characters);
        story.add("metadata", metadata);

        // Start with dialogue and style
        JsonObject startNode = nodes.getAsJsonObject("start");
        // Sets the type to dialogue again, which createEmptyTemplate already gave the start node;
        // speaker "char1" refers to the key under metadata.characters.
        startNode.addProperty("type", "dialogue");
        startNode.addProperty("speaker", "char1");
        startNode.addProperty("text", "Hello! Welcome to our visual novel.");

        // The node's look is read from "gui_style" (ARGB colours) and its text effect from
        // "text_effect".
        JsonObject style = new JsonObject();
        style.addProperty("panel_color", "#FF2C2F33");
        startNode.add("gui_style", style);
        JsonObject effect = new JsonObject();
        effect.addProperty("typewriter_speed", 20);
        startNode.add("text_effect", effect);

        addAutoAdvance(startNode, "dialogue_2");

        // Second dialogue with choices
        JsonObject dialogue2 = createNode("dialogue_2", "dialogue", "Let's have a conversation...");
        dialogue2.addProperty("speaker", "char1");

        JsonArray choices = new JsonArray();
        // Both choices lead to the same ending, so the pick only changes the line the player
        // selects.
        choices.add(createChoice("I agree", "ending"));
        choices.add(createChoice("I disagree", "ending"));
        dialogue2.add("choices", choices);
        nodes.add("dialogue_2", dialogue2);

        // Ending
        JsonObject ending = createNode("ending", "ending", "Thanks for playing!");
        nodes.add("ending", ending);

        return story;
    }

    // Helper methods
    private static JsonObject createNode(String id, String type, String text) {
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("type", type);
        node.addProperty("text", text);
        return node;
    }

    /**
     * Replaces any existing "choices" array on the node, because JsonObject.add overwrites the
     * key; calling it on a node that already has choices drops them.
     */
    private static void addAutoAdvance(JsonObject node, String nextNode) {
        JsonArray choices = new JsonArray();
        choices.add(createChoice("Continue", nextNode));
        node.add("choices", choices);
    }

    private static JsonObject createChoice(String text, String next) {
        JsonObject choice = new JsonObject();
        choice.addProperty("text", text);
        choice.addProperty("next", next);
        return choice;
    }

    /**
     * The value goes under a key that depends on type: "item" for give_item, "flag" for set_flag
     * and "message" for send_message, while any other type gets an empty data object. count is
     * written only for give_item and only when non-null; for example, createAction("set_flag",
     * "quest_started", null) gives {"type":"set_flag","data":{"flag":"quest_started"}}.
     */
    private static JsonObject createAction(String type, String value, Integer count) {
        JsonObject action = new JsonObject();
        action.addProperty("type", type);

        JsonObject data = new JsonObject();
        if (type.equals("give_item")) {
            data.addProperty("item", value);
            if (count != null) {
                data.addProperty("count", count);
            }
        } else if (type.equals("set_flag")) {
            data.addProperty("flag", value);
        } else if (type.equals("send_message")) {
            data.addProperty("message", value);
        }

        action.add("data", data);
        return action;
    }

    /**
     * Printed to standard output; main then exits with status 1.
     */
    private static void printUsage() {
        System.out.println("Usage:");
        System.out.println("  Interactive mode:");
        System.out.println("    java -cp starscript.jar dev.obvora.starscript.tools.StoryTemplateGenerator");
        System.out.println();
        System.out.println("  Command-line mode:");
        System.out.println("    java -cp starscript.jar dev.obvora.starscript.tools.StoryTemplateGenerator <type> <output>");
        System.out.println();
        System.out.println("Template Types:");
        System.out.println("  simple        - Linear story with 3 nodes");
        System.out.println("  branching     - Story with choice branches");
        System.out.println("  quest         - Quest-based story with triggers");
        System.out.println("  visual_novel  - Character dialogue with VN style");
        System.out.println("  empty         - Minimal template to start from");
        System.out.println();
        System.out.println("Examples:");
        System.out.println("  java -cp starscript.jar dev.obvora.starscript.tools.StoryTemplateGenerator simple my_story.json");
        System.out.println("  java -cp starscript.jar dev.obvora.starscript.tools.StoryTemplateGenerator quest ./stories/my_quest.json");
    }
}
