// Stand-in for Minecraft's ResourceManager: opens resources by location.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    InputStream open(ResourceLocation id) throws IOException;
}
