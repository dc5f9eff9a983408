package dev.obvora.starscript.client;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/**
 * StarScript Data Generator.
 *
 * Entry point for Fabric's data generation API.
 * Creates a pack without registering any providers.
 */
public class StarscriptDataGenerator implements DataGeneratorEntrypoint {

    /**
     * createPack with no providers added produces no generated files.
     */
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        fabricDataGenerator.createPack();
    }
}
