package dev.obvora.starscript.client;

import dev.obvora.starscript.client.accessibility.SubtitleSystem;
import dev.obvora.starscript.client.hud.ObjectivesHud;
import dev.obvora.starscript.client.scene.SceneManager;
import dev.obvora.starscript.client.scene.SceneRenderer;
import dev.obvora.starscript.client.screenshake.ScreenshakeManager;
import dev.obvora.starscript.client.screenshake.SimpleScreenshakeManager;
import dev.obvora.starscript.client.vignette.VignetteIntegration;
import dev.obvora.starscript.client.vignette.VignetteRenderer;
import dev.obvora.starscript.config.StarscriptConfig;
import dev.obvora.starscript.debug.DebugOverlay;
import dev.obvora.starscript.story.network.MinimalGuiPayload;
import dev.obvora.starscript.story.network.OpenStoryGuiPayload;
import dev.obvora.starscript.story.network.SceneEffectPayload;
import dev.obvora.starscript.story.network.ScreenshakePayload;
import dev.obvora.starscript.story.network.SimpleScreenshakePayload;
import dev.obvora.starscript.story.network.SlotDataPayload;
import dev.obvora.starscript.story.network.UpdateObjectivesPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;

/**
 * StarScript Client Entrypoint
 *
 * Client-side initialization for the StarScript Story Engine.
 * Registers key bindings, payloads, and event handlers for client-side effects.
 */
public class StarscriptClient implements ClientModInitializer {
	/**
	 * The config loads first so the handlers registered below read the saved settings.
	 */
	@Override
	public void onInitializeClient() {
		// Load config
		StarscriptConfig.load();

		// Register key bindings
		KeyBindings.register();

		// Register client-side payload receivers
		OpenStoryGuiPayload.registerClient();
		// Each receiver pairs with a play-to-client type that is registered on both sides in
		// Starscript.onInitialize.
		MinimalGuiPayload.registerClient();
		UpdateObjectivesPayload.registerClient();
		SceneEffectPayload.registerClient();
		ScreenshakePayload.registerClient();
		SimpleScreenshakePayload.registerClient();
		SlotDataPayload.registerClient();

		// Register HUD overlay
		ObjectivesHud.register();

		// Register scene renderer (renders scene overlays)
		net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(
			(drawContext, tickCounter) -> SceneRenderer.render(drawContext, 1.0F)
		);

		// Register vignette renderer
		net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(
			(drawContext, tickCounter) -> VignetteRenderer.render(drawContext, 1.0F)
		);

		// Register debug overlay renderer (draws only while /story overlay has it enabled)
		net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(
			(drawContext, tickCounter) -> DebugOverlay.render(drawContext, class_310.method_1551())
		);

		// Register subtitle renderer (draws only while subtitles are enabled)
		net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(
			(drawContext, tickCounter) -> SubtitleSystem.render(drawContext, drawContext.method_51421(), drawContext.method_51443())
		);

		// Register tick handler for scene, screenshake, vignette and subtitle updates
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Runs once per client tick at its end, in this order: scene first, then screenshake,
			// then the vignette update, then the subtitles.
			SceneManager.tick();
			SimpleScreenshakeManager.tick();
			ScreenshakeManager.tick();
			VignetteIntegration.updateFromStoryState();
			SubtitleSystem.tick();
			// Debug overlay keys
			while (KeyBindings.debugNextPage.method_1436()) { // wasPressed()
				DebugOverlay.nextPage();
			}
			while (KeyBindings.debugScrollUp.method_1436()) {
				DebugOverlay.scrollUp();
			}
			while (KeyBindings.debugScrollDown.method_1436()) {
				DebugOverlay.scrollDown();
			}
		});
	}
}
