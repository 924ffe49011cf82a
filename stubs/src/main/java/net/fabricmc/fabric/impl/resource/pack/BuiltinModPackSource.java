// Stand-in for Fabric API's internals: the source of a mod's built-in packs.
package net.fabricmc.fabric.impl.resource.pack;

import net.minecraft.server.packs.repository.PackSource;

public record BuiltinModPackSource(String modId) implements PackSource {}
