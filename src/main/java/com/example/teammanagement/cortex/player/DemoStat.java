/*
 * Counts demonstrations, with each add adding 1.0; add is package-private, so only code in this
 * package, such as DemoStore, increments it.
 */
package com.example.teammanagement.cortex.player;

public final class DemoStat {
    private double weightedCount;

    void add() {
        weightedCount += 1.0;
    }

    public double getWeightedCount() {
        return weightedCount;
    }
}
