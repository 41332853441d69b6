// Stand-in for GeckoLib's AnimatableInstanceCache: holds an animatable's controllers, registered lazily once.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<?> manager;
    public AnimatableInstanceCache(GeoAnimatable animatable) { this.animatable = animatable; }
    /**
     * One manager serves every caller, with none of GeckoLib's per-id managers.
     */
    public synchronized AnimatableManager<?> getManager() {
        if (manager == null) {
            AnimatableManager<?> m = new AnimatableManager<>(animatable);
            animatable.registerControllers(new AnimatableManager.ControllerRegistrar(m));
            manager = m;
        }
        return manager;
    }
}
