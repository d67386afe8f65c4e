// Stand-in for Minecraft's Entity: position, motion with gravity and block stops, tags and the flags the mod reads.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private final RandomSource random = new RandomSource();
    private Vec3 position = new Vec3(0, 0, 0);
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private Pose pose = Pose.STANDING;
    private boolean sprinting;
    private Vec3 look = new Vec3(0, 0, 1);
    private boolean onGround;
    public float f_19789_;
    public boolean f_19862_;
    public double f_19791_;

    public Entity(Level level) {
        this.level = level;
    }

    public Level m_9236_() {
        return level;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274446_(position);
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public Vec3 m_146892_() {
        // Eye height is 1.6 for every entity; Minecraft's depends on entity type and pose.
        return position.m_82520_(0, 1.6, 0);
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Vec3 m_20154_() {
        return look;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Plain motion, no real physics: half-block steps that stop where the feet meet a solid block. */
    public void tick() {
        f_19791_ = m_20186_();
        Vec3 v = m_20184_();
        int steps = Math.max(1, (int) Math.ceil(2 * Math.max(Math.abs(v.f_82479_), Math.max(Math.abs(v.f_82480_), Math.abs(v.f_82481_)))));
        Vec3 step = v.m_82542_(1.0 / steps, 1.0 / steps, 1.0 / steps);
        f_19862_ = false;
        onGround = false;
        for (int i = 0; i < steps; i++) {
            Vec3 next = position.m_82520_(step.f_82479_, 0, step.f_82481_);
            // Stops both x and z when blocked, so nothing slides along a wall; Minecraft stops
            // only the blocked axis.
            if (solid(next)) {
                f_19862_ = true;
                next = position;
                step = new Vec3(0, step.f_82480_, 0);
            }
            next = next.m_82520_(0, step.f_82480_, 0);
            if (step.f_82480_ <= 0 && solid(next.m_82520_(0, -1.0E-3, 0))) {
                onGround = true;
                next = new Vec3(next.f_82479_, Math.floor(next.f_82480_ - 1.0E-3) + 1, next.f_82481_);
                step = new Vec3(step.f_82479_, 0, step.f_82481_);
            }
            position = next;
        }
        if (f_19862_) {
            v = new Vec3(0, v.f_82480_, 0);
        } else if (v.f_82479_ != 0 || v.f_82481_ != 0) {
            look = new Vec3(v.f_82479_, 0, v.f_82481_).m_82541_();
        }
        // Keeps 0.6 of horizontal speed in air too, with no vertical drag, unlike Minecraft's 0.91
        // air friction and 0.98 drag.
        m_20256_(new Vec3(v.f_82479_ * 0.6, onGround ? 0 : v.f_82480_ - 0.08, v.f_82481_ * 0.6));
    }

    private boolean solid(Vec3 at) {
        BlockPos pos = BlockPos.m_274446_(at);
        return m_9236_().m_8055_(pos).m_60804_(m_9236_(), pos);
    }
}
