/*
 * Limits how far one movement order reaches: a target within MAX_LEG blocks is returned as it is,
 * and a farther one is replaced by a point MAX_LEG blocks from the mob along the line toward it.
 */
package com.example.teammanagement.ai;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class NodeRouter {
    private static final double MAX_LEG = 16.0;

    private NodeRouter() {}

    public static Vec3 getWaypoint(Mob mob, Vec3 to) {
        Vec3 from = mob.m_20182_();
        // The comparison is squared, against 256; a target 10 blocks away (100) is returned
        // unchanged.
        if (from.m_82557_(to) <= MAX_LEG * MAX_LEG) return to;
        return from.m_82549_(to.m_82546_(from).m_82541_().m_82542_(MAX_LEG, MAX_LEG, MAX_LEG));
    }
}
