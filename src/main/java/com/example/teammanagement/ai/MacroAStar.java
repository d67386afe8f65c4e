/*
 * Finds a lowest-cost route of WalkabilityGraph edges between two block positions, building the
 * graph lazily by asking edgesFrom for the neighbours of each position as it is expanded. A
 * priority queue orders candidates by cost so far plus straight-line distance to the goal. costs
 * holds the best known cost for each position, and steps records the edge that reached it, so the
 * path can be rebuilt backwards from the goal. An empty list means no route was found within the
 * expansion limit.
 */
package com.example.teammanagement.ai;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A* over WalkabilityGraph edges, giving up after a fixed number of expanded nodes. */
public final class MacroAStar {
    /**
     * Counts polls, stale duplicates included, so an unreachable goal costs at most 2048
     * expansions before the empty list is returned.
     */
    private static final int MAX_EXPANDED_NODES = 2048;

    /**
     * estimate is the cost so far plus the distance to the goal; improved positions are added
     * again rather than updated, so the queue may hold stale entries.
     */
    private record Node(BlockPos pos, double estimate) {}

    private record Step(BlockPos from, WalkabilityGraph.GraphEdge edge) {}

    private MacroAStar() {}

    public static List<WalkabilityGraph.GraphEdge> search(Mob mob, BlockPos start, BlockPos goal) {
        // This short form allows every EdgeKind.
        return search(mob.m_9236_(), start, goal, EnumSet.allOf(WalkabilityGraph.EdgeKind.class));
    }

    public static List<WalkabilityGraph.GraphEdge> search(Level level, BlockPos start, BlockPos goal,
            Set<WalkabilityGraph.EdgeKind> kinds) {
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(Node::estimate));
        Map<BlockPos, Double> costs = new HashMap<>();
        Map<BlockPos, Step> steps = new HashMap<>();
        costs.put(start, 0.0);
        open.add(new Node(start, distance(start, goal)));
        for (int expanded = 0; !open.isEmpty() && expanded < MAX_EXPANDED_NODES; expanded++) {
            BlockPos pos = open.poll().pos();
            // The goal is tested when it is polled, not when it is first reached, so a cheaper
            // route found in the meantime still wins; when start equals goal the path comes back
            // empty.
            if (pos.equals(goal)) {
                LinkedList<WalkabilityGraph.GraphEdge> path = new LinkedList<>();
                // Walks steps from the goal back to start, prepending each edge; every position on
                // the way has a step, because it was only queued after one was stored.
                for (BlockPos p = goal; !p.equals(start); p = steps.get(p).from()) {
                    path.addFirst(steps.get(p).edge());
                }
                return path;
            }
            for (WalkabilityGraph.GraphEdge edge : WalkabilityGraph.edgesFrom(level, pos)) {
                double cost = costs.get(pos) + edge.cost;
                // Edges whose kind is not in kinds are dropped here; a position is queued again
                // only when its cost improves, for example when it is first reached at 4.0 and
                // later at 3.5.
                if (kinds.contains(edge.kind) && cost < costs.getOrDefault(edge.to, Double.MAX_VALUE)) {
                    costs.put(edge.to, cost);
                    steps.put(edge.to, new Step(pos, edge));
                    open.add(new Node(edge.to, cost + distance(edge.to, goal)));
                }
            }
        }
        return List.of();
    }

    private static double distance(BlockPos a, BlockPos b) {
        return Math.sqrt(Vec3.m_82539_(a).m_82557_(Vec3.m_82539_(b)));
    }
}
