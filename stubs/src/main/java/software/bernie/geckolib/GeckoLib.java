// Stand-in for GeckoLib's main class: its mod id.
package software.bernie.geckolib;

public final class GeckoLib {
    public static final String MOD_ID = "geckolib";
}
