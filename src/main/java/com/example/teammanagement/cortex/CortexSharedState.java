/*
 * Holds process-wide cortex statistics that the game thread shares with the dashboard's HTTP
 * threads: three atomic counters and two volatile learning figures. saveStats and loadStats move
 * them to and from a CompoundTag, and toJson renders them together with WarRoom's state count and
 * the current epsilon.
 */
package com.example.teammanagement.cortex;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;

public final class CortexSharedState {
    private static final AtomicInteger Q_TABLE_UPDATES = new AtomicInteger();
    private static final AtomicInteger DECISIONS = new AtomicInteger();
    private static final AtomicInteger VAULTS = new AtomicInteger();
    /**
     * Volatile, so the dashboard thread reads the latest values; tableSize and averageQ are
     * written one after the other, so a reader may see one updated before the other.
     */
    private static volatile int tableSize;
    private static volatile double averageQ;

    private CortexSharedState() {}

    public static void recordQTableUpdate() {
        Q_TABLE_UPDATES.incrementAndGet();
    }

    public static int getQTableUpdates() {
        return Q_TABLE_UPDATES.get();
    }

    public static void updateLearningProgress(int size, double avgQ) {
        tableSize = size;
        averageQ = avgQ;
    }

    public static void recordDecision() {
        DECISIONS.incrementAndGet();
    }

    public static void recordVault() {
        VAULTS.incrementAndGet();
    }

    public static void saveStats(CompoundTag tag) {
        tag.m_128405_("qTableUpdates", Q_TABLE_UPDATES.get());
        tag.m_128405_("decisions", DECISIONS.get());
        tag.m_128405_("vaults", VAULTS.get());
        tag.m_128405_("tableSize", tableSize);
        tag.m_128347_("averageQ", averageQ);
    }

    public static void loadStats(CompoundTag tag) {
        Q_TABLE_UPDATES.set(tag.m_128451_("qTableUpdates"));
        DECISIONS.set(tag.m_128451_("decisions"));
        VAULTS.set(tag.m_128451_("vaults"));
        // The two volatile figures go through updateLearningProgress, so each of the five values
        // is overwritten from tag.
        updateLearningProgress(tag.m_128451_("tableSize"), tag.m_128459_("averageQ"));
    }

    static String toJson() {
        // Locale.ROOT keeps a dot as the decimal separator, so %.4f stays valid JSON whatever the
        // default locale; an averageQ of 0.5 renders as 0.5000.
        return String.format(Locale.ROOT,
                "{\"qTableUpdates\":%d,\"warRoomStates\":%d,\"tableSize\":%d,\"averageQ\":%.4f,"
                        + "\"decisions\":%d,\"vaults\":%d,\"epsilon\":%.4f}",
                Q_TABLE_UPDATES.get(), WarRoom.getStateCount(), tableSize, averageQ,
                DECISIONS.get(), VAULTS.get(), TacticalCortex.getCurrentEpsilonLive());
    }
}
