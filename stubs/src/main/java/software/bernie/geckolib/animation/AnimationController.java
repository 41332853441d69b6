// Stand-in for GeckoLib's AnimationController: asks its handler which animation to play and remembers it.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> { PlayState handle(AnimationState<A> state); }
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;
    private PlayState lastState = PlayState.STOP;
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable; this.name = name; this.handler = handler;
    }
    /** One controller run: asks the handler; a STOP result clears the animation. */
    public PlayState process() {
        lastState = handler.handle(new AnimationState<>(animatable, this));
        if (lastState == PlayState.STOP) current = null;
        return lastState;
    }
    public void setAnimation(RawAnimation a) { current = a; }
    /** The first stage's animation name, or null when none is set. */
    public String getCurrentAnimationName() { return current == null || current.getStages().isEmpty() ? null : current.getStages().get(0).animationName(); }
    public String getName() { return name; }
}
