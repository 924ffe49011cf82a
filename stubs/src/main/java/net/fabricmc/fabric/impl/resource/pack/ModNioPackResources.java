// Stand-in for Fabric API's internals: a pack served from a mod's folders.
package net.fabricmc.fabric.impl.resource.pack;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;

public record ModNioPackResources(String id, ModContainer mod, List<Path> basePaths, PackType type,
                                  PackActivationType activationType, boolean modBundled, PackLocationInfo info) {}
