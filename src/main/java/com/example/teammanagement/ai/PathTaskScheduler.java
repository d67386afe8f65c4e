/*
 * Limits path searches to MAX_ATTEMPTS_PER_TICK per level per game tick, keeping a counter for
 * each level that resets whenever that level's m_46467_ value changes.
 */
package com.example.teammanagement.ai;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public final class PathTaskScheduler {
    private static final int MAX_ATTEMPTS_PER_TICK = 4;
    /** Per level: the tick counted and the attempts made in it. */
    private static final Map<Level, long[]> BUDGETS = new WeakHashMap<>();

    private PathTaskScheduler() {}

    /**
     * synchronized guards the shared WeakHashMap, which is not thread-safe. Example: four calls in
     * one tick return true and the fifth returns false; the first call on the next tick resets the
     * count and returns true.
     */
    public static synchronized boolean tryConsumePathAttempt(Level level) {
        long now = level.m_46467_();
        long[] budget = BUDGETS.computeIfAbsent(level, l -> new long[] {now, 0});
        if (budget[0] != now) {
            budget[0] = now;
            budget[1] = 0;
        }
        if (budget[1] >= MAX_ATTEMPTS_PER_TICK) return false;
        budget[1]++;
        return true;
    }
}
