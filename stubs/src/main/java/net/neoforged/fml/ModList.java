// Stand-in for FML's ModList: ids of the mods present in this process.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    final Map<String, ModContainer> mods = new LinkedHashMap<>();
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
    public Set<String> ids() { return mods.keySet(); }
    public ModContainer getContainer(String modId) { return mods.get(modId); }
    /** Test scenes: a library mod present or absent (as when its jar is missing). */
    public void setPresent(String modId, boolean present) { if (present) mods.putIfAbsent(modId, new ModContainer(modId, null)); else mods.remove(modId); }
}
