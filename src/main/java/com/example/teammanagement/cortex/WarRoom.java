/*
 * Holds one process-wide Q-learning table keyed by a state's hash code, with one score per action,
 * and picks actions from it blended with recorded player demonstrations. getBestAction reads the
 * table and seeds states it has not seen; updateWeights applies the Q-learning rule and
 * periodically reports table size and mean score to CortexSharedState. The table is static and
 * capped by least-recently-used eviction, and code that iterates it locks its synchronized
 * wrapper. load and save move the table, close-combat policies, epsilon and dashboard stats to and
 * from NBT.
 */
package com.example.teammanagement.cortex;

import com.example.teammanagement.TeamManagementMod;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.cortex.close.CloseCombatLongTermMemory;
import com.example.teammanagement.cortex.player.DemoStat;
import com.example.teammanagement.cortex.player.DemoStore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class WarRoom {

    // Q-Table: StateHash -> (Action -> QValue)
    private static final int MAX_Q_ENTRIES = 50_000;

    /**
     * Access-ordered: each get, put or computeIfAbsent moves the key to the end, so eviction drops
     * the row touched longest ago. Rows are keyed by hashCode alone, so distinct states with equal
     * hashes share a row.
     */
    private static final Map<Integer, Map<TacticalCortex.CortexAction, Double>> Q_TABLE =
            Collections.synchronizedMap(new LinkedHashMap<Integer, Map<TacticalCortex.CortexAction, Double>>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, Map<TacticalCortex.CortexAction, Double>> eldest) {
                    // Runs after each insertion: adding the 50,001st row removes the oldest, so
                    // the table holds at most 50,000 rows.
                    return size() > MAX_Q_ENTRIES;
                }
            });

    /**
     * Returns the table's top-scoring action unless a well-demonstrated player action outweighs
     * it. Reading also creates and seeds the row, so asking about a new state grows the table and
     * may evict another row.
     */
    public static TacticalCortex.CortexAction getBestAction(CortexSensors.State state) {
        int hash = state.hashCode();
        Map<TacticalCortex.CortexAction, Double> actions = Q_TABLE.computeIfAbsent(hash, k -> new ConcurrentHashMap<>());

        // 1) AI (Q-Table) best action
        TacticalCortex.CortexAction bestAction = TacticalCortex.CortexAction.NONE;
        // Any stored score beats this start value, so NONE is returned only if the row has no
        // entries.
        double maxVal = -Double.MAX_VALUE;

        // Pre-fill an unseen state with small random values
        if (actions.isEmpty()) {
            // Scores in [0, 0.01) make the first pick for a new state random rather than fixed by
            // map order; putIfAbsent keeps values another thread wrote meanwhile.
            for (TacticalCortex.CortexAction a : TacticalCortex.CortexAction.values()) {
                actions.putIfAbsent(a, Math.random() * 0.01);
            }
        }

        for (Map.Entry<TacticalCortex.CortexAction, Double> entry : actions.entrySet()) {
            if (entry.getValue() > maxVal) {
                maxVal = entry.getValue();
                bestAction = entry.getKey();
            }
        }

        // 2) Player demonstrations (DemoStore)
        // Check which action the PLAYER took most often in this context.
        DemoStore demoStore = DemoStore.get();
        TacticalCortex.CortexAction demoBestAction = null;
        double demoBestWeight = 0.0;

        for (TacticalCortex.CortexAction a : TacticalCortex.CortexAction.values()) {
            // Demonstrations are looked up by the same hash code, so they line up with Q-table
            // rows; null means no record for that action.
            DemoStat stat = demoStore.getGlobal(hash, a);
            if (stat == null)
                continue;
            double w = stat.getWeightedCount();
            if (w > demoBestWeight) {
                demoBestWeight = w;
                demoBestAction = a;
            }
        }

        // 3) Smart Blending logic
        // if the player's weight reaches 5, and the scaled weight is higher than the AI's belief, copy the player.
        TacticalCortex.CortexAction finalAction = bestAction;

        // If the config read throws, the scale falls back to 1.0 and the player's raw weight is
        // used.
        double demoScale = safeDouble(() -> TeamConfig.COMMON.playerDemoGlobalScale.get(), 1.0);
        double demoConfidenceThreshold = 5.0;

        // Example: demo weight 6 at scale 0.5 gives 3; against a best Q-value of 2.5 the player's
        // action wins, against 3.2 the table's stays. A weight of 4.9 is never used, whatever the
        // scale.
        if (demoBestAction != null && demoBestWeight >= demoConfidenceThreshold) {
            double qValue = actions.getOrDefault(bestAction, 0.0);

            // If Player's scaled weight is higher than AI's Q Value:
            if (demoBestWeight * demoScale > qValue) {
                finalAction = demoBestAction;
            }
        }

        return finalAction;
    }

    /**
     * Passes no next state, so the target is the reward alone.
     */
    public static void updateWeights(CortexSensors.State state, TacticalCortex.CortexAction action, double reward) {
        updateWeights(state, action, reward, null, false);
    }

    /**
     * Does nothing for a null state or action, or when training is frozen; otherwise moves one
     * entry a fraction alpha toward its target.
     */
    public static void updateWeights(CortexSensors.State state, TacticalCortex.CortexAction action, double reward,
            CortexSensors.State nextState, boolean isTerminal) {
        if (state == null || action == null)
            return;

        // Cheap training freeze toggle.
        try {
            // A config read that throws is ignored and the update goes ahead, so only an explicit
            // true freezes learning.
            if (TeamConfig.COMMON.trainingFrozen.get()) {
                return;
            }
        } catch (Throwable ignored) {
        }

        int hash = state.hashCode();
        Map<TacticalCortex.CortexAction, Double> actions = Q_TABLE.computeIfAbsent(hash, k -> new ConcurrentHashMap<>());

        double alpha = TeamConfig.COMMON.tacticalCortexAlpha.get();
        double gamma = TeamConfig.COMMON.tacticalCortexGamma.get();

        // TRUE Q-LEARNING FORMULA:
        // Q(s,a) = Q(s,a) + alpha * (reward + gamma * max(Q(s', a')) - Q(s,a))

        double targetValue;
        if (isTerminal || nextState == null) {
            // Terminal state or no next state - just use reward
            targetValue = reward;
        } else {
            // Non-terminal: include discounted future value
            double maxNextQ = getMaxQValue(nextState);
            // Example: alpha 0.1, gamma 0.9, reward 2 and best next score 1 give target 2.9; an
            // old score of 1.0 becomes 1.0 + 0.1 × 1.9 = 1.19. An action with no stored score
            // takes the target directly, since merge stores the new value without calling the
            // function.
            targetValue = reward + (gamma * maxNextQ);
        }

        // Q-learning update rule
        actions.merge(action, targetValue, (oldQ, target) ->
                oldQ + (alpha * (target - oldQ)));

        // update counters for dashboard/metrics
        CortexSharedState.recordQTableUpdate();

        // Update learning progress every 100 updates
        if (CortexSharedState.getQTableUpdates() % 100 == 0) {
            // Averaging walks every stored score under the table lock, so it runs only when the
            // shared update counter is a multiple of 100.
            updateLearningProgress();
        }
    }

    /**
     * Recalculate learning progress metrics for dashboard
     */
    private static void updateLearningProgress() {
        int tableSize = 0;
        double avgQ = 0.0;

        // Holding the wrapper's monitor keeps other table calls out while both map levels are
        // walked; seeded scores count toward the mean.
        synchronized (Q_TABLE) {
            tableSize = Q_TABLE.size();
            if (tableSize == 0) {
                avgQ = 0.0;
            } else {
                double sum = 0.0;
                int count = 0;

                for (Map<TacticalCortex.CortexAction, Double> actions : Q_TABLE.values()) {
                    for (Double q : actions.values()) {
                        sum += q;
                        count++;
                    }
                }

                avgQ = count > 0 ? sum / count : 0.0;
            }
        }

        CortexSharedState.updateLearningProgress(tableSize, avgQ);
    }

    /**
     * Uses get, not computeIfAbsent, so an unseen next state scores 0.0 without adding a row,
     * though get still refreshes a found row's recency.
     */
    private static double getMaxQValue(CortexSensors.State state) {
        if (state == null)
            return 0.0;

        int hash = state.hashCode();
        Map<TacticalCortex.CortexAction, Double> actions = Q_TABLE.get(hash);

        if (actions == null || actions.isEmpty()) {
            return 0.0; // Unseen state
        }

        double max = -Double.MAX_VALUE;
        for (Double val : actions.values()) {
            if (val > max) {
                max = val;
            }
        }

        return (max > -Double.MAX_VALUE / 2) ? max : 0.0;
    }

    /**
     * Both version checks come before the clear, so a rejected tag leaves the current table and
     * all other state untouched. Epsilon and stats keep their current values when their keys are
     * absent.
     */
    public static void load(CompoundTag tag) {
        // 1. Version Check
        if (!tag.m_128441_("version")) {
            TeamManagementMod.LOGGER.error("WarRoom file corrupted (missing version tag)");
            return;
        }

        int version = tag.m_128451_("version");
        if (version > 1) {
            TeamManagementMod.LOGGER.error("WarRoom file version {} too new (current: 1). Update mod!", version);
            return;
        }

        // Load Q-table
        synchronized (Q_TABLE) {
            // Other threads' table calls wait until the whole reload is in place.
            Q_TABLE.clear();

            ListTag statesList = tag.m_128437_("states", 10); // 10 = CompoundTag
            for (int i = 0; i < statesList.size(); i++) {
                CompoundTag stateTag = statesList.m_128728_(i);
                int stateHash = stateTag.m_128451_("stateHash");

                CompoundTag actionsTag = stateTag.m_128469_("actions");
                Map<TacticalCortex.CortexAction, Double> actions = new ConcurrentHashMap<>();

                // Unknown action names are logged and skipped; a row left empty is still stored
                // and gets seeded on its next getBestAction.
                for (String actionName : actionsTag.m_128431_()) {
                    try {
                        TacticalCortex.CortexAction action = TacticalCortex.CortexAction.valueOf(actionName);
                        double qValue = actionsTag.m_128459_(actionName);
                        actions.put(action, qValue);
                    } catch (IllegalArgumentException e) {
                        TeamManagementMod.LOGGER.warn("Skipping unknown action: {}", actionName);
                    }
                }

                // Rows go in in saved order, so with more than 50,000 saved rows only the last
                // 50,000 remain.
                Q_TABLE.put(stateHash, actions);
            }
        }

        if (tag.m_128425_("closeCombatPolicies", 9)) {
            CloseCombatLongTermMemory.loadNbt(tag.m_128437_("closeCombatPolicies", 10));
        } else {
            CloseCombatLongTermMemory.clear();
        }

        // Load epsilon
        if (tag.m_128441_("epsilon")) {
            TacticalCortex.setCurrentEpsilon(tag.m_128459_("epsilon"));
        }

        // Load stats
        if (tag.m_128441_("dashboardStats")) {
            CompoundTag statsTag = tag.m_128469_("dashboardStats");
            CortexSharedState.loadStats(statsTag);
        }

        TeamManagementMod.LOGGER.info("Loaded WarRoom with {} states", Q_TABLE.size());
    }

    public static CompoundTag save() {
        CompoundTag tag = new CompoundTag();

        // Save version
        tag.m_128405_("version", 1);

        // Save metadata
        tag.m_128356_("timestamp", System.currentTimeMillis());

        // Save Q-table (snapshot to avoid ConcurrentModificationException)
        Map<Integer, Map<TacticalCortex.CortexAction, Double>> snapshot;
        synchronized (Q_TABLE) {
            // Copying the outer map under the lock lets serialization run without blocking
            // learners; the copy is shallow, so each row is the live map and may change while
            // written.
            snapshot = new LinkedHashMap<>(Q_TABLE);
        }

        tag.m_128405_("entryCount", snapshot.size());

        ListTag statesList = new ListTag();
        for (Map.Entry<Integer, Map<TacticalCortex.CortexAction, Double>> entry : snapshot.entrySet()) {
            CompoundTag stateTag = new CompoundTag();
            stateTag.m_128405_("stateHash", entry.getKey());

            CompoundTag actionsTag = new CompoundTag();
            for (Map.Entry<TacticalCortex.CortexAction, Double> actionEntry : entry.getValue().entrySet()) {
                // Actions are stored by enum name, matching the valueOf lookup in load.
                actionsTag.m_128347_(actionEntry.getKey().name(), actionEntry.getValue());
            }
            stateTag.m_128365_("actions", actionsTag);

            statesList.add(stateTag);
        }
        tag.m_128365_("states", statesList);

        tag.m_128365_("closeCombatPolicies", CloseCombatLongTermMemory.saveNbt());

        // Save epsilon
        tag.m_128347_("epsilon", TacticalCortex.getCurrentEpsilonLive());

        // Save stats
        CompoundTag statsTag = new CompoundTag();
        CortexSharedState.saveStats(statsTag);
        tag.m_128365_("dashboardStats", statsTag);

        return tag;
    }

    public static int getStateCount() {
        synchronized (Q_TABLE) {
            return Q_TABLE.size();
        }
    }

    /**
     * Any Throwable from the supplier, unchecked config errors included, yields the fallback.
     */
    private static double safeDouble(Supplier<Double> s, double fallback) {
        try {
            return s.get();
        } catch (Throwable ignored) {
            return fallback;
        }
    }
}
