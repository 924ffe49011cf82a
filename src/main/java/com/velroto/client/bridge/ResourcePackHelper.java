package com.velroto.client.bridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the {@code .minecraft/velroto/generated/} assets directory.
 * <p>
 * Directory layout created here:
 * <pre>
 *   velroto/generated/
 *     pack.mcmeta
 *     assets/
 * </pre>
 */
public class ResourcePackHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger("velroto-bridge");

    /** True once we have created the directory tree this session. */
    private static boolean initialized = false;

    private ResourcePackHelper() {}

    /** Path to {@code .minecraft/velroto/generated/}. */
    public static Path getGeneratedDir() {
        return FabricLoader.getInstance().getGameDir()
            .resolve("velroto").resolve("generated");
    }

    /**
     * Creates and initialises the {@code velroto/generated/} directory tree.
     * Safe to call multiple times — only does work on the first call per session.
     */
    public static void ensureInitialized() {
        if (initialized) return;

        try {
            Path root = getGeneratedDir();
            Path assets = root.resolve("assets");

            // Also creates root and any missing parents, and does not fail when they already
            // exist.
            Files.createDirectories(assets);

            // Write pack.mcmeta only if it does not exist yet
            Path mcmeta = root.resolve("pack.mcmeta");
            // An existing pack.mcmeta is never overwritten, so pack_format 34 only lands in newly
            // created files.
            if (Files.notExists(mcmeta)) {
                String meta = """
                    {"pack":{"pack_format":34,"description":"VelroTo Generated Assets"}}
                    """.trim();
                Files.writeString(mcmeta, meta);
            }

            LOGGER.info("Generated assets directory ready at: {}", root);
        } catch (IOException e) {
            LOGGER.error("Failed to initialize generated assets directory", e);
        }

        // Set even when an IOException was caught, so a failed setup is not retried until the next
        // session.
        initialized = true;
    }
}
