/*
 * Treats a mob as offscreen exactly when the level's m_45930_ lookup around it, within
 * VIEW_DISTANCE 64, yields null.
 */
package com.example.teammanagement.ai;

import net.minecraft.world.entity.Mob;

public final class OffscreenAiUtil {
    private static final double VIEW_DISTANCE = 64.0;

    private OffscreenAiUtil() {}

    public static boolean isOffscreen(Mob mob) {
        return mob.m_9236_().m_45930_(mob, VIEW_DISTANCE) == null;
    }
}
