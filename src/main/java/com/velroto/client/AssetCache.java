/*
 * Keeps downloaded asset bytes in a flat directory under the game folder, keyed by asset id.
 * Callers check isCached with an expected SHA-256 before fetching, then write or read by id. Each
 * of these maps the id through getCachedFilePath, which keeps the path inside the cache directory.
 */
package com.velroto.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import net.fabricmc.loader.api.FabricLoader;

public class AssetCache {
    private static final Path CACHE_DIR = FabricLoader.getInstance().getGameDir()
            .resolve("velroto").resolve("cache");

    public static Path getCacheDir() {
        return CACHE_DIR;
    }

    /**
     * Re-hashes the whole file on every call, and any read failure counts as not cached.
     */
    public static boolean isCached(String assetId, byte[] expectedHash) {
        Path file = getCachedFilePath(assetId);
        if (!Files.exists(file)) return false;
        try {
            byte[] data = Files.readAllBytes(file);
            byte[] actualHash = sha256(data);
            return MessageDigest.isEqual(actualHash, expectedHash);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Slashes become underscores, so "ns/textures/a.png" maps to the single file
     * "ns_textures_a.png". Ids that normalize outside the directory, or onto the directory itself,
     * throw.
     */
    public static Path getCachedFilePath(String assetId) {
        Path base = CACHE_DIR.normalize();
        Path file = base.resolve(assetId.replace('/', '_')).normalize();
        if (!file.startsWith(base) || file.equals(base)) {
            throw new IllegalArgumentException("Asset path outside cache dir: " + assetId);
        }
        return file;
    }

    public static void writeToCache(String assetId, byte[] data) throws IOException {
        Files.createDirectories(CACHE_DIR);
        Path file = getCachedFilePath(assetId);
        Files.write(file, data);
    }

    public static byte[] readFromCache(String assetId) throws IOException {
        Path file = getCachedFilePath(assetId);
        return Files.readAllBytes(file);
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            return new byte[32];
        }
    }
}
