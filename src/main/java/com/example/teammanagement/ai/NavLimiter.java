package com.example.teammanagement.ai;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Skips a navigation order that repeats, within a block, one sent to the same mob under 10 ticks ago. */
public final class NavLimiter {
    private static final long REPEAT_TICKS = 10L;
    private static final Map<Mob, Order> LAST_ORDERS = new WeakHashMap<>();

    private record Order(Vec3 waypoint, long tick) {}

    private NavLimiter() {}

    public static void maybeMoveTo(Mob mob, double x, double y, double z, double speed) {
        long now = mob.m_9236_().m_46467_();
        Vec3 waypoint = new Vec3(x, y, z);
        Order last = LAST_ORDERS.get(mob);
        if (last != null && now - last.tick() < REPEAT_TICKS && last.waypoint().m_82557_(waypoint) < 1.0) return;
        mob.m_21573_().m_26519_(x, y, z, speed);
        LAST_ORDERS.put(mob, new Order(waypoint, now));
    }
}
