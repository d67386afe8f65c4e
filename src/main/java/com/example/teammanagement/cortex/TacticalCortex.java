/*
 * Picks a tactical action for each mob that has a target, keeps that decision for
 * DECISION_INTERVAL_TICKS, then learns from it. Each fresh decision first scores the previous one
 * from health changes and passes the result to WarRoom.updateWeights. It then chooses
 * epsilon-greedily between a uniformly random action and WarRoom.getBestAction. Per-mob decisions
 * live in a WeakHashMap, and epsilon is a volatile value that the dashboard can read.
 */
package com.example.teammanagement.cortex;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Called from the server thread only, like MacroPathPlanner. */
public final class TacticalCortex {
    public enum CortexAction { NONE, SLIDE, BHOP, CLIMB_HIGH, VAULT }

    private static final long DECISION_INTERVAL_TICKS = 20L;
    private static volatile double currentEpsilon = 0.3;
    /**
     * Weak keys, so the stored last decision does not keep a discarded mob reachable; the map is
     * not thread-safe, which is why the single-thread rule applies.
     */
    private static final Map<Mob, Decision> DECISIONS = new WeakHashMap<>();

    /** Health is read at the decision, so the next one can reward what changed since. */
    private record Decision(CortexSensors.State state, CortexAction action, long madeAt,
            LivingEntity target, float ownHealth, float targetHealth) {}

    private TacticalCortex() {}

    public static CortexAction getCurrentDecision(Mob mob) {
        LivingEntity target = mob.m_5448_();
        // Without a target, no decision is made or stored, and null is returned rather than NONE.
        if (target == null) return null;
        long now = mob.m_9236_().m_46467_();
        Decision previous = DECISIONS.get(mob);
        // A decision made at tick 100 is returned unchanged through tick 119; at tick 120 a new
        // one is made.
        if (previous != null && now - previous.madeAt() < DECISION_INTERVAL_TICKS) {
            return previous.action();
        }

        CortexSensors.State state = CortexSensors.sense(mob, target);
        if (previous != null) {
            // Damage dealt to the old target less damage taken; its death ends the episode.
            double reward = (previous.targetHealth() - previous.target().m_21223_())
                    - (previous.ownHealth() - mob.m_21223_());
            // Example: the old target fell from 20 to 14 and the mob from 20 to 17, so reward = 6
            // - 3 = 3.
            WarRoom.updateWeights(previous.state(), previous.action(), reward, state, previous.target().m_21224_());
        }

        CortexAction action;
        // With epsilon 0 every fresh choice is WarRoom's best action; with 0.3, about three
        // choices in ten are random.
        if (Math.random() < currentEpsilon) {
            CortexAction[] all = CortexAction.values();
            // Math.random() stays below 1, so the index runs from 0 to 4, and NONE can also be
            // drawn.
            action = all[(int) (Math.random() * all.length)];
        } else {
            action = WarRoom.getBestAction(state);
        }
        // The current health of both sides is stored as the baseline for the next reward.
        DECISIONS.put(mob, new Decision(state, action, now, target, mob.m_21223_(), target.m_21223_()));
        CortexSharedState.recordDecision();
        return action;
    }

    public static void recordVault(Mob mob) {
        CortexSharedState.recordVault();
    }

    public static void setCurrentEpsilon(double epsilon) {
        // Takes effect at each mob's next fresh decision.
        currentEpsilon = epsilon;
    }

    public static double getCurrentEpsilonLive() {
        return currentEpsilon;
    }
}
