// Stand-in for Minecraft's JumpControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24901_() {
        jump = true;
    }

    public void tick() {
        // Sprinting jumps get no forward boost here, unlike Minecraft.
        if (jump && mob.m_20096_()) {
            Vec3 v = mob.m_20184_();
            mob.m_20256_(new Vec3(v.f_82479_, 0.42, v.f_82481_));
        }
        jump = false;
    }
}
