// Stand-in for FML's ModLoadingContext: the mod being constructed right now.
package net.neoforged.fml;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    ModContainer active;
    public static ModLoadingContext get() { return INSTANCE; }
    public ModContainer getActiveContainer() {
        if (active == null) throw new IllegalStateException("no mod is being loaded");
        return active;
    }
}
