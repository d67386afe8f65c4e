/*
 * Steers a mob toward a target by building a coarse plan once, caching it per mob in STATE, and
 * then driving one segment per call. tryDriveTowards defers when the mob is offscreen. It drops a
 * cached plan that has expired, whose target has moved too far, or whose retry count reached two,
 * and builds a new plan only when PathTaskScheduler grants an attempt. buildPlan takes edges from
 * the intent planner or MacroAStar, and compact turns them into segments whose last end point is
 * the exact target. Each later call checks horizontal arrival at the current segment's end,
 * advances the index, and passes the segment to driveSegment.
 */
package com.example.teammanagement.ai;

import com.example.teammanagement.TeamManagementMod;
import com.example.teammanagement.ai.intent.IntentContext;
import com.example.teammanagement.ai.intent.IntentPlanner;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Macro-path driver: compacts planner edges into segments and feeds their
 * waypoints through {@code NodeRouter.getWaypoint}. When offscreen or when
 * planning fails it returns {@code false} so the caller can fall back.
 */
public final class MacroPathPlanner {
    /**
     * Plan lifetime in ticks; a plan built at tick 1000 becomes stale once now exceeds 1100.
     */
    private static final long PLAN_TTL_TICKS = 100L;
    private static final double TARGET_MOVED_THRESHOLD_SQ = 64.0; // 8 blocks
    /**
     * Per-mob cached plans; weak keys mean an entry does not by itself keep a mob object
     * reachable.
     */
    private static final WeakHashMap<Mob, MacroPlan> STATE = new WeakHashMap<>();

    public enum SegmentKind { WALK, CLIMB, FALL, GAP_JUMP, WINDOW }

    /**
     * One step of a plan: its kind, start and end points, and the summed cost of the edges it was
     * built from.
     */
    public static final class Segment {
        public final SegmentKind kind;
        public final Vec3 from;
        public final Vec3 to;
        public final double estimatedCost;

        public Segment(SegmentKind kind, Vec3 from, Vec3 to, double cost) {
            this.kind = kind;
            this.from = from;
            this.to = to;
            this.estimatedCost = cost;
        }
    }

    /**
     * Per-mob progress: currentIdx points at the segment being driven, and segmentRetryCount,
     * reset on each arrival, makes the plan stale once it reaches two; expiresAt is fixed at
     * construction.
     */
    static final class MacroPlan {
        final List<Segment> segments;
        final Vec3 originalTarget;
        final long expiresAt;
        int currentIdx = 0;
        int segmentRetryCount = 0;

        MacroPlan(List<Segment> segs, Vec3 target, long createdAt, long ttl) {
            this.segments = segs;
            this.originalTarget = target;
            this.expiresAt = createdAt + ttl;
        }
    }

    /** Test-only oracle override. */
    private static volatile Boolean offscreenOracle = null;

    private MacroPathPlanner() {}

    /**
     * Macro driver entrypoint. Returns {@code true} if the macro planner
     * handled this tick. Returns {@code false} to defer to the caller.
     */
    public static boolean tryDriveTowards(Mob mob, Vec3 target, double speed) {
        // The offscreen check runs before the null check on mob, and any exception it throws makes
        // the method defer to the caller for this tick.
        try {
            if (isOffscreen(mob)) {
                return false;
            }
        } catch (Throwable t) {
            // fail-closed
            return false;
        }
        if (mob == null || mob.m_9236_() == null) return false;
        long now = mob.m_9236_().m_46467_();

        // A cached plan is reused only while fresh; a stale one is logged with the first matching
        // reason and removed, so a new plan is built below.
        MacroPlan plan = STATE.get(mob);
        if (plan != null && isStale(plan, target, now)) {
            TeamManagementMod.LOGGER.debug("[MacroPath] plan dropped: {}", staleReason(plan, target, now));
            STATE.remove(mob);
            plan = null;
        }
        if (plan == null) {
            // Plan building is rate-limited through PathTaskScheduler; with no attempt available
            // the caller falls back and a later call may try again.
            if (!PathTaskScheduler.tryConsumePathAttempt(mob.m_9236_())) {
                return false;
            }
            List<Segment> segs = buildPlan(mob, target);
            // No segments means nothing is cached, so the next call starts planning from scratch.
            if (segs.isEmpty()) {
                return false;
            }
            // The plan keeps the target it was built for, and isStale compares later targets
            // against it.
            plan = new MacroPlan(segs, target, now, PLAN_TTL_TICKS);
            STATE.put(mob, plan);
        }

        // An index already past the end clears the plan and defers.
        Segment current = plan.currentIdx < plan.segments.size()
            ? plan.segments.get(plan.currentIdx) : null;
        if (current == null) {
            STATE.remove(mob);
            return false;
        }
        Vec3 mobPos = mob.m_20182_();
        // Arrival is checked before driving, so on the tick the mob reaches a segment end it
        // already steers along the next one; reaching the last end removes the plan.
        if (advanceIfArrived(plan, mobPos)) {
            if (plan.currentIdx >= plan.segments.size()) {
                STATE.remove(mob);
                // Final segment complete — no more macro guidance.
                return false;
            }
            current = plan.segments.get(plan.currentIdx);
        }
        driveSegment(mob, current, speed);
        return true;
    }

    /**
     * Checks in order: TTL passed, target moved beyond the squared threshold, two or more retries.
     * staleReason repeats these checks in the same order to name the reason, so the two must
     * change together.
     */
    private static boolean isStale(MacroPlan plan, Vec3 newTarget, long now) {
        if (now > plan.expiresAt) return true;
        if (plan.originalTarget.m_82557_(newTarget) > TARGET_MOVED_THRESHOLD_SQ) return true;
        if (plan.segmentRetryCount >= 2) return true;
        return false;
    }

    private static List<Segment> buildPlan(Mob mob, Vec3 target) {
        BlockPos start = mob.m_20183_();
        // Flooring maps each target component to its containing block, e.g. x = -0.5 becomes -1
        // rather than the 0 a plain cast gives.
        BlockPos goal = new BlockPos(
            (int) Math.floor(target.f_82479_),
            (int) Math.floor(target.f_82480_),
            (int) Math.floor(target.f_82481_));

        // Prefer the intent planner's edges; otherwise fall back to MacroAStar.
        IntentContext ctx = IntentPlanner.buildContext(mob, target, true, false);
        IntentPlanner.PlannerSelection sel =
            IntentPlanner.selectPlanner(mob, start, goal, ctx);
        List<WalkabilityGraph.GraphEdge> edges;
        // A null edge list from the intent planner also falls through to MacroAStar, which
        // searches from the mob's block to the floored goal.
        if (sel.kind() == IntentPlanner.PlannerKind.INTENT_ASTAR
                && sel.edges() != null) {
            edges = sel.edges();
        } else {
            edges = MacroAStar.search(mob, start, goal);
        }
        TeamManagementMod.LOGGER.debug("[MacroPath] edges {} to {}", kindCounts(edges), fmt(target));
        // compact receives the full-precision target so the final segment ends exactly there
        // rather than at a block-derived point.
        return compact(edges, target);
    }

    /** Returns true if the mob has arrived (and advanced); false otherwise. */
    private static boolean advanceIfArrived(MacroPlan plan, Vec3 mobPos) {
        // Returns false without advancing once the index is past the end.
        if (plan.currentIdx >= plan.segments.size()) return false;
        Segment s = plan.segments.get(plan.currentIdx);
        double dx = s.to.f_82479_ - mobPos.f_82479_;
        double dz = s.to.f_82481_ - mobPos.f_82481_;
        // Only horizontal distance counts, so height differences on CLIMB or FALL segments never
        // block arrival; dx = 1, dz = 1 gives about 1.41 and advances, while dx = 1.2, dz = 1
        // gives about 1.56 and does not.
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz < 1.5) {
            plan.currentIdx++;
            plan.segmentRetryCount = 0;
            return true;
        }
        return false;
    }

    /**
     * WALK, FALL, GAP_JUMP and WINDOW all steer toward seg.to through NodeRouter and NavLimiter
     * and swallow any exception, so a routing failure only skips movement while tryDriveTowards
     * still reports true. CLIMB only requests a climb, and only for mobs StrategicClimbManager
     * reports as climb-capable.
     */
    private static void driveSegment(Mob mob, Segment seg, double speed) {
        switch (seg.kind) {
            case WALK:
            case FALL: {
                // Feed the next waypoint to NodeRouter/NavLimiter.
                try {
                    Vec3 wp = NodeRouter.getWaypoint(mob, seg.to);
                    NavLimiter.maybeMoveTo(mob, wp.f_82479_, wp.f_82480_, wp.f_82481_, speed);
                } catch (Throwable t) {
                    // ignore failures
                }
                break;
            }
            case GAP_JUMP: {
                try {
                    Vec3 wp = NodeRouter.getWaypoint(mob, seg.to);
                    NavLimiter.maybeMoveTo(mob, wp.f_82479_, wp.f_82480_, wp.f_82481_, speed);
                } catch (Throwable t) {}
                break;
            }
            case WINDOW: {
                // Walk toward `seg.to`.
                try {
                    Vec3 wp = NodeRouter.getWaypoint(mob, seg.to);
                    NavLimiter.maybeMoveTo(mob, wp.f_82479_, wp.f_82480_, wp.f_82481_, speed);
                } catch (Throwable t) {}
                break;
            }
            case CLIMB: {
                if (StrategicClimbManager.isClimbCapableTeamMob(mob)) {
                    StrategicClimbManager.requestClimb(mob);
                }
                break;
            }
        }
    }

    private static boolean isOffscreen(Mob mob) {
        // The volatile override is read once into a local; when set by a test it replaces the real
        // offscreen check.
        Boolean oracle = offscreenOracle;
        if (oracle != null) return oracle;
        return OffscreenAiUtil.isOffscreen(mob);
    }

    /** Compact raw graph edges into segments. Adjacent WALK edges collapse into one. */
    static List<Segment> compact(List<WalkabilityGraph.GraphEdge> edges, Vec3 finalTarget) {
        ArrayList<Segment> out = new ArrayList<>();
        // An empty result is what tryDriveTowards treats as a planning failure.
        if (edges.isEmpty()) return out;
        int i = 0;
        while (i < edges.size()) {
            WalkabilityGraph.GraphEdge e = edges.get(i);
            if (e.kind == WalkabilityGraph.EdgeKind.WALK) {
                int j = i;
                double cost = 0.0;
                while (j < edges.size()
                        && edges.get(j).kind == WalkabilityGraph.EdgeKind.WALK) {
                    cost += edges.get(j).cost;
                    j++;
                }
                BlockPos fromCell = (i == 0) ? edges.get(0).to : edges.get(i - 1).to;
                BlockPos toCell = edges.get(j - 1).to;
                out.add(new Segment(SegmentKind.WALK,
                    Vec3.m_82539_(fromCell), Vec3.m_82539_(toCell), cost));
                i = j;
            } else {
                SegmentKind k;
                switch (e.kind) {
                    case CLIMB_UP: k = SegmentKind.CLIMB; break;
                    case FALL_DOWN: k = SegmentKind.FALL; break;
                    case GAP_JUMP: k = SegmentKind.GAP_JUMP; break;
                    case WINDOW: k = SegmentKind.WINDOW; break;
                    // Any kind not matched above falls back to WALK.
                    case WALK:
                    default: k = SegmentKind.WALK; break;
                }
                BlockPos fromCell = (i == 0) ? e.to : edges.get(i - 1).to;
                out.add(new Segment(k, Vec3.m_82539_(fromCell), Vec3.m_82539_(e.to), e.cost));
                i++;
            }
        }
        // Snap final segment's `to` to the full-precision target Vec3.
        if (!out.isEmpty()) {
            Segment last = out.get(out.size() - 1);
            // Only the end point changes; kind, start and cost stay as compacted.
            out.set(out.size() - 1, new Segment(last.kind, last.from, finalTarget, last.estimatedCost));
        }
        return out;
    }

    // ===== Test-only hooks =====

    static MacroPlan makePlanForTest(List<Segment> segs, Vec3 target, long now) {
        // Uses the production TTL so tests see the same expiry as real plans.
        return new MacroPlan(segs, target, now, PLAN_TTL_TICKS);
    }

    static boolean checkSegmentArrivalForTest(MacroPlan plan, Vec3 mobPos) {
        // Exposes the full arrival step, including the index advance and retry reset.
        return advanceIfArrived(plan, mobPos);
    }

    /**
     * Forces isOffscreen's result until clearOffscreenOracleForTest resets it.
     */
    static void setOffscreenOracleForTest(boolean val) { offscreenOracle = val; }
    static void clearOffscreenOracleForTest() { offscreenOracle = null; }

    // ===== Debug helpers =====

    private static String fmt(Vec3 v) {
        if (v == null) return "null";
        return String.format("%.1f,%.1f,%.1f", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    private static String kindCounts(List<WalkabilityGraph.GraphEdge> edges) {
        int w = 0, c = 0, f = 0, g = 0, win = 0;
        for (WalkabilityGraph.GraphEdge e : edges) {
            switch (e.kind) {
                case WALK: w++; break;
                case CLIMB_UP: c++; break;
                case FALL_DOWN: f++; break;
                case GAP_JUMP: g++; break;
                case WINDOW: win++; break;
            }
        }
        return "W:" + w + ",C:" + c + ",F:" + f + ",G:" + g + ",WIN:" + win;
    }

    /**
     * Returns fresh only for a plan that isStale would also keep.
     */
    private static String staleReason(MacroPlan plan, Vec3 newTarget, long now) {
        if (now > plan.expiresAt) return "stale-ttl";
        if (plan.originalTarget.m_82557_(newTarget) > TARGET_MOVED_THRESHOLD_SQ) return "stale-target-moved";
        if (plan.segmentRetryCount >= 2) return "stale-retries";
        return "fresh";
    }
}
