/*
 * Goal that steers a mob toward its m_5448_ target on each tick, through MacroPathPlanner first
 * and otherwise through the mob's own m_21573_ navigation.
 */
package com.example.teammanagement.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public class MacroChaseGoal extends Goal {
    private static final double SPEED = 1.0;
    private final Mob mob;

    public MacroChaseGoal(Mob mob) {
        this.mob = mob;
        // Declaring MOVE lets the goal selector keep other MOVE goals from running alongside this
        // one.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_5448_() != null;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        Vec3 to = target.m_20182_();
        // When the planner returns false, a direct m_26519_ order goes to the target's current
        // position at the same SPEED.
        if (!MacroPathPlanner.tryDriveTowards(mob, to, SPEED)) {
            mob.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, SPEED);
        }
    }
}
