/*
 * Declares getter and setter methods for a UUID held by implementers.
 */
package com.velroto.client.access;

import java.util.UUID;

public interface UUIDAccess {
    UUID velroto$getUUID();
    void velroto$setUUID(UUID uuid);
}
