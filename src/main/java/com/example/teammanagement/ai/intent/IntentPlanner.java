/*
 * Chooses between two planners for a mob. buildContext fixes which edge kinds a route may use;
 * selectPlanner then runs MacroAStar with those kinds and picks INTENT_ASTAR when it finds edges,
 * or MACRO_ASTAR otherwise.
 */
package com.example.teammanagement.ai.intent;

import com.example.teammanagement.ai.MacroAStar;
import com.example.teammanagement.ai.StrategicClimbManager;
import com.example.teammanagement.ai.WalkabilityGraph;
import com.example.teammanagement.ai.WalkabilityGraph.EdgeKind;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class IntentPlanner {
    public enum PlannerKind { INTENT_ASTAR, MACRO_ASTAR }

    /** Edges are null when MACRO_ASTAR is selected. */
    public record PlannerSelection(PlannerKind kind, List<WalkabilityGraph.GraphEdge> edges) {}

    private IntentPlanner() {}

    public static IntentContext buildContext(Mob mob, Vec3 target, boolean allowClimb, boolean allowGapJump) {
        // WALK, FALL_DOWN and WINDOW are always allowed.
        EnumSet<EdgeKind> kinds = EnumSet.of(EdgeKind.WALK, EdgeKind.FALL_DOWN, EdgeKind.WINDOW);
        // CLIMB_UP needs both the caller's flag and a team mob that is not downed.
        if (allowClimb && StrategicClimbManager.isClimbCapableTeamMob(mob)) kinds.add(EdgeKind.CLIMB_UP);
        if (allowGapJump) kinds.add(EdgeKind.GAP_JUMP);
        return new IntentContext(kinds);
    }

    public static PlannerSelection selectPlanner(Mob mob, BlockPos start, BlockPos goal, IntentContext ctx) {
        List<WalkabilityGraph.GraphEdge> edges = MacroAStar.search(mob.m_9236_(), start, goal, ctx.allowedKinds());
        // Any empty search result, whether there is no route, the expansion limit was hit, or
        // start equals goal, selects MACRO_ASTAR with null edges.
        return edges.isEmpty()
                ? new PlannerSelection(PlannerKind.MACRO_ASTAR, null)
                : new PlannerSelection(PlannerKind.INTENT_ASTAR, edges);
    }
}
