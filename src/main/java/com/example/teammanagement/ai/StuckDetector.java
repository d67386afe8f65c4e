package com.example.teammanagement.ai;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** A mob is stuck when it has stayed within half a block of one point for 40 ticks. */
public final class StuckDetector {
    private static final long STUCK_TICKS = 40L;
    private static final double MOVED_SQ = 0.25;
    private static final Map<Mob, Anchor> ANCHORS = new WeakHashMap<>();

    private record Anchor(Vec3 pos, long since) {}

    private StuckDetector() {}

    public static boolean isStuck(Mob mob) {
        long now = mob.m_9236_().m_46467_();
        Vec3 pos = mob.m_20182_();
        Anchor anchor = ANCHORS.get(mob);
        if (anchor == null || anchor.pos().m_82557_(pos) >= MOVED_SQ) {
            ANCHORS.put(mob, new Anchor(pos, now));
            return false;
        }
        return now - anchor.since() >= STUCK_TICKS;
    }
}
