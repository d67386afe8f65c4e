/*
 * Tag-based downed status, plus the config switch for the feature.
 */
package com.example.teammanagement.downed;

import com.example.teammanagement.config.TeamConfig;

import net.minecraft.world.entity.LivingEntity;

public final class DownedManager {
    public static final String DOWNED_TAG = "tm_downed";

    private DownedManager() {}

    public static boolean isEnabled() {
        return TeamConfig.COMMON.downedEnabled.get();
    }

    public static boolean isDowned(LivingEntity entity) {
        // Only the DOWNED_TAG marker is checked; isEnabled is not consulted here.
        return entity.m_19880_().contains(DOWNED_TAG);
    }
}
