/*
 * Client entry point that builds one registry and one sync handler. It then registers the payload
 * types, the connection events and the packet receiver in that order, and exposes the registry
 * statically.
 */
package com.velroto.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelroToClient implements ClientModInitializer {
    public static final String MOD_ID = "velroto-client";
    /**
     * Read from the loaded mod's metadata, falling back to "unknown" when the container is not
     * found.
     */
    public static final String MOD_VERSION = FabricLoader.getInstance()
            .getModContainer(MOD_ID)
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("unknown");

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static DefinitionRegistry definitionRegistry;
    private static ClientSyncHandler syncHandler;

    public static DefinitionRegistry getDefinitionRegistry() {
        return definitionRegistry;
    }

    @Override
    public void onInitializeClient() {
        LOGGER.info("Initializing VelroTo Client v{}", MOD_VERSION);

        definitionRegistry = new DefinitionRegistry();
        syncHandler = new ClientSyncHandler(definitionRegistry);

        // Payload types are registered before the receiver that uses them.
        VelroToSyncPackets.register();
        syncHandler.register();
        VelroToSyncPackets.registerHandlers(syncHandler);

        LOGGER.info("VelroTo Client initialized. Connected to VelroTo-ready servers will receive custom definitions and assets.");
    }
}
