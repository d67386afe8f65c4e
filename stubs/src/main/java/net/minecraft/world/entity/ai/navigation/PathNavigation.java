// Stand-in for Minecraft's PathNavigation: steers straight at the target point, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        // Always true here; Minecraft returns false when no path exists.
        return true;
    }

    public Vec3 target() {
        return target;
    }

    public void tick() {
        if (target == null) return;
        Vec3 pos = mob.m_20182_();
        Vec3 flat = new Vec3(target.f_82479_ - pos.f_82479_, 0, target.f_82481_ - pos.f_82481_);
        if (flat.m_82557_(new Vec3(0, 0, 0)) < 0.25) {
            target = null;
            return;
        }
        mob.m_20256_(mob.m_20184_().m_82549_(flat.m_82541_().m_82542_(0.1 * speed, 0, 0.1 * speed)));
        if (mob.f_19862_) mob.m_21569_().m_24901_();
    }
}
