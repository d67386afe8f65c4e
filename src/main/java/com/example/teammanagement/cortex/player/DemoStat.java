package com.example.teammanagement.cortex.player;

/** How often players took one action in one state; each demonstration weighs 1. */
public final class DemoStat {
    private double weightedCount;

    void add() {
        weightedCount += 1.0;
    }

    public double getWeightedCount() {
        return weightedCount;
    }
}
