/*
 * Checks that ModelGenerator turns geometry bones into block model elements, and that it writes
 * textures inside its generated textures dir without letting an id climb out of that dir.
 */
package com.velroto.client.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class ModelGeneratorTest {
    /**
     * Writes the geometry for the id, then reads back <models dir>/<namespace>/block/<path>.json
     * as parsed JSON.
     */
    private static JsonObject writeGeometry(String id, String geometry) throws IOException {
        Identifier block = Identifier.parse(id);
        ModelGenerator.writeBlockModelFromGeometry(block, geometry.getBytes(StandardCharsets.UTF_8));
        Path file = ModelGenerator.getGeneratedModelsDir().resolve(block.getNamespace()).resolve("block/" + block.getPath() + ".json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void geometryBonesBecomeElementsAndNoCubesFallBackToCubeAll() throws IOException {
        JsonObject model = writeGeometry("geotest:pillar", """
                {"minecraft:geometry": [{"bones": [{"cubes": [{"origin": [-8, 0, -8], "size": [16, 16, 16]}]}]}]}""");
        assertEquals("minecraft:block/block", model.get("parent").getAsString());
        JsonObject element = model.getAsJsonArray("elements").get(0).getAsJsonObject();
        // Here the cube with origin -8,0,-8 and size 16 becomes from 0,0,0 to 16,16,16: x and z
        // move by +8, y stays, and to is from plus size.
        assertEquals("[0.0,0.0,0.0]", element.get("from").toString());
        assertEquals("[16.0,16.0,16.0]", element.get("to").toString());

        // A bone with no cubes gives no elements, and the model falls back to the cube_all parent.
        JsonObject empty = writeGeometry("geotest:empty", "{\"minecraft:geometry\": [{\"bones\": [{}]}]}");
        assertEquals("minecraft:block/cube_all", empty.get("parent").getAsString());
        assertFalse(empty.has("elements"));
    }

    @Test
    void texturesLoseALeadingTexturesFolderAndStayInsideTheTexturesDir() throws IOException {
        Path textures = ModelGenerator.getGeneratedTexturesDir();
        // Deleted first so that the existence check proves this call wrote the file.
        Files.deleteIfExists(textures.resolve("block/ore.png"));
        // The leading textures/ folder is dropped from the path, so the file lands at
        // block/ore.png in the textures dir.
        ModelGenerator.writeTexture(Identifier.parse("textest:textures/block/ore.png"), new byte[] {1});
        assertTrue(Files.exists(textures.resolve("block/ore.png")));

        ModelGenerator.writeTexture(Identifier.parse("textest:../escaped_texture.png"), new byte[] {1});
        assertFalse(Files.exists(textures.resolveSibling("escaped_texture.png")));
    }
}
