// Stand-in for GeckoLib's AnimatableManager: an animatable's controllers by name.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final T animatable;
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();
    /**
     * Starts empty, unlike GeckoLib, whose constructor calls registerControllers; in this stub the
     * instance cache does that.
     */
    public AnimatableManager(T animatable) { this.animatable = animatable; }
    public T getAnimatable() { return animatable; }
    public Map<String, AnimationController<?>> getAnimationControllers() { return controllers; }
    public record ControllerRegistrar(AnimatableManager<?> manager) {
        public ControllerRegistrar add(AnimationController<?>... cs) {
            for (AnimationController<?> c : cs) manager.controllers.put(c.getName(), c);
            return this;
        }
    }
}
