/*
 * Builds a 9x9 client texture from the relics rank-up button image, cut by this mod's mask,
 * registers it with the texture manager and caches its location for later calls. The source and
 * mask are read from resources, combined pixel by pixel, sampled down with fixed coordinate
 * tables, and wrapped in a DynamicTexture. On any exception the mask texture's location is
 * returned instead and nothing is cached, so the next call tries again.
 */
package com.ts.somerelics.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class RankUpTextureProcessor {
    /**
     * Null until the first successful build; after that each call returns it without reading
     * resources again.
     */
    private static ResourceLocation dynamicTextureLocation = null;

    // 圖片資源路徑
    private static final ResourceLocation SOURCE_RELIC_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("relics", "textures/gui/description/relic/rankup_button_active.png");
    private static final ResourceLocation MASK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("somerelics", "textures/gui/item_state/rankup_decline.png");

    public static ResourceLocation getOrCreateRankUpTexture() {
        if (dynamicTextureLocation != null) {
            return dynamicTextureLocation;
        }

        ResourceManager resourceManager = Minecraft.getInstance().getResourceManager();

        try {
            try (InputStream srcStream = resourceManager.open(SOURCE_RELIC_TEXTURE);
                 InputStream maskStream = resourceManager.open(MASK_TEXTURE);
                 NativeImage srcImg = NativeImage.read(srcStream);
                 NativeImage maskImg = NativeImage.read(maskStream)) {

                // Only the overlap of the two images is processed, so images of different sizes
                // are never read out of bounds.
                int width = Math.min(srcImg.getWidth(), maskImg.getWidth());
                int height = Math.min(srcImg.getHeight(), maskImg.getHeight());

                // 1. 第一次處理：完成遮罩切割，並將黑色像素轉為透明
                NativeImage processedImage = new NativeImage(width, height, false);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int srcPixel = srcImg.getPixelRGBA(x, y);
                        int maskPixel = maskImg.getPixelRGBA(x, y);

                        // The packed pixel is read with alpha in the top byte, followed by blue,
                        // green and red down to the lowest byte.
                        int srcA = (srcPixel >> 24) & 0xFF;
                        int maskA = (maskPixel >> 24) & 0xFF;

                        // A pixel survives only where the mask is nearly transparent (alpha 10 or
                        // less) and the source is not fully transparent. Pure black survivors are
                        // cleared as well, so the mask's opaque area and black outlines both
                        // become holes.
                        if (maskA <= 10 && srcA != 0) {
                            int srcB = (srcPixel >> 16) & 0xFF;
                            int srcG = (srcPixel >> 8) & 0xFF;
                            int srcR = srcPixel & 0xFF;

                            if (srcR == 0 && srcG == 0 && srcB == 0) {
                                processedImage.setPixelRGBA(x, y, 0x00000000);
                            } else {
                                processedImage.setPixelRGBA(x, y, srcPixel);
                            }
                        } else {
                            processedImage.setPixelRGBA(x, y, 0x00000000);
                        }
                    }
                }

                // ========================================================
                // 2. 第二次處理：寫死不規則取樣並組合成 9x9 圖像
                // ========================================================
                int targetSize = 9;
                NativeImage finalImage = new NativeImage(targetSize, targetSize, false);

                // Each output column and row copies one fixed source coordinate, so the result is
                // not a uniform scale: column sample 7 appears twice and row 6 is skipped. The
                // indices reach 10 and 11, so the processed image must be at least 11 wide and 12
                // tall.
                int[] sampleMapX = {3, 4, 5, 6, 7, 7, 8, 9, 10};
                int[] sampleMapY = {2, 3, 4, 5, 7, 8, 9, 10, 11};

                // 進行點對點圖像像素拷貝
                for (int outY = 0; outY < targetSize; outY++) {
                    int srcY = sampleMapY[outY];
                    for (int outX = 0; outX < targetSize; outX++) {
                        int srcX = sampleMapX[outX];
                        int pixel = processedImage.getPixelRGBA(srcX, srcY);
                        finalImage.setPixelRGBA(outX, outY, pixel);
                    }
                }

                // finalImage is left open because the DynamicTexture now holds it as its pixel
                // data.
                processedImage.close(); // 釋放中間產物記憶體

                DynamicTexture dynamicTexture = new DynamicTexture(finalImage);
                // Fixed location in the mod namespace; because it is cached, the texture is
                // registered only once while the class stays loaded.
                dynamicTextureLocation = ResourceLocation.fromNamespaceAndPath("somerelics", "textures/gui/item_state/dynamic_rankup");
                Minecraft.getInstance().getTextureManager().register(dynamicTextureLocation, dynamicTexture);

                return dynamicTextureLocation;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MASK_TEXTURE;
        }
    }
}
