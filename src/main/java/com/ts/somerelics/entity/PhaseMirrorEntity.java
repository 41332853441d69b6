package com.ts.somerelics.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Landing spots for Phase's teleports: a block with a solid block below and room for the entity
 * above.
 */
public class PhaseMirrorEntity {

    private static final int TRIES = 16;

    /**
     * A random spot within the horizontal radius around the entity, searched up to verticalRange
     * blocks above and below its feet, or null when none of the tries finds one.
     */
    public static Vec3 findLandPos(LivingEntity entity, int radius, int verticalRange) {
        RandomSource random = entity.getRandom();
        BlockPos feet = entity.blockPosition();
        for (int i = 0; i < TRIES; i++) {
            int dx = radius > 0 ? random.nextInt(2 * radius + 1) - radius : 0;
            int dz = radius > 0 ? random.nextInt(2 * radius + 1) - radius : 0;
            Vec3 spot = findInColumn(entity, feet.offset(dx, 0, dz), verticalRange);
            if (spot != null) return spot;
        }
        return null;
    }

    /**
     * The spot at the given distance along the direction, or the nearest one short of it, searched
     * up to verticalRange blocks above and below; null when the whole way has none.
     */
    public static Vec3 findLandPosTowards(LivingEntity entity, Vec3 direction, double distance, int verticalRange) {
        for (double d = distance; d >= 1.0; d -= 0.5) {
            Vec3 target = entity.position().add(direction.scale(d));
            Vec3 spot = findInColumn(entity, BlockPos.containing(target), verticalRange);
            if (spot != null) return spot;
        }
        return null;
    }

    private static Vec3 findInColumn(LivingEntity entity, BlockPos base, int verticalRange) {
        for (int dy = 0; dy <= verticalRange; dy++) {
            for (int sign : new int[]{1, -1}) {
                BlockPos pos = base.offset(0, dy * sign, 0);
                if (canStand(entity, pos)) return Vec3.atBottomCenterOf(pos);
                if (dy == 0) break;
            }
        }
        return null;
    }

    private static boolean canStand(LivingEntity entity, BlockPos pos) {
        Level level = entity.level();
        if (!level.getBlockState(pos.below()).isSolid()) return false;
        int height = Math.max(1, (int) Math.ceil(entity.getBbHeight()));
        for (int h = 0; h < height; h++) {
            if (level.getBlockState(pos.above(h)).isSolid()) return false;
        }
        return true;
    }
}
