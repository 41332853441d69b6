// Stand-in for FML's mod loading: finds the mod of META-INF/neoforge.mods.toml, constructs it and posts the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = Type.getDescriptor(net.neoforged.fml.common.Mod.class);
    private static final String SUB_DESC = Type.getDescriptor(EventBusSubscriber.class);
    /** Library mods and a class that is present when their stand-in is. */
    private static final Map<String, String> LIBRARIES = Map.of(
            "relics", "it.hurts.sskirillss.relics.api.relics.IRelicItem",
            "curios", "top.theillusivec4.curios.api.CuriosApi",
            "geckolib", "software.bernie.geckolib.animatable.GeoItem");
    private static ModContainer loaded;

    /** Loads the mod once per process (later calls return the same container). */
    public static synchronized ModContainer load() {
        if (loaded != null) return loaded;
        ClassLoader cl = ModLoader.class.getClassLoader();
        URL toml = cl.getResource(TOML);
        if (toml == null) throw new IllegalStateException("No " + TOML + " on the class path");
        String modId = null, section = "";
        List<String[]> deps = new ArrayList<>(); // {modId, required}
        try (InputStream in = toml.openStream()) {
            // Read line by line, not with a TOML parser: only single-line key = value pairs and [
            // ] or [[ ]] headers are understood, and the first modId under a mods header wins,
            // while FML parses the whole file as TOML.
            for (String raw : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String line = raw.strip();
                if (line.startsWith("[")) {
                    section = line.replaceAll("[\\[\\]\\s]", "");
                    if (section.startsWith("dependencies.")) deps.add(new String[]{null, "false"});
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0 || line.startsWith("#")) continue;
                String key = line.substring(0, eq).strip(), val = line.substring(eq + 1).replaceAll("#.*", "").strip().replace("\"", "");
                if (section.equals("mods") && key.equals("modId") && modId == null) modId = val;
                else if (section.startsWith("dependencies.") && !deps.isEmpty()) {
                    String[] d = deps.get(deps.size() - 1);
                    if (key.equals("modId")) d[0] = val;
                    else if ((key.equals("type") && val.equals("required")) || (key.equals("mandatory") && val.equals("true"))) d[1] = "true";
                }
            }
        } catch (IOException e) { throw new IllegalStateException("Cannot read " + toml, e); }
        if (modId == null) throw new IllegalStateException("No modId in " + toml);

        Map<String, ModContainer> mods = ModList.get().mods;
        mods.put("minecraft", new ModContainer("minecraft", null));
        mods.put("neoforge", new ModContainer("neoforge", null));
        LIBRARIES.forEach((id, cls) -> { if (present(cls, cl)) mods.put(id, new ModContainer(id, null)); });
        // Version ranges are never read, so a required dependency passes as soon as its id is
        // present; FML also checks the installed version against the range.
        for (String[] d : deps)
            if (d[0] != null && d[1].equals("true") && !mods.containsKey(d[0]))
                throw new IllegalStateException("Mod " + modId + " requires " + d[0] + ", which is not present");

        // Scan the classes beside the toml for the @Mod class and the subscribers.
        String modClass = null;
        List<AnnotationNode> subs = new ArrayList<>();
        List<String> subNames = new ArrayList<>();
        for (byte[] bytes : classesBeside(toml)) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (node.visibleAnnotations == null) continue;
            for (AnnotationNode a : node.visibleAnnotations) {
                if (a.desc.equals(MOD_DESC) && modId.equals(value(a, "value", null))) modClass = node.name.replace('/', '.');
                if (a.desc.equals(SUB_DESC)) { subs.add(a); subNames.add(node.name.replace('/', '.')); }
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        mods.put(modId, container);
        bootLibrary("top.theillusivec4.curios.common.CuriosEvents", cl);
        bootLibrary("it.hurts.sskirillss.relics.init.RelicsEvents", cl);
        // The client's player follows the local player through respawn (a new ServerPlayer).
        NeoForge.EVENT_BUS.addListener(PlayerEvent.Clone.class, e -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == e.getOriginal()) { mc.player = e.getEntity(); mc.level = e.getEntity().level(); }
        });
        ModLoadingContext.get().active = container;
        try {
            Class<?> main = Class.forName(modClass, true, cl);
            // Only a public constructor taking exactly (IEventBus, ModContainer) works here; FML
            // also accepts other parameter sets, such as ones with Dist, or no parameters.
            main.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            String pkg = modClass.substring(0, modClass.lastIndexOf('.') + 1);
            for (int i = 0; i < subs.size(); i++) {
                AnnotationNode a = subs.get(i);
                String owner = (String) value(a, "modid", "");
                if (!(owner.equals(modId) || owner.isEmpty() && subNames.get(i).startsWith(pkg))) continue;
                List<?> dists = (List<?>) value(a, "value", null);
                if (dists != null && dists.stream().noneMatch(d -> ((String[]) d)[1].equals(FMLEnvironment.dist.name()))) continue;
                Object bus = value(a, "bus", null);
                boolean onModBus = bus != null && ((String[]) bus)[1].equals(EventBusSubscriber.Bus.MOD.name());
                (onModBus ? modBus : NeoForge.EVENT_BUS).register(Class.forName(subNames.get(i), true, cl));
            }
            for (Registry<?> r : registries()) modBus.post(new RegisterEvent(r));
            modBus.post(new RegisterPayloadHandlersEvent());
            // Of the loading events only these three kinds are posted; FML also fires others, such
            // as FMLCommonSetupEvent, which never reach the mod here.
            if (FMLEnvironment.dist == Dist.CLIENT) modBus.post(new FMLClientSetupEvent());
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to load mod " + modId, e);
        } finally {
            ModLoadingContext.get().active = null;
        }
        return loaded = container;
    }

    /** Called once a server exists: lets the mods register their commands on its dispatcher. */
    public static void serverStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    private static Object value(AnnotationNode a, String name, Object def) {
        if (a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        return def;
    }

    private static boolean present(String cls, ClassLoader cl) {
        try { Class.forName(cls, false, cl); return true; } catch (ClassNotFoundException | LinkageError e) { return false; }
    }

    private static void bootLibrary(String cls, ClassLoader cl) {
        if (!present(cls, cl)) return;
        try {
            Class.forName(cls, true, cl).getMethod("register", IEventBus.class).invoke(null, NeoForge.EVENT_BUS);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Library boot failed: " + cls, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Library boot failed: " + cls, e);
        }
    }

    /** Data component types first (items use them in their properties), then every other built-in registry. */
    private static List<Registry<?>> registries() throws IllegalAccessException {
        List<Registry<?>> list = new ArrayList<>(List.of(BuiltInRegistries.DATA_COMPONENT_TYPE));
        for (Field f : BuiltInRegistries.class.getFields())
            if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof Registry<?> r && !list.contains(r)) list.add(r);
        return list;
    }

    private static List<byte[]> classesBeside(URL toml) {
        List<byte[]> out = new ArrayList<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                try (JarFile jar = new JarFile(Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()).toFile())) {
                    for (JarEntry e : Collections.list(jar.entries()))
                        if (e.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(e)) { out.add(in.readAllBytes()); }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> s = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".class"))::iterator) out.add(Files.readAllBytes(p));
                }
            }
        } catch (Exception e) { throw new IllegalStateException("Cannot scan classes beside " + toml, e); }
        return out;
    }
}
