/*
 * Static client-side cache of marked entity ids and of movement, camera and domain flags. Values
 * are written through updateMark and setLockState and read through the query methods, and an id
 * stays marked until updateMark is called with false.
 */
package com.ts.somerelics.client;

import java.util.HashSet;
import java.util.Set;

public class ClientMarkCache {
    // 用於儲存當前客戶端視角下被標記的實體 ID
    private static final Set<Integer> MARKED_ENTITY_IDS = new HashSet<>();
    /**
     * The three flags are replaced together by setLockState, so a caller must pass all three each
     * time.
     */
    private static boolean DOMAIN_ACTIVE = false;
    private static boolean MOVEMENT_LOCKED = false;
    private static boolean CAMERA_LOCKED = false;
    /**
     * Unlike the other flags, this one is public and has no accessor.
     */
    public static boolean CURRENT_RENDERING_TRANSLUCENT = false;

    // 添加或移除標記
    public static void updateMark(int entityId, boolean marked) {
        if (marked) {
            MARKED_ENTITY_IDS.add(entityId);
        } else {
            MARKED_ENTITY_IDS.remove(entityId);
        }
    }

    // 查詢是否被標記
    public static boolean isMarked(int entityId) {
        return MARKED_ENTITY_IDS.contains(entityId);
    }

    public static void setLockState(boolean moveLocked, boolean cameraLocked, boolean domainActive) {
        MOVEMENT_LOCKED = moveLocked;
        CAMERA_LOCKED = cameraLocked;
        DOMAIN_ACTIVE = domainActive;
    }

    public static boolean isMovementLocked() { return MOVEMENT_LOCKED; }
    public static boolean isCameraLocked() { return CAMERA_LOCKED; }
    public static boolean isDomainActive() { return DOMAIN_ACTIVE; }
}
