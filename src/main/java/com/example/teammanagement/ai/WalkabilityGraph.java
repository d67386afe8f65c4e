/*
 * Works out, on demand, the neighbours reachable from a standing cell by checking the four
 * horizontal sides and turning each side into at most one edge. For each side the cases are tried
 * in a fixed order: a level walk, a one-block step up, a climb over a solid cell, a pass through a
 * one-block opening, and finally a drop or a jump across. isStandable and isSolid read block state
 * directly, so the edges reflect the level as it is at the moment of the call and nothing is
 * cached.
 */
package com.example.teammanagement.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Edge costs are never below the distance moved, so that MacroAStar can be guided by straight-line distance. */
public final class WalkabilityGraph {
    public enum EdgeKind { WALK, CLIMB_UP, FALL_DOWN, GAP_JUMP, WINDOW }

    public static final class GraphEdge {
        public final EdgeKind kind;
        public final BlockPos to;
        public final double cost;

        public GraphEdge(EdgeKind kind, BlockPos to, double cost) {
            this.kind = kind;
            this.to = to;
            this.cost = cost;
        }
    }

    /**
     * Offsets along x and z only; diagonals are never produced.
     */
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private WalkabilityGraph() {}

    public static List<GraphEdge> edgesFrom(Level level, BlockPos from) {
        List<GraphEdge> edges = new ArrayList<>();
        for (int[] side : SIDES) {
            BlockPos next = from.m_7918_(side[0], 0, side[1]);
            // The cell two out is used only by WINDOW and GAP_JUMP edges.
            BlockPos beyond = from.m_7918_(2 * side[0], 0, 2 * side[1]);
            if (isStandable(level, next)) {
                edges.add(new GraphEdge(EdgeKind.WALK, next, 1.0));
            } else if (isStandable(level, next.m_7918_(0, 1, 0))) {
                // A one-block step up costs 1.5.
                edges.add(new GraphEdge(EdgeKind.WALK, next.m_7918_(0, 1, 0), 1.5));
            } else if (isSolid(level, next)) {
                // A wall: climb to the first cell on top of it, 2 to 4 blocks up.
                for (int up = 2; up <= 4; up++) {
                    // Climbs stop at the first standable height: with a wall from y 1 to 3 and
                    // from at y 1, up 2 is inside stone, so up 3 gives the edge to y 4 at cost
                    // 4.0.
                    if (isStandable(level, next.m_7918_(0, up, 0))) {
                        edges.add(new GraphEdge(EdgeKind.CLIMB_UP, next.m_7918_(0, up, 0), 1.0 + up));
                        break;
                    }
                }
            } else if (isSolid(level, next.m_7918_(0, 1, 0))) {
                // A one-block-high opening: through it to the cell beyond.
                if (isStandable(level, beyond)) edges.add(new GraphEdge(EdgeKind.WINDOW, beyond, 2.5));
            } else {
                // Open air: drop 1 to 3 blocks, or jump a deeper gap.
                BlockPos landing = null;
                // Stops at the first standable cell from one to three blocks below the side cell,
                // so the shortest drop wins.
                for (int down = 1; down <= 3 && landing == null; down++) {
                    if (isStandable(level, next.m_7918_(0, -down, 0))) landing = next.m_7918_(0, -down, 0);
                }
                if (landing != null) {
                    // The cost is 1 plus the m_123342_ drop, so a move from y 1 to a landing at y
                    // -1 costs 3.0.
                    edges.add(new GraphEdge(EdgeKind.FALL_DOWN, landing, 1.0 + from.m_123342_() - landing.m_123342_()));
                } else if (isStandable(level, beyond)) {
                    // Tried only when there is no landing within three blocks, and only if the
                    // cell two out is standable at the same height.
                    edges.add(new GraphEdge(EdgeKind.GAP_JUMP, beyond, 3.0));
                }
            }
        }
        return edges;
    }

    private static boolean isStandable(Level level, BlockPos pos) {
        // A cell is standable when the cell below it is solid and both it and the cell above it
        // pass m_60795_.
        return isSolid(level, pos.m_7495_()) && level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7918_(0, 1, 0)).m_60795_();
    }

    static boolean isSolid(Level level, BlockPos pos) {
        // Package-visible so that ObstacleDetector applies the same solidity test.
        return level.m_8055_(pos).m_60804_(level, pos);
    }
}
