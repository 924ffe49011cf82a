// Stand-in for Fabric Loader: what a mod's fabric.mod.json says of it.
package net.fabricmc.loader.api;

public interface ModMetadata {
    String getId();

    Version getVersion();
}
