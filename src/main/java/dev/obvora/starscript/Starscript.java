/*
 * Fabric entrypoint that sets up the mod's server-side parts once at startup: config, story
 * loading, player data persistence, network payload types, listeners, commands and per-tick boss
 * handlers. onInitialize runs in a fixed order: config first, then story data and persistence,
 * then payload types, then the one client-to-server receiver, then event listeners, commands and
 * tick hooks. The shared logger and mod id are public static fields, so other classes can use
 * them.
 */
package dev.obvora.starscript;

import dev.obvora.starscript.command.StoryCommand;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.persistence.PlayerDataPersistence;
import dev.obvora.starscript.story.StoryLoader;
import dev.obvora.starscript.story.bosses.BossPhaseEffects;
import dev.obvora.starscript.story.bosses.BossPhaseManager;
import dev.obvora.starscript.story.listener.StoryEventListeners;
import dev.obvora.starscript.story.network.MinimalGuiPayload;
import dev.obvora.starscript.story.network.OpenStoryGuiPayload;
import dev.obvora.starscript.story.network.UpdateObjectivesPayload;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * StarScript Story Engine.
 * Main mod initializer for the server-side story progression engine.
 *
 * Sets up story loading, player data persistence, network payloads,
 * event listeners, commands and the boss phase tick handler.
 */
public class Starscript implements ModInitializer {
	/**
	 * Used as the logger name below.
	 */
	public static final String MOD_ID = "starscript";
	public static final String VERSION = "0.7.0";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing StarScript Story Engine");
		// Config loads first, ahead of story loading and every registration that follows.
		StarscriptConfig.load();

		// Initialize story system
		StoryLoader.initialize();
		PlayerDataPersistence.register();

		// Register network payloads
		OpenStoryGuiPayload.register();
		MinimalGuiPayload.register();
		UpdateObjectivesPayload.register();
		// Each play payload has to be registered with its id and codec before Fabric can encode,
		// send or receive it; the S2C registry covers payloads the server sends to clients.
		net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.playS2C().register(
			dev.obvora.starscript.story.network.SceneEffectPayload.ID,
			dev.obvora.starscript.story.network.SceneEffectPayload.CODEC
		);
		net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.playS2C().register(
			dev.obvora.starscript.story.network.ScreenshakePayload.ID,
			dev.obvora.starscript.story.network.ScreenshakePayload.CODEC
		);
		net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.playS2C().register(
			dev.obvora.starscript.story.network.SimpleScreenshakePayload.ID,
			dev.obvora.starscript.story.network.SimpleScreenshakePayload.CODEC
		);
		// The one client-to-server payload. The receiver registered next hands the work to the
		// server thread through context.server().execute, because play receivers are not called on
		// the main server thread.
		net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.playC2S().register(
			dev.obvora.starscript.story.network.SlotMenuPayload.ID,
			dev.obvora.starscript.story.network.SlotMenuPayload.CODEC
		);
		net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.playS2C().register(
			dev.obvora.starscript.story.network.SlotDataPayload.ID,
			dev.obvora.starscript.story.network.SlotDataPayload.CODEC
		);

		// Register server-side packet receivers
		net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.registerGlobalReceiver(
			dev.obvora.starscript.story.network.SlotMenuPayload.ID,
			(payload, context) -> context.server().execute(() ->
				dev.obvora.starscript.story.network.SlotMenuHandler.handle(context.player(), payload)
			)
		);

		// Register event listeners
		StoryEventListeners.register();

		// Register commands
		net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register(StoryCommand::register);

		// Register server tick handler for boss phase checking
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> BossPhaseManager.tick());
		// END_SERVER_TICK runs BossPhaseManager.tick once per server tick, while END_WORLD_TICK
		// passes each ticking world to tickAuraEffects, so aura effects run once per world per
		// tick.
		net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_WORLD_TICK.register(BossPhaseEffects::tickAuraEffects);

		// Reached only if none of the setup calls above threw.
		LOGGER.info("StarScript initialized successfully");
	}
}
