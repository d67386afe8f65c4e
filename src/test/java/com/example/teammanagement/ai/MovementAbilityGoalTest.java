/*
 * Checks MovementAbilityGoal on mobs whose cortex action is fixed in advance by giving one sensed
 * state a weight of 100.0 through WarRoom.updateWeights. The tests call m_8036_, m_8037_ and
 * m_8045_ on the goal directly and advance time only with level.tick or TestWorld.tick, so waits
 * count level ticks while a slide's length counts m_8037_ calls. The first test instead joins its
 * mob to the level through TestWorld.joinTeamMob and lets one level tick drive it.
 */
package com.example.teammanagement.ai;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.TeamManagementMod;
import com.example.teammanagement.TestWorld;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.cortex.CortexSensors;
import com.example.teammanagement.cortex.TacticalCortex;
import com.example.teammanagement.cortex.TacticalCortex.CortexAction;
import com.example.teammanagement.cortex.WarRoom;
import com.example.teammanagement.downed.DownedManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Mobs left out of the level stand still, so their cortex state stays the same while time runs. */
class MovementAbilityGoalTest {
    @BeforeEach
    void exploitOnly() {
        // With no random exploration, the action seeded with weight 100.0 is the one the cortex
        // should pick.
        TacticalCortex.setCurrentEpsilon(0.0);
    }

    /** A team mob outside the level, whose cortex decides the given action. */
    private static Mob mobDeciding(Level level, CortexAction action, double x, double targetY, double targetX) {
        Mob mob = new Mob(level);
        // Note the order: targetY comes before targetX.
        mob.m_6034_(x, 1, 0.5);
        mob.m_19880_().add(TeamManagementMod.TEAM_TAG);
        Mob target = new Mob(level);
        target.m_6034_(targetX, targetY, 0.5);
        mob.m_6710_(target);
        // The weight covers only the state sensed at these positions, so it holds while neither
        // mob moves.
        WarRoom.updateWeights(CortexSensors.sense(mob, target), action, 100.0);
        return mob;
    }

    @Test
    void joinedTeamMobSlidesTowardItsTarget() {
        Level level = TestWorld.tick(TestWorld.flatLevel(), 100);
        Mob target = level.add(new Mob(level), 5.5, 1, 0.5);
        Mob mob = TestWorld.joinTeamMob(level, 0.5, 1, 0.5, target);
        // The target at x 5.5 lies in +x from the mob at 0.5, so the positive x speed checked
        // below means sliding toward it.
        WarRoom.updateWeights(CortexSensors.sense(mob, target), CortexAction.SLIDE, 100.0);
        level.tick();
        assertEquals(Pose.SWIMMING, mob.m_20089_());
        assertTrue(mob.m_20184_().f_82479_ > 0.4);
    }

    @Test
    void slideWaitsOutItsIntervalAndDeathClearsTheCooldown() {
        Level level = TestWorld.tick(TestWorld.flatLevel(), 100);
        Mob mob = mobDeciding(level, CortexAction.SLIDE, 0.5, 4, 5.5);
        MovementAbilityGoal goal = new MovementAbilityGoal(mob);
        assertTrue(goal.m_8036_());
        // Called exactly the configured duration times with no level tick in between, so the slide
        // must end at the same level time it began.
        for (int i = 0; i < TeamConfig.COMMON.gunTacticalSlideDuration.get(); i++) {
            goal.m_8037_();
        }
        assertEquals(Pose.STANDING, mob.m_20089_());
        assertFalse(goal.m_8045_());
        // Pins the wait to 100 level ticks after the slide: after 99 m_8036_ still refuses, after
        // one more it allows.
        TestWorld.tick(level, 99);
        assertFalse(goal.m_8036_());
        level.tick();
        assertTrue(goal.m_8036_());

        for (int i = 0; i < TeamConfig.COMMON.gunTacticalSlideDuration.get(); i++) {
            goal.m_8037_();
        }
        assertFalse(goal.m_8036_());
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(mob));
        assertTrue(goal.m_8036_());
    }

    @Test
    void vaultNeedsAnObstacleOrBeingStuckAndEndsAtAWall() {
        Level level = TestWorld.tick(TestWorld.flatLevel(), 40);
        Mob walled = mobDeciding(level, CortexAction.VAULT, 0.5, 4, 10.5);
        MovementAbilityGoal goal = new MovementAbilityGoal(walled);
        assertFalse(goal.m_8036_());
        // Block (0,1,1) is one step along +z, where the Entity stub's starting look (0,0,1)
        // points, not toward the target in +x.
        level.setBlock(new BlockPos(0, 1, 1), BlockState.STONE);
        assertTrue(goal.m_8036_());
        // Fakes hitting a wall; the mob is outside the level, so Entity.tick, which resets this
        // flag, never runs to clear it.
        walled.f_19862_ = true;
        goal.m_8037_();
        goal.m_8037_();
        assertDoesNotThrow(goal::m_8037_);
        assertFalse(goal.m_8045_());

        // Nothing stands near this mob, so only time can make it stuck: refused now, allowed after
        // 40 more level ticks.
        Mob stuck = mobDeciding(level, CortexAction.VAULT, 5.5, 4, 15.5);
        MovementAbilityGoal stuckGoal = new MovementAbilityGoal(stuck);
        assertFalse(stuckGoal.m_8036_());
        TestWorld.tick(level, 40);
        assertTrue(stuckGoal.m_8036_());
    }

    @Test
    void abilityStopsWhenDownedRevivingOrWithoutTarget() {
        Mob mob = mobDeciding(TestWorld.tick(TestWorld.flatLevel(), 0), CortexAction.CLIMB_HIGH, 0.5, 3.6, 0.5);
        MovementAbilityGoal goal = new MovementAbilityGoal(mob);
        assertTrue(goal.m_8036_());
        mob.m_19880_().add(DownedManager.DOWNED_TAG);
        assertFalse(goal.m_8045_());
        mob.m_19880_().remove(DownedManager.DOWNED_TAG);

        assertTrue(goal.m_8036_());
        mob.m_19880_().add("tm_reviving_lock");
        assertFalse(goal.m_8045_());
        mob.m_19880_().remove("tm_reviving_lock");

        assertTrue(goal.m_8036_());
        mob.m_6710_(null);
        assertFalse(goal.m_8045_());
    }
}
