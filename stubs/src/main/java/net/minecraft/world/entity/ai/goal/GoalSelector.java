// Stand-in for Minecraft's GoalSelector: by priority, a goal runs while no earlier running goal holds one of its flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void tick() {
        EnumSet<Goal.Flag> held = EnumSet.noneOf(Goal.Flag.class);
        for (Entry e : goals) {
            boolean free = e.goal.flags.stream().noneMatch(held::contains);
            // Earlier goals always win here; Minecraft also checks isInterruptable and calls start
            // and stop.
            e.running = free && (e.running ? e.goal.m_8045_() : e.goal.m_8036_());
            if (e.running) {
                held.addAll(e.goal.flags);
                e.goal.m_8037_();
            }
        }
    }
}
