/*
 * A single shared tally of player demonstrations, nested by state hash and then by action;
 * TeamManagementMod fills it on player jumps, and getGlobal reads it.
 */
package com.example.teammanagement.cortex.player;

import com.example.teammanagement.cortex.TacticalCortex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DemoStore {
    private static final DemoStore INSTANCE = new DemoStore();

    /**
     * Both levels are concurrent maps, so computeIfAbsent creates each inner map and each DemoStat
     * only once per key.
     */
    private final Map<Integer, Map<TacticalCortex.CortexAction, DemoStat>> global = new ConcurrentHashMap<>();

    private DemoStore() {}

    public static DemoStore get() {
        return INSTANCE;
    }

    public DemoStat getGlobal(int stateHash, TacticalCortex.CortexAction action) {
        Map<TacticalCortex.CortexAction, DemoStat> stats = global.get(stateHash);
        // Returns null, not a zero stat, when the state or the action was never recorded.
        return stats == null ? null : stats.get(action);
    }

    public void record(int stateHash, TacticalCortex.CortexAction action) {
        // A first VAULT for hash 21 creates the inner map and a stat, and add brings it to 1.0; a
        // second VAULT makes it 2.0.
        global.computeIfAbsent(stateHash, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(action, k -> new DemoStat()).add();
    }
}
