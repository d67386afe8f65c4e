/*
 * Decides which mobs may climb, and gives a climbing mob its upward push.
 */
package com.example.teammanagement.ai;

import com.example.teammanagement.TeamManagementMod;
import com.example.teammanagement.downed.DownedManager;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class StrategicClimbManager {
    private static final double CLIMB_SPEED = 0.5;

    private StrategicClimbManager() {}

    public static boolean isClimbCapableTeamMob(Mob mob) {
        // A team mob is excluded while it carries the downed tag, whether or not
        // DownedManager.isEnabled is true.
        return mob.m_19880_().contains(TeamManagementMod.TEAM_TAG) && !DownedManager.isDowned(mob);
    }

    public static void requestClimb(Mob mob) {
        Vec3 v = mob.m_20184_();
        // Only the vertical component changes, raised to at least CLIMB_SPEED: -0.3 becomes 0.5,
        // while 0.8 stays 0.8.
        mob.m_20256_(new Vec3(v.f_82479_, Math.max(v.f_82480_, CLIMB_SPEED), v.f_82481_));
        // f_19789_ is reset to zero on every climb request.
        mob.f_19789_ = 0.0F;
    }
}
