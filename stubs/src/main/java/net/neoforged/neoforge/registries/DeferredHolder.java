// Stand-in for NeoForge's DeferredHolder: a registry entry filled in when its DeferredRegister registers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;
    protected DeferredHolder(ResourceLocation id) { this.id = id; }
    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry object not present: " + id);
        return value;
    }
    public T value() { return get(); }
    public ResourceLocation getId() { return id; }
    @SuppressWarnings("unchecked")
    void bind(R v) { value = (T) v; }
    @Override
    public boolean equals(Object o) { return o instanceof DeferredHolder<?, ?> h && h.id.equals(id); }
    @Override
    public int hashCode() { return id.hashCode(); }
    @Override
    public String toString() { return "DeferredHolder{" + id + "}"; }
}
