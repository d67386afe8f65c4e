/*
 * Tests the path stack on TestWorld levels: edge generation, planning for a joined team mob,
 * compaction of edges into segments, segment arrival, plan invalidation and the per-tick search
 * budget. The tests share static state, such as TacticalCortex's epsilon and the PathTaskScheduler
 * budgets, so values set in one test can carry into another.
 */
package com.example.teammanagement.ai;

import static com.example.teammanagement.ai.WalkabilityGraph.EdgeKind.CLIMB_UP;
import static com.example.teammanagement.ai.WalkabilityGraph.EdgeKind.FALL_DOWN;
import static com.example.teammanagement.ai.WalkabilityGraph.EdgeKind.WALK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.TestWorld;
import com.example.teammanagement.ai.MacroPathPlanner.SegmentKind;
import com.example.teammanagement.ai.WalkabilityGraph.GraphEdge;
import com.example.teammanagement.cortex.CortexSensors;
import com.example.teammanagement.cortex.TacticalCortex;
import com.example.teammanagement.cortex.WarRoom;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class MacroPathPlannerTest {
    @Test
    void joinedTeamMobFollowsThePlanOverAWall() {
        // Epsilon 0 removes random picks, so the cortex takes WarRoom's best action every time.
        TacticalCortex.setCurrentEpsilon(0.0);
        Level level = TestWorld.flatLevel();
        // A stone wall three blocks high along x 4, standing between the mob at x 0.5 and its
        // target at x 10.5.
        for (int z = -12; z <= 24; z++) {
            for (int y = 1; y <= 3; y++) {
                level.setBlock(new BlockPos(4, y, z), BlockState.STONE);
            }
        }
        level.add(new Player(level), 0.5, 1, 6.5);
        Mob target = level.add(new Mob(level), 10.5, 1, 0.5);
        Mob mob = TestWorld.joinTeamMob(level, 0.5, 1, 0.5, target);
        // Strongly rewards NONE in the mob's sensed state before its first decision.
        WarRoom.updateWeights(CortexSensors.sense(mob, target), TacticalCortex.CortexAction.NONE, 100.0);
        level.tick();
        // After one tick the navigation target is x 3.5, the centre of the last cell before the
        // wall.
        assertEquals(3.5, mob.m_21573_().target().f_82479_);
        double top = 0;
        for (int i = 0; i < 19; i++) {
            level.tick();
            top = Math.max(top, mob.m_20186_());
        }
        // The mob starts at height 1, so passing 3.5 means it rose more than 2.5 blocks.
        assertTrue(top > 3.5, "the climb segment lifted it to " + top);
    }

    @Test
    void edgesOfEachKindInABuiltLevel() {
        Level level = new Level();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                // The floor is left out at (-1, 0) and (0, 1), so those sides open onto air.
                if (!(x == -1 && z == 0) && !(x == 0 && z == 1)) level.setBlock(new BlockPos(x, 0, z), BlockState.STONE);
            }
        }
        // A wall from y 1 to 3 on the +x side gives CLIMB_UP to y 4, because up 2 ends inside
        // stone.
        for (int y = 1; y <= 3; y++) level.setBlock(new BlockPos(1, y, 0), BlockState.STONE);
        // Under the +z hole, stone at y -2 makes (0, -1, 1) the landing, two blocks down, at cost
        // 3.0.
        level.setBlock(new BlockPos(0, -2, 1), BlockState.STONE);
        // Stone at head height on the -z side leaves a one-block opening, so that side gives a
        // WINDOW edge to z -2.
        level.setBlock(new BlockPos(0, 2, -1), BlockState.STONE);

        Set<String> edges = WalkabilityGraph.edgesFrom(level, new BlockPos(0, 1, 0)).stream()
                .map(e -> e.kind + " " + e.to).collect(Collectors.toSet());
        // The -x side has no landing within three blocks, so it falls through to GAP_JUMP onto
        // (-2, 1, 0).
        assertEquals(Set.of("CLIMB_UP 1,4,0", "GAP_JUMP -2,1,0", "FALL_DOWN 0,-1,1", "WINDOW 0,1,-2"), edges);
    }

    @Test
    void compactMergesWalksAndEndsAtTheExactTarget() {
        // Two adjacent walks, then a climb, a walk on top and a fall to the end.
        List<GraphEdge> edges = List.of(
                new GraphEdge(WALK, new BlockPos(1, 1, 0), 1.0),
                new GraphEdge(WALK, new BlockPos(2, 1, 0), 1.5),
                new GraphEdge(CLIMB_UP, new BlockPos(3, 4, 0), 4.0),
                new GraphEdge(WALK, new BlockPos(4, 4, 0), 1.0),
                new GraphEdge(FALL_DOWN, new BlockPos(5, 1, 0), 4.0));
        Vec3 target = new Vec3(5.2, 1.0, 0.7);
        List<MacroPathPlanner.Segment> segments = MacroPathPlanner.compact(edges, target);
        // The first two WALK edges merge into one segment; the walk after the climb stays
        // separate.
        assertEquals(List.of(SegmentKind.WALK, SegmentKind.CLIMB, SegmentKind.WALK, SegmentKind.FALL),
                segments.stream().map(s -> s.kind).toList());
        // A merged segment adds up its edge costs: 1.0 + 1.5 = 2.5.
        assertEquals(2.5, segments.get(0).estimatedCost);
        // The climb starts at x 2.5, the centre of the last merged walk cell.
        assertEquals(2.5, segments.get(1).from.f_82479_);
        // The final segment ends at the target object itself, not at a block centre.
        assertSame(target, segments.get(3).to);
    }

    @Test
    void arrivalCountsHorizontalDistanceOnly() {
        MacroPathPlanner.Segment walk = new MacroPathPlanner.Segment(SegmentKind.WALK,
                new Vec3(0.5, 1, 0.5), new Vec3(4.5, 1, 0.5), 4.0);
        // The plan starts at segment 0, which ends at (4.5, 1, 0.5).
        MacroPathPlanner.MacroPlan plan = MacroPathPlanner.makePlanForTest(List.of(walk, walk), walk.to, 0);
        // Being 1.5 blocks short horizontally does not count as arrival.
        assertFalse(MacroPathPlanner.checkSegmentArrivalForTest(plan, new Vec3(3.0, 1, 0.5)));
        // This position is about 1.41 blocks from the end horizontally, so it counts even at y 9,
        // and the plan moves on to segment 1.
        assertTrue(MacroPathPlanner.checkSegmentArrivalForTest(plan, new Vec3(3.5, 9, 1.5)));
        assertEquals(1, plan.currentIdx);
    }

    @Test
    void planIsDroppedWhenTheTargetMovesOverEightBlocksOrAfterAHundredTicks() {
        Level level = TestWorld.flatLevel();
        level.add(new Player(level), 0.5, 1, 3.5);
        Mob mob = new Mob(level);
        mob.m_6034_(0.5, 1, 0.5);
        Vec3 target = new Vec3(6.5, 1, 0.5);
        // Stone here fills the cell above the goal cell (6, 1, 0), so isStandable fails there and
        // a fresh search cannot reach it.
        BlockPos seal = new BlockPos(6, 2, 0);
        // The first call plans the route while the goal is still open.
        assertTrue(MacroPathPlanner.tryDriveTowards(mob, target, 1.0));
        level.setBlock(seal, BlockState.STONE);
        // The target moved sqrt(4² + 6.8²) ≈ 7.89 blocks, under eight, so the existing plan is
        // kept and the call succeeds despite the seal.
        assertTrue(MacroPathPlanner.tryDriveTowards(mob, new Vec3(6.5, 5, 7.3), 1.0));
        // Now it has moved sqrt(4² + 7.1²) ≈ 8.15 blocks, so the plan is dropped and the fresh
        // search fails.
        assertFalse(MacroPathPlanner.tryDriveTowards(mob, new Vec3(6.5, 5, 7.6), 1.0));

        level.setBlock(seal, BlockState.AIR);
        level.tick();
        // With the seal removed, a new plan is made.
        assertTrue(MacroPathPlanner.tryDriveTowards(mob, target, 1.0));
        level.setBlock(seal, BlockState.STONE);
        TestWorld.tick(level, 100);
        // After 100 ticks the plan still stands.
        assertTrue(MacroPathPlanner.tryDriveTowards(mob, target, 1.0));
        level.tick();
        // One tick later the plan has expired, and the new search runs into the sealed goal.
        assertFalse(MacroPathPlanner.tryDriveTowards(mob, target, 1.0));
    }

    @Test
    void atMostFourPathAttemptsPerLevelPerTick() {
        Level level = new Level();
        for (int i = 0; i < 4; i++) {
            // Four attempts in the same tick succeed.
            assertTrue(PathTaskScheduler.tryConsumePathAttempt(level));
        }
        assertFalse(PathTaskScheduler.tryConsumePathAttempt(level));
        // Budgets are per level, so a fresh level still has all four attempts.
        assertTrue(PathTaskScheduler.tryConsumePathAttempt(new Level()));
        level.tick();
        // A new tick resets the first level's count.
        assertTrue(PathTaskScheduler.tryConsumePathAttempt(level));
    }
}
