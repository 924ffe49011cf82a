// Stand-in for Fabric API's internals: the built-in pack set that the game's resource reload lists.
package net.fabricmc.fabric.impl.resource;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.impl.resource.pack.ModNioPackResources;
import net.minecraft.network.chat.Component;

public final class ResourceLoaderImpl {
    private static final Set<BuiltinPackResourcesEntry> BUILTIN_PACK_RESOURCES = new LinkedHashSet<>();

    private ResourceLoaderImpl() {}

    /** A copy of the built-in pack set. Not Fabric API: the stand-in game reads it. */
    public static List<BuiltinPackResourcesEntry> builtinPacks() {
        return List.copyOf(BUILTIN_PACK_RESOURCES);
    }

    public record BuiltinPackResourcesEntry(Component name, ModNioPackResources pack) {}
}
