// Stand-in for Minecraft's RegistryAccess: the registries a server knows, including data-driven damage types.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        for (Registry<?> r : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK, BuiltInRegistries.DATA_COMPONENT_TYPE,
                BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.MOB_EFFECT)) registries.put(r.key(), r);
        Registry<DamageType> damage = new Registry<>(Registries.DAMAGE_TYPE);
        DamageTypes.bootstrap(damage);
        // A file whose id is already bootstrapped is skipped, so data cannot replace a built-in
        // damage type, unlike data pack overrides in Minecraft.
        scanData("damage_type", (id, json) -> {
            // Only message_id and exhaustion are read, and exhaustion defaults to 0; Minecraft's
            // damage type codec requires scaling and exhaustion and reads further optional fields.
            if (!damage.containsKey(id)) Registry.register(damage, id, new DamageType(json.get("message_id").getAsString(),
                    json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0f));
        });
        registries.put(damage.key(), damage);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) r;
    }

    public static void scanData(String dir, BiConsumer<ResourceLocation, JsonObject> sink) {
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                Path root;
                if (url.getProtocol().equals("jar")) {
                    FileSystem fs;
                    try { fs = FileSystems.newFileSystem(url.toURI(), Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(url.toURI()); }
                    root = fs.getPath("/data");
                } else root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                        Path rel = root.relativize(p);
                        if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals(dir)) continue;
                        String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                        try (Reader in = Files.newBufferedReader(p)) {
                            sink.accept(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), path.substring(0, path.length() - 5)),
                                    JsonParser.parseReader(in).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Reading data/*/" + dir + " failed", e);
        }
    }
}
