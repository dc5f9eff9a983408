// Stand-in for Minecraft's net.minecraft.server.command.CommandManager (class_2170): owns the server's Brigadier
// dispatcher, builds literal/argument nodes, and runs a parsed line, reporting any error to the source with
// sendError ("[error] <message>" then "[error] <context><--[HERE]"). It registers two vanilla commands: "tp",
// because the mod's teleport action runs "tp <name> <x> <y> <z>" through it, and "deop <name>", so a run can
// show what a player without operator rights may not do.
package net.minecraft;

import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_5364 environment;
    private final class_7157 registryAccess;
    private boolean modCommandsRegistered;

    /** host side: a manager for a single-player (integrated) server, with the vanilla "tp" and "deop" registered. */
    public class_2170() {
        this(class_5364.INTEGRATED, new class_7157());
    }

    /** host side: CommandManager(RegistrationEnvironment, CommandRegistryAccess); registers the vanilla "tp" and "deop". */
    public class_2170(class_5364 environment, class_7157 registryAccess) {
        this.environment = environment;
        this.registryAccess = registryAccess;
        registerTeleport();
        registerDeop();
    }

    /**
     * host side: fires Fabric's CommandRegistrationCallback (once) with this dispatcher, as Fabric does when the
     * server builds its command manager. Call after the mod's entrypoints have run.
     */
    public void fireCommandRegistration() {
        if (modCommandsRegistered) {
            return;
        }
        modCommandsRegistered = true;
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { // literal(String)
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { // argument(String, ArgumentType)
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() { // getDispatcher()
        return dispatcher;
    }

    /**
     * execute(ParseResults, String): runs the parsed command; a syntax error (unknown command, bad argument,
     * trailing input, or one thrown by the command) is sent to the source as two error lines.
     */
    public void method_9249(ParseResults<class_2168> parseResults, String command) { // execute(ParseResults, String)
        class_2168 source = parseResults.getContext().getSource();
        try {
            dispatcher.execute(parseResults);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.method_9213(class_2561.method_43470(errorContext(e.getInput(), e.getCursor())));
            }
        } catch (RuntimeException e) {
            String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            System.err.println("Command exception: /" + command + ": " + message);
            e.printStackTrace();
        }
    }

    /** host side: a line as typed by the player, with or without the leading "/", parsed and run. */
    public void executeWithPrefix(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        method_9249(dispatcher.parse(line, source), line);
    }

    /** The line up to the cursor (the last ten characters, "..." if cut), the rest, then "<--[HERE]". */
    private static String errorContext(String input, int cursor) {
        int end = Math.min(input.length(), cursor);
        StringBuilder text = new StringBuilder();
        if (end > CommandSyntaxException.CONTEXT_AMOUNT) {
            text.append("...");
        }
        text.append(input, Math.max(0, end - CommandSyntaxException.CONTEXT_AMOUNT), end);
        if (end < input.length()) {
            text.append(input.substring(end));
        }
        text.append("<--[HERE]");
        return text.toString();
    }

    /** Vanilla "tp <player> <x> <y> <z>" (permission level 2; "~" is relative; "@s"/"@p" is the source's player). */
    private void registerTeleport() {
        dispatcher.register(method_9247("tp")
            .requires(source -> source.method_9259(2))
            .then(method_9244("target", StringArgumentType.word())
                .then(method_9244("location", StringArgumentType.greedyString())
                    .executes(class_2170::teleport))));
    }

    private static int teleport(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        String name = StringArgumentType.getString(context, "target");
        class_3222 target = null;
        // Only "@s" and "@p" are understood, both as the source's player, unlike Minecraft, where
        // "@p" is the nearest player and other selectors also work.
        if (name.equals("@s") || name.equals("@p")) {
            target = source.method_44023();
        } else if (source.method_9211() != null) {
            for (class_3222 player : source.method_9211().method_3760().method_14571()) {
                if (player.method_5477().getString().equals(name)) {
                    target = player;
                }
            }
        }
        if (target == null) {
            throw new CommandSyntaxException("No entity was found");
        }
        StringReader reader = new StringReader(StringArgumentType.getString(context, "location"));
        double x = readCoordinate(reader, target.method_23317());
        double y = readCoordinate(reader, target.method_23318());
        double z = readCoordinate(reader, target.method_23321());
        if (reader.canRead()) {
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        target.method_5859(x, y, z);
        String shown = target.method_5477().getString();
        source.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
            "Teleported %s to %f, %f, %f", shown, x, y, z)), true);
        return 1;
    }

    /** Vanilla "deop <player>" (permission level 3): the named player's permission level becomes 0. */
    private void registerDeop() {
        dispatcher.register(method_9247("deop")
            .requires(source -> source.method_9259(3))
            .then(method_9244("target", StringArgumentType.word())
                .executes(context -> {
                    String name = StringArgumentType.getString(context, "target");
                    for (class_3222 player : context.getSource().method_9211().method_3760().method_14571()) {
                        if (player.method_5477().getString().equals(name)) {
                            // Also runs for a player who is not an operator; Minecraft then
                            // reports an error that nothing changed.
                            player.setPermissionLevel(0);
                            context.getSource().method_9226(() -> class_2561.method_43470("Made " + name + " no longer a server operator"), true);
                            return 1;
                        }
                    }
                    throw new CommandSyntaxException("No player was found");
                })));
    }

    private static double readCoordinate(StringReader reader, double current) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        }
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') {
                return current;
            }
        }
        double value = reader.readDouble();
        return relative ? current + value : value;
    }

    /** Stand-in for CommandManager.RegistrationEnvironment (class_5364): which kind of server registers commands. */
    public enum class_5364 {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
