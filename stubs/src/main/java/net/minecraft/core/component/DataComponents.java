// Stand-in for Minecraft's DataComponents: the built-in item stack components the mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Unbreakable;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC, ByteBufCodecs.COMPOUND_TAG.map(CustomData::of, CustomData::copyTag));
    /**
     * A bare boolean here; Minecraft saves an object with an optional show_in_tooltip field.
     */
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable", Codec.BOOL.xmap(Unbreakable::new, Unbreakable::showInTooltip), ByteBufCodecs.BOOL.map(Unbreakable::new, Unbreakable::showInTooltip));
    /**
     * No codecs: these components can't be saved or synced here, unlike Minecraft.
     */
    public static final DataComponentType<Tool> TOOL = register("tool", null, null);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", null, null);

    private static <T> DataComponentType<T> register(String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> stream) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), DataComponentType.<T>builder().persistent(codec).networkSynchronized(stream).build());
    }
    public static void bootstrap() {}
}
