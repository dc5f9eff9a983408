/*
 * Supplies Mod Menu with a YACL config screen for StarscriptConfig and keeps no state of its own.
 * The screen has two categories: general settings, with debug and auto-save groups, and HUD
 * settings. Each option is wired to a default value plus a getter and a setter on
 * StarscriptConfig. The screen reads current values through the getters, writes changes back
 * through the setters, and its save callback then calls StarscriptConfig.save so the values reach
 * persistent storage.
 */
package dev.obvora.starscript.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;
import dev.obvora.starscript.config.StarscriptConfig;

import net.minecraft.class_2561;

/**
 * Mod Menu integration for configuring StarScript settings in-game.
 * Uses YACL for a user-friendly configuration GUI.
 */
public class ModMenuIntegration implements ModMenuApi {

    /**
     * Mod Menu calls the returned factory with the screen the config is opened from. That parent
     * goes to generateScreen so that closing the config screen returns to it.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // A new builder runs each time the factory is called, so the sliders and tick boxes show
        // whatever StarscriptConfig holds at that moment. The first value in each binding is the
        // default YACL restores on reset: debug off, trigger notifications on, auto-save on, a 60
        // s interval, HUD shown, scale 1.0 and both offsets 10. The sliders limit input to these
        // ranges: the interval runs 30 to 600 in steps of 10, giving 58 settings; the scale runs
        // 0.5 to 2.0 in steps of 0.1, displayed with one decimal; each offset runs 0 to 200 in
        // steps of 5, giving 41 settings. These limits apply only to this screen, not to other
        // callers of the setters.
        return parent -> YetAnotherConfigLib.createBuilder()
            .title(class_2561.method_43470("StarScript Configuration"))
            .category(ConfigCategory.createBuilder()
                .name(class_2561.method_43470("General Settings"))
                .tooltip(class_2561.method_43470("General configuration options for StarScript"))
                .group(OptionGroup.createBuilder()
                    .name(class_2561.method_43470("Debug"))
                    .description(OptionDescription.of(class_2561.method_43470("Debug and development options")))
                    .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43470("Debug Mode"))
                        .description(OptionDescription.of(class_2561.method_43470("Enable debug logging and additional information")))
                        .binding(
                            false,
                            StarscriptConfig::isDebugEnabled,
                            StarscriptConfig::setDebugMode
                        )
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                    .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43470("Show Trigger Notifications"))
                        .description(OptionDescription.of(class_2561.method_43470("Display notifications when story triggers are activated")))
                        .binding(
                            true,
                            StarscriptConfig::isShowTriggerNotifications,
                            StarscriptConfig::setShowTriggerNotifications
                        )
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                    .build())
                .group(OptionGroup.createBuilder()
                    .name(class_2561.method_43470("Auto-Save"))
                    .description(OptionDescription.of(class_2561.method_43470("Configure automatic story progress saving")))
                    .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43470("Enable Auto-Save"))
                        .description(OptionDescription.of(class_2561.method_43470("Automatically save story progress")))
                        .binding(
                            true,
                            StarscriptConfig::isAutoSaveEnabled,
                            StarscriptConfig::setAutoSaveEnabled
                        )
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                    .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43470("Auto-Save Interval"))
                        .description(OptionDescription.of(class_2561.method_43470("Time between auto-saves in seconds (30-600)")))
                        .binding(
                            60,
                            StarscriptConfig::getAutoSaveInterval,
                            StarscriptConfig::setAutoSaveInterval
                        )
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                            .range(30, 600)
                            .step(10)
                            .valueFormatter(val -> class_2561.method_43470(val + "s")))
                        .build())
                    .build())
                .build())
            .category(ConfigCategory.createBuilder()
                .name(class_2561.method_43470("HUD Settings"))
                .tooltip(class_2561.method_43470("Configure the objectives HUD display"))
                .group(OptionGroup.createBuilder()
                    .name(class_2561.method_43470("Objectives HUD"))
                    .description(OptionDescription.of(class_2561.method_43470("Configure the objectives display")))
                    .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43470("Show Objectives HUD"))
                        .description(OptionDescription.of(class_2561.method_43470("Display story objectives on the HUD")))
                        .binding(
                            true,
                            StarscriptConfig::isShowObjectivesHud,
                            StarscriptConfig::setShowObjectivesHud
                        )
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                    .option(Option.<Float>createBuilder()
                        .name(class_2561.method_43470("HUD Scale"))
                        .description(OptionDescription.of(class_2561.method_43470("Scale of the objectives HUD (0.5-2.0)")))
                        .binding(
                            1.0f,
                            StarscriptConfig::getHudScale,
                            StarscriptConfig::setHudScale
                        )
                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                            .range(0.5f, 2.0f)
                            .step(0.1f)
                            .valueFormatter(val -> class_2561.method_43470(String.format("%.1f", val))))
                        .build())
                    .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43470("Horizontal Offset"))
                        .description(OptionDescription.of(class_2561.method_43470("Horizontal offset from the right edge (0-200)")))
                        .binding(
                            10,
                            StarscriptConfig::getHudXOffset,
                            StarscriptConfig::setHudXOffset
                        )
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                            .range(0, 200)
                            .step(5)
                            .valueFormatter(val -> class_2561.method_43470(val + "px")))
                        .build())
                    .option(Option.<Integer>createBuilder()
                        .name(class_2561.method_43470("Vertical Offset"))
                        .description(OptionDescription.of(class_2561.method_43470("Vertical offset from the top edge (0-200)")))
                        .binding(
                            10,
                            StarscriptConfig::getHudYOffset,
                            StarscriptConfig::setHudYOffset
                        )
                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                            .range(0, 200)
                            .step(5)
                            .valueFormatter(val -> class_2561.method_43470(val + "px")))
                        .build())
                    .build())
                .build())
            .save(StarscriptConfig::save)
            .build()
            .generateScreen(parent);
    }
}
