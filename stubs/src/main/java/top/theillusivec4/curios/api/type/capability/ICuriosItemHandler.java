// Stand-in for Curios' ICuriosItemHandler: an entity's ordered curio slots, read from data/<ns>/curios/{slots,entities} and curios item tags.
package top.theillusivec4.curios.api.type.capability;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

/**
 * Unlike Curios' interface, this is a class built per entity, and only players get slots here,
 * from the "player" entry.
 */
public class ICuriosItemHandler {
    private static Map<String, Map<String, Integer>> entitySlots; // entity type -> slot id -> size, in order
    private static final Map<String, Set<String>> TAGS = new HashMap<>();
    private final LivingEntity entity;
    private final Map<String, ItemStack[]> slots = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity entity) {
        this.entity = entity;
        loadSlots().getOrDefault(entity instanceof Player ? "player" : "", Map.of())
                .forEach((id, n) -> { ItemStack[] a = new ItemStack[n]; Arrays.fill(a, ItemStack.EMPTY); slots.put(id, a); });
    }
    /** Slot id -> size, in slot order. */
    public Map<String, Integer> getSlots() { Map<String, Integer> m = new LinkedHashMap<>(); slots.forEach((k, v) -> m.put(k, v.length)); return m; }
    public ItemStack getStackInSlot(String id, int index) { return slots.get(id)[index]; }
    /** Whether the item tag data/curios/tags/item/<slot>.json (or curio.json) lists the stack's item. */
    public static boolean canEquip(String id, ItemStack stack) {
        String key = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        return tag(id).contains(key) || tag("curio").contains(key);
    }
    /** Puts the stack in the slot; calls the old item's onUnequip and the new one's onEquip when the stack changes. */
    public void setEquippedCurio(String id, int index, ItemStack stack) {
        ItemStack[] a = slots.get(id);
        if (a == null || index < 0 || index >= a.length) throw new IllegalArgumentException("no curio slot " + id + "#" + index);
        // Curios sets stacks without this tag check and fires its equip hooks from its tick, not
        // from this call.
        if (!stack.isEmpty() && !canEquip(id, stack)) throw new IllegalArgumentException(stack.getItem() + " does not fit curio slot " + id);
        ItemStack prev = a[index];
        a[index] = stack;
        if (prev == stack) return;
        SlotContext ctx = new SlotContext(id, entity, index, false, true);
        if (!prev.isEmpty() && prev.getItem() instanceof ICurioItem c) c.onUnequip(ctx, stack, prev);
        if (!stack.isEmpty() && stack.getItem() instanceof ICurioItem c) c.onEquip(ctx, prev, stack);
    }
    /** Sets a slot without calling hooks (moves at respawn). */
    public void setSilently(String id, int index, ItemStack stack) { slots.get(id)[index] = stack; }
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> out = new ArrayList<>();
        // Contexts here are always non-cosmetic and visible.
        slots.forEach((id, a) -> { for (int i = 0; i < a.length; i++) if (!a[i].isEmpty() && filter.test(a[i])) out.add(new SlotResult(new SlotContext(id, entity, i, false, true), a[i])); });
        return out;
    }
    public List<SlotResult> findCurios(Item item) { return findCurios(s -> s.getItem() == item); }
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) { return findCurios(filter).stream().findFirst(); }
    public Optional<SlotResult> findFirstCurio(Item item) { return findFirstCurio(s -> s.getItem() == item); }

    private static synchronized Set<String> tag(String slot) {
        return TAGS.computeIfAbsent(slot, s -> {
            Set<String> out = new HashSet<>();
            try {
                // Reads only curios-namespace tag files on the class path and takes each value as
                // a plain item id, so a "#tag" reference never matches.
                for (URL u : Collections.list(ICuriosItemHandler.class.getClassLoader().getResources("data/curios/tags/item/" + s + ".json")))
                    try (var r = new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)) {
                        for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("values")) out.add(e.getAsString());
                    }
            } catch (Exception e) { throw new IllegalStateException("curios tag " + s, e); }
            return out;
        });
    }
    private static synchronized Map<String, Map<String, Integer>> loadSlots() {
        // Loads once per JVM from the class path, never on a data-pack reload as in Curios.
        if (entitySlots != null) return entitySlots;
        Map<String, Integer> sizes = new HashMap<>();
        Map<String, Map<String, Integer>> out = new HashMap<>();
        try {
            for (Path p : files("curios/slots")) {
                String n = p.getFileName().toString();
                JsonObject o = read(p);
                // Only "size" is read, so slots follow the entities files' order rather than a
                // slot's own order field.
                sizes.put(n.substring(0, n.length() - 5), o.has("size") ? o.get("size").getAsInt() : 1);
            }
            for (Path p : files("curios/entities")) {
                JsonObject o = read(p);
                for (JsonElement en : o.getAsJsonArray("entities")) {
                    String type = en.getAsString().replace("minecraft:", "");
                    for (JsonElement sl : o.getAsJsonArray("slots")) out.computeIfAbsent(type, k -> new LinkedHashMap<>()).putIfAbsent(sl.getAsString(), 0);
                }
            }
        } catch (Exception e) { throw new IllegalStateException("curios slot data", e); }
        out.values().forEach(m -> m.replaceAll((id, z) -> sizes.getOrDefault(id, 1)));
        return entitySlots = out;
    }
    private static JsonObject read(Path p) throws Exception { try (var r = Files.newBufferedReader(p)) { return JsonParser.parseReader(r).getAsJsonObject(); } }
    /** All data/<any namespace>/<sub>/*.json on the class path, sorted by file name. */
    private static List<Path> files(String sub) throws Exception {
        List<Path> out = new ArrayList<>();
        for (URL u : Collections.list(ICuriosItemHandler.class.getClassLoader().getResources("data"))) {
            URI uri = u.toURI();
            Path root;
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try { fs = FileSystems.newFileSystem(uri, Map.of()); } catch (FileSystemAlreadyExistsException e) { fs = FileSystems.getFileSystem(uri); }
                root = fs.getPath("/data");
            } else root = Path.of(uri);
            try (Stream<Path> ns = Files.list(root)) {
                for (Path n : ns.toList()) {
                    Path d = n.resolve(sub);
                    if (Files.isDirectory(d)) try (Stream<Path> fs = Files.list(d)) { fs.filter(f -> f.toString().endsWith(".json")).forEach(out::add); }
                }
            }
        }
        out.sort(Comparator.comparing(p -> p.getFileName().toString()));
        return out;
    }
}
