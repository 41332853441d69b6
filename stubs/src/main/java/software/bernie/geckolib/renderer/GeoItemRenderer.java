// Stand-in for GeckoLib's GeoItemRenderer: runs an item's controllers and checks its model, texture and animation exist (nothing is drawn).
package software.bernie.geckolib.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    private final GeoModel<T> model;
    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }

    /** Runs the stack's item controllers; throws IllegalStateException if the model, texture or a picked animation is missing. */
    @SuppressWarnings("unchecked")
    @Override
    public void renderByItem(ItemStack stack) {
        T item = (T) stack.getItem();
        for (AnimationController<?> c : item.getAnimatableInstanceCache().getManager().getAnimationControllers().values()) c.process();
        read(model.getModelResource(item), false);
        read(model.getTextureResource(item), false);
        ResourceLocation anim = model.getAnimationResource(item);
        JsonObject anims = read(anim, true);
        for (AnimationController<?> c : item.getAnimatableInstanceCache().getManager().getAnimationControllers().values()) {
            String name = c.getCurrentAnimationName();
            if (name != null && (anims == null || !anims.has(name))) throw new IllegalStateException("animation " + name + " missing in " + anim);
        }
    }

    /** Checks the resource exists; with json, returns its "animations" object. */
    private static JsonObject read(ResourceLocation id, boolean json) {
        InputStream in = GeoItemRenderer.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath());
        if (in == null) throw new IllegalStateException("missing resource " + id);
        try (in) {
            return json ? JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("animations") : null;
        } catch (Exception e) { throw new IllegalStateException("bad resource " + id, e); }
    }
}
