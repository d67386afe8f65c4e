/*
 * Sorts the column of blocks the mob faces into three kinds, from the cells at feet and head
 * height, using WalkabilityGraph.isSolid.
 */
package com.example.teammanagement.ai;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Reads the cell one block ahead of a mob, in the direction it looks. */
public final class ObstacleDetector {
    public enum ObstacleType { NONE, LOW, WALL }

    private ObstacleDetector() {}

    public static ObstacleType checkAhead(Mob mob) {
        Vec3 look = mob.m_20154_();
        // Rounding each look component picks a neighbour, which may be diagonal: look x 0.9, z 0.3
        // gives offset (1, 0), and x 0.6, z -0.8 gives (1, -1).
        BlockPos feet = mob.m_20183_().m_7918_((int) Math.round(look.f_82479_), 0, (int) Math.round(look.f_82481_));
        BlockPos head = feet.m_7918_(0, 1, 0);
        if (!WalkabilityGraph.isSolid(mob.m_9236_(), feet)) return ObstacleType.NONE;
        // A solid feet cell counts as LOW when the head cell passes m_60795_, and as WALL
        // otherwise.
        return mob.m_9236_().m_8055_(head).m_60795_() ? ObstacleType.LOW : ObstacleType.WALL;
    }
}
