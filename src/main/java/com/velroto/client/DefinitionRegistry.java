/*
 * Holds one server sync's state: definitions keyed by type and id, assets still being assembled
 * from chunks, and finished assets that passed the hash check. An asset moves from pending to
 * completed when its last chunk arrives and its SHA-256 matches. isSyncComplete then compares both
 * maps against counts set at the end of the sync, and clear resets everything for a new
 * connection.
 */
package com.velroto.client;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefinitionRegistry {
    /**
     * Fixed chunk stride: chunk i starts at byte i × 16384, so chunk 2 begins at offset 32768.
     */
    static final int CHUNK_SIZE = 16384;

    private final Map<String, StoredDefinition> definitions = new HashMap<>();
    private final Map<String, AssetInfo> pendingAssets = new HashMap<>();
    private final Map<String, byte[]> completedAssets = new HashMap<>();
    private int expectedDefCount;
    private int expectedAssetCount;

    public record StoredDefinition(String type, String id, byte[] jsonBytes) {}

    /**
     * Preallocates the whole asset buffer; receivedChunks counts accepted chunks toward
     * chunkCount.
     */
    public static class AssetInfo {
        public final String assetId;
        public final byte[] data;
        public final byte[] hash;
        public final int chunkCount;
        public int receivedChunks;

        public AssetInfo(String assetId, long totalSize, byte[] hash, int chunkCount) {
            this.assetId = assetId;
            this.data = new byte[(int) totalSize];
            this.hash = hash;
            this.chunkCount = chunkCount;
            this.receivedChunks = 0;
        }
    }

    public void storeDefinition(String type, String id, byte[] jsonBytes) {
        // The type prefix keeps "block" and "item" definitions with the same id apart, and a
        // repeat of the same pair replaces the earlier one.
        String key = type + ":" + id;
        definitions.put(key, new StoredDefinition(type, id, jsonBytes));
    }

    public void expectAsset(String assetId, long totalSize, byte[] hash, int chunkCount) {
        // A second meta for the same id replaces the pending entry and discards chunks already
        // received.
        pendingAssets.put(assetId, new AssetInfo(assetId, totalSize, hash, chunkCount));
    }

    public boolean storeAssetChunk(String assetId, int chunkIndex, byte[] chunkData) {
        AssetInfo info = pendingAssets.get(assetId);
        if (info == null) return false;
        // A chunk whose index falls outside 0..chunkCount-1, or that would run past totalSize, is
        // rejected without being counted.
        if (chunkIndex < 0 || chunkIndex >= info.chunkCount) return false;
        long offset = (long) chunkIndex * CHUNK_SIZE;
        if (offset + chunkData.length > info.data.length) return false;
        System.arraycopy(chunkData, 0, info.data, (int) offset, chunkData.length);
        info.receivedChunks++;
        // On the final chunk the asset leaves pending either way: it goes into completed on a
        // matching hash and is dropped on a mismatch. A bad asset therefore keeps isSyncComplete
        // false through the completed count.
        if (info.receivedChunks == info.chunkCount) {
            if (!verifyHash(info.data, info.hash)) {
                pendingAssets.remove(assetId);
                return false;
            }
            completedAssets.put(assetId, info.data);
            pendingAssets.remove(assetId);
            return true;
        }
        return false;
    }

    private static boolean verifyHash(byte[] data, byte[] expectedHash) {
        try {
            byte[] actual = MessageDigest.getInstance("SHA-256").digest(data);
            return MessageDigest.isEqual(actual, expectedHash);
        } catch (Exception e) {
            return false;
        }
    }

    public void setExpectedCounts(int defs, int assets) {
        this.expectedDefCount = defs;
        this.expectedAssetCount = assets;
    }

    public int getDefinitionCount() { return definitions.size(); }
    public int getCompletedAssetCount() { return completedAssets.size(); }

    /**
     * All three must hold, so an open pending entry or any count mismatch makes the sync
     * incomplete.
     */
    public boolean isSyncComplete() {
        return definitions.size() == expectedDefCount
                && completedAssets.size() == expectedAssetCount
                && pendingAssets.isEmpty();
    }

    public byte[] getAssetData(String assetId) { return completedAssets.get(assetId); }

    public void completeAsset(String assetId) {
        // The empty array marks an asset served from the disk cache.
        completedAssets.put(assetId, new byte[0]);
    }

    public StoredDefinition getDefinition(String type, String id) {
        return definitions.get(type + ":" + id);
    }

    public List<StoredDefinition> getAllDefinitions() {
        return List.copyOf(definitions.values());
    }

    public void clear() {
        definitions.clear();
        pendingAssets.clear();
        completedAssets.clear();
        expectedDefCount = 0;
        expectedAssetCount = 0;
    }
}
