// Stand-in for Minecraft's client: the local player, the level it sees, resources from the class path, textures.
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.InputStream;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Player player;
    public Level level;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final TextureManager textureManager = new TextureManager();
    /**
     * This reads straight from the class path, not from the loaded resource packs as Minecraft
     * does, and throws FileNotFoundException when the file is absent.
     */
    private final ResourceManager resourceManager = id -> {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        return in;
    };
    public static Minecraft getInstance() { return INSTANCE; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
}
