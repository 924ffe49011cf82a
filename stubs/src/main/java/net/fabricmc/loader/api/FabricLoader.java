// Stand-in for Fabric Loader: reads the fabric.mod.json files on the classpath, and serves their
// mods, entrypoints and mixins configs.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The game dir is the working directory. */
    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Finds only classpath mods, not Fabric Loader's built-in ones such as minecraft and java.
        return mods.stream()
                .filter(mod -> mod.get("id").getAsString().equals(id))
                .map(mod -> (ModContainer) () -> new ModMetadata() {
                    @Override
                    public String getId() {
                        return id;
                    }

                    @Override
                    public Version getVersion() {
                        return () -> mod.get("version").getAsString();
                    }
                })
                .findFirst();
    }

    /** Creates each mod's entrypoints of the given key, such as "client". */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (String className : listed("entrypoints", key)) {
            try {
                // Plain class names only; Fabric Loader also accepts adapter objects and
                // class::member references.
                entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + className, e);
            }
        }
        return entrypoints;
    }

    /** The mixins configs that the mods name. Not Fabric API: the stand-in loader's agent reads it. */
    public List<String> getMixinConfigs() {
        return listed(null, "mixins");
    }

    private List<String> listed(String object, String key) {
        List<String> values = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject holder = object == null ? mod : mod.getAsJsonObject(object);
            if (holder != null && holder.has(key)) {
                for (JsonElement value : holder.getAsJsonArray(key)) {
                    // Strings only; Fabric Loader also accepts objects with config and
                    // environment, which getAsString would reject.
                    values.add(value.getAsString());
                }
            }
        }
        return values;
    }
}
