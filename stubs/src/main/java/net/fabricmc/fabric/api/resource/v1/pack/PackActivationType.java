// Stand-in for Fabric API: how a built-in pack is enabled.
package net.fabricmc.fabric.api.resource.v1.pack;

public enum PackActivationType {
    ALWAYS_ENABLED
}
