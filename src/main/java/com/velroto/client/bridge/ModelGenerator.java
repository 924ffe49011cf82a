/*
 * Writes JSON block and item models and raw texture bytes as files under the game directory,
 * converting Bedrock-style geometry into Java model elements when given. Each writer builds its
 * model with Gson and resolves a target path from the identifier's namespace and path. isInside
 * then checks that the normalised path stays below the matching base directory before folders are
 * created and the file is written. Write failures are logged and dropped, so callers get no signal
 * of success. Geometry models read bones from the first geometry entry and turn each cube into an
 * element through convertBonesToElements.
 */
package com.velroto.client.bridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates Minecraft JSON model files and writes models and textures
 * to the velroto/generated directory.
 */
public class ModelGenerator {
    /**
     * Every file this class writes lands under gameDir/velroto/generated, in
     * models/<namespace>/block or item, or in textures.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("velroto-bridge");

    private ModelGenerator() {}

    public static Path getGeneratedModelsDir() {
        // The path is rebuilt from the game directory on every call rather than cached.
        return FabricLoader.getInstance().getGameDir()
            .resolve("velroto").resolve("generated").resolve("models");
    }

    public static Path getGeneratedTexturesDir() {
        return FabricLoader.getInstance().getGameDir()
            .resolve("velroto").resolve("generated").resolve("textures");
    }

    /**
     * Generates a simple block model referencing a specific texture.
     * Uses cube_all parent model with the given texture path.
     */
    public static void generateBlockCubeAll(Identifier blockId, String texturePath) {
        JsonObject model = new JsonObject();
        // The texturePath string is copied verbatim into textures.all; no namespace or prefix is
        // added here.
        model.addProperty("parent", "minecraft:block/cube_all");

        JsonObject textures = new JsonObject();
        textures.addProperty("all", texturePath);
        model.add("textures", textures);

        Path modelDir = getGeneratedModelsDir()
            .resolve(blockId.getNamespace())
            .resolve("block");
        Path modelFile = modelDir.resolve(blockId.getPath() + ".json");

        // Both checks normalise the paths, so an identifier path that climbs out with .. is
        // rejected. For example, path ../../../x resolves from models/ns/block up to
        // generated/x.json, outside models, and nothing is written.
        if (!isInside(getGeneratedModelsDir(), modelDir) || !isInside(getGeneratedModelsDir(), modelFile)) {
            LOGGER.error("Model path for {} is outside the generated models directory", blockId);
            return;
        }

        try {
            Files.createDirectories(modelDir);
            // writeString truncates and overwrites an existing model with the same identifier.
            Files.writeString(modelFile, model.toString());
            LOGGER.debug("Generated block model: {}", modelFile);
        } catch (IOException e) {
            LOGGER.error("Failed to write model for {}", blockId, e);
        }
    }

    /**
     * Generates a simple item model referencing a texture layer.
     * Uses the minecraft item/handheld parent.
     */
    public static void generateItemHandheld(Identifier itemId, String texturePath) {
        JsonObject model = new JsonObject();
        // Item models go to models/<namespace>/item and pass the same containment check as block
        // models.
        model.addProperty("parent", "minecraft:item/handheld");

        JsonObject textures = new JsonObject();
        textures.addProperty("layer0", texturePath);
        model.add("textures", textures);

        Path modelDir = getGeneratedModelsDir()
            .resolve(itemId.getNamespace())
            .resolve("item");
        Path modelFile = modelDir.resolve(itemId.getPath() + ".json");

        if (!isInside(getGeneratedModelsDir(), modelDir) || !isInside(getGeneratedModelsDir(), modelFile)) {
            LOGGER.error("Model path for {} is outside the generated models directory", itemId);
            return;
        }

        try {
            Files.createDirectories(modelDir);
            Files.writeString(modelFile, model.toString());
            LOGGER.debug("Generated item model: {}", modelFile);
        } catch (IOException e) {
            LOGGER.error("Failed to write model for {}", itemId, e);
        }
    }

    /**
     * Writes a PNG texture to the generated textures directory.
     */
    public static void writeTexture(Identifier id, byte[] pngData) {
        String path = id.getPath();
        // Only a leading textures/ is stripped. For example, textures/block/ore.png is written to
        // the textures directory as block/ore.png, while block/ore.png is used unchanged.
        if (path.startsWith("textures/")) {
            path = path.substring("textures/".length());
        }
        Path textureFile = getGeneratedTexturesDir().resolve(path);
        // Only the file is checked here, since its parent directory is derived from that same
        // resolved path.
        if (!isInside(getGeneratedTexturesDir(), textureFile)) {
            LOGGER.error("Texture path for {} is outside the generated textures directory", id);
            return;
        }
        try {
            Files.createDirectories(textureFile.getParent());
            Files.write(textureFile, pngData);
            LOGGER.debug("Wrote texture: {}", textureFile);
        } catch (IOException e) {
            LOGGER.error("Failed to write texture {}", id, e);
        }
    }

    /**
     * Generates a block model from Bedrock geometry JSON at models/{ns}/block/{path}.json.
     * Falls back to the cube_all parent when the geometry yields no cube elements.
     */
    public static void writeBlockModelFromGeometry(Identifier blockId, byte[] geoJsonBytes) {
        // Parsing sits outside the try, so malformed geometry JSON throws to the caller instead of
        // being logged.
        JsonObject geometry = JsonParser.parseString(new String(geoJsonBytes)).getAsJsonObject();
        JsonObject model = new JsonObject();
        model.addProperty("parent", "minecraft:block/block");

        JsonObject textures = new JsonObject();
        textures.addProperty("particle", "#all");
        // The model always refers to the block's own texture name, namespace:block/path, and
        // particle reuses it through #all.
        textures.addProperty("all", blockId.getNamespace() + ":block/" + blockId.getPath());
        model.add("textures", textures);

        // Convert Bedrock bones to Java elements
        JsonArray elements = new JsonArray();

        // Only an array-shaped minecraft:geometry is read, and only its first entry; other entries
        // add no elements.
        if (geometry.has("minecraft:geometry")) {
            JsonElement geoElement = geometry.get("minecraft:geometry");
            if (geoElement.isJsonArray()) {
                var geoArray = geoElement.getAsJsonArray();
                if (geoArray.size() > 0) {
                    JsonObject firstGeo = geoArray.get(0).getAsJsonObject();
                    if (firstGeo.has("bones")) {
                        convertBonesToElements(firstGeo.getAsJsonArray("bones"), elements);
                    }
                }
            }
        }

        if (elements.isEmpty()) {
            // Fallback to cube_all if no valid geometry
            model.addProperty("parent", "minecraft:block/cube_all");
        } else {
            model.add("elements", elements);
        }

        Path modelDir = getGeneratedModelsDir()
            .resolve(blockId.getNamespace())
            .resolve("block");
        Path modelFile = modelDir.resolve(blockId.getPath() + ".json");

        if (!isInside(getGeneratedModelsDir(), modelDir) || !isInside(getGeneratedModelsDir(), modelFile)) {
            LOGGER.error("Model path for {} is outside the generated models directory", blockId);
            return;
        }

        try {
            Files.createDirectories(modelDir);
            Files.writeString(modelFile, model.toString());
            LOGGER.debug("Generated block model from geometry: {}", modelFile);
        } catch (IOException e) {
            LOGGER.error("Failed to write geometry model for {}", blockId, e);
        }
    }

    private static boolean isInside(Path baseDir, Path file) {
        Path base = baseDir.toAbsolutePath().normalize();
        Path target = file.toAbsolutePath().normalize();
        // Equality is excluded so the base directory itself is never accepted as a file target.
        return target.startsWith(base) && !target.equals(base);
    }

    private static void convertBonesToElements(JsonArray bones, JsonArray elements) {
        for (var boneElement : bones) {
            JsonObject bone = boneElement.getAsJsonObject();
            // Bones lacking a cubes array are skipped without adding elements.
            if (!bone.has("cubes") || !bone.get("cubes").isJsonArray()) continue;

            for (var cubeElement : bone.getAsJsonArray("cubes")) {
                JsonObject cube = cubeElement.getAsJsonObject();
                JsonObject element = new JsonObject();

                if (cube.has("origin") && cube.has("size")) {
                    var origin = cube.getAsJsonArray("origin");
                    var size = cube.getAsJsonArray("size");
                    // Bedrock: origin=[x,y,z], size=[w,h,d]
                    // Java: from=[x+8,y,z+8], to=[x+8+w, y+h, z+8+d]
                    JsonArray from = new JsonArray();
                    JsonArray to = new JsonArray();
                    // Bedrock centres x and z on the block, so they are shifted by 8. For example,
                    // origin [-8,0,-8] with size [16,16,16] gives from [0,0,0] and to [16,16,16].
                    for (int i = 0; i < 3; i++) {
                        // An origin or size array with fewer than three entries makes get throw,
                        // which propagates out of writeBlockModelFromGeometry.
                        float o = origin.get(i).getAsFloat() + (i == 1 ? 0 : 8);
                        float s = size.get(i).getAsFloat();
                        from.add(o);
                        to.add(o + s);
                    }
                    element.add("from", from);
                    element.add("to", to);
                }

                // Default face block: all faces use "all" texture
                JsonObject faces = new JsonObject();
                // Every cube gets all six faces, each textured #all and culled against the
                // neighbour on its own side.
                String[] faceNames = {"down", "up", "north", "south", "west", "east"};
                for (String face : faceNames) {
                    JsonObject faceObj = new JsonObject();
                    faceObj.addProperty("texture", "#all");
                    faceObj.addProperty("cullface", face);
                    faces.add(face, faceObj);
                }
                element.add("faces", faces);

                elements.add(element);
            }
        }
    }
}
