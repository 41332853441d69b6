// Stand-in for Minecraft's HolderSet: a set of registry values, either listed or a tag.
package net.minecraft.core;

import java.util.List;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    boolean contains(T value);
    static <T> HolderSet<T> direct(List<T> values) { return values::contains; }

    record Named<T>(Registry<T> registry, TagKey<T> key) implements HolderSet<T> {
        public boolean contains(T value) { return registry.isIn(key, value); }
    }
}
