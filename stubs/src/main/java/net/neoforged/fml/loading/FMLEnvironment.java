// Stand-in for FML's FMLEnvironment: this one process is the client (as in singleplayer).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
