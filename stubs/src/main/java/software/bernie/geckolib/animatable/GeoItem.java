// Stand-in for GeckoLib's GeoItem: an animated item.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {}
