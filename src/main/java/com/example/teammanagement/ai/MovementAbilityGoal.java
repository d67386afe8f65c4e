/*
 * Runs one short movement ability at a time (slide, bunny hop, climb or vault), chosen from
 * TacticalCortex's current decision for the mob. m_8036_ maps the decision to an ability only when
 * its cooldown in the shared UUID-keyed COOLDOWNS map has passed, records the start tick and picks
 * a direction; m_8037_ then applies that ability's motion or navigation each tick and ends it
 * after a configured or fixed duration. m_8045_ stops the ability when the mob is downed, has the
 * tm_reviving_lock tag, or has no target. Per-ability fields are cleared together when an ability
 * runs out its duration.
 */
package com.example.teammanagement.ai;

import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.cortex.TacticalCortex;
import com.example.teammanagement.downed.DownedManager;

import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 团队成员移动能力 Goal
 * 集成滑铲、连跳、攀爬、翻越等移动能力
 */
public class MovementAbilityGoal extends Goal {
    private final Mob mob;
    /**
     * Active ability, or null when idle; while set, m_8036_ returns true at once so the goal keeps
     * running.
     */
    private AbilityType currentAbility = null;
    /**
     * Ticks already run in the active ability; execute methods see 0 on their first tick because
     * the increment follows them.
     */
    private int abilityTicks = 0;
    
    // 冷却记录
    private static final Map<UUID, CooldownState> COOLDOWNS = new ConcurrentHashMap<>();
    
    /**
     * Start ticks per ability; zero means never used, so a first activation passes as soon as now
     * reaches the cooldown.
     */
    private static class CooldownState {
        long lastSlideTime = 0;
        long lastBhopTime = 0;
        long lastClimbTime = 0;
        long lastVaultTime = 0;
    }
    
    public enum AbilityType {
        SLIDE, BHOP, CLIMB, VAULT
    }

    // Bunny hop 状态
    private Vec3 bhopDirection = null;
    /**
     * A direction is picked only at these ticks and only with a target, so with no target at tick
     * 0 no sideways push is applied until tick 8.
     */
    private final int bhopChangeInterval = 8; // 每8 tick改变一次方向

    // 滑铲状态
    private Vec3 slideDirection = null;

    // 翻越状态
    private Vec3 vaultDirection = null;

    // 攀爬状态
    private BlockPos targetHighGround = null;
    
    public MovementAbilityGoal(Mob mob) {
        this.mob = mob;
        // Claims MOVE and JUMP so other goals using those flags do not run alongside it.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
    }
    
    @Override
    public boolean m_8036_() {
        if (currentAbility != null) {
            return true;
        }

        // 1. 优先使用 TacticalCortex 的决策
        TacticalCortex.CortexAction decision = TacticalCortex.getCurrentDecision(mob);
        // With no cortex decision nothing activates and no cooldown entry is created.
        if (decision == null) return false;

        long now = mob.m_9236_().m_46467_();
        CooldownState cooldowns = COOLDOWNS.computeIfAbsent(mob.m_20148_(), k -> new CooldownState());

        switch (decision) {
            case SLIDE:
                // Cooldown check example: interval 40 and last slide at tick 100 refuses a
                // decision at tick 139 and accepts one at 140.
                if (canActivate(now, cooldowns.lastSlideTime, TeamConfig.COMMON.gunTacticalSlideInterval.get())) {
                    currentAbility = AbilityType.SLIDE;
                    abilityTicks = 0;
                    cooldowns.lastSlideTime = now;
                    // 计算滑铲方向 (面向目标)
                    if (mob.m_5448_() != null) {
                        // Normalizing keeps the push the same size at any distance; without a
                        // target the mob's m_20154_ vector is used instead.
                        slideDirection = mob.m_5448_().m_20182_().m_82546_(mob.m_20182_()).m_82541_();
                    } else {
                        slideDirection = mob.m_20154_();
                    }
                    return true;
                }
                break;
            case BHOP:
                if (canActivate(now, cooldowns.lastBhopTime, TeamConfig.COMMON.gunBhopCooldownTicks.get())) {
                    currentAbility = AbilityType.BHOP;
                    abilityTicks = 0;
                    cooldowns.lastBhopTime = now;
                    return true;
                }
                break;
            case CLIMB_HIGH:
                // A zero cooldown lets a climb start on any tick a CLIMB_HIGH decision is present.
                if (canActivate(now, cooldowns.lastClimbTime, 0)) {
                    currentAbility = AbilityType.CLIMB;
                    abilityTicks = 0;
                    cooldowns.lastClimbTime = now;
                    return true;
                }
                break;
            case VAULT:
                if (canActivate(now, cooldowns.lastVaultTime, TeamConfig.COMMON.vaultCooldownTicks.get())) {
                    // 只有真的在卡住或有障碍物时才允许执行 Vault
                    if (ObstacleDetector.checkAhead(mob) != ObstacleDetector.ObstacleType.NONE ||
                        StuckDetector.isStuck(mob)) {
                        currentAbility = AbilityType.VAULT;
                        abilityTicks = 0;
                        cooldowns.lastVaultTime = now;
                        // 计算翻越方向 (面向目标)
                        if (mob.m_5448_() != null) {
                            vaultDirection = mob.m_5448_().m_20182_().m_82546_(mob.m_20182_()).m_82541_();
                        } else {
                            vaultDirection = mob.m_20154_();
                        }
                        TacticalCortex.recordVault(mob); // 记录进入历史
                        return true;
                    }
                }
                break;
        }

        return false;
    }
    
    @Override
    public boolean m_8045_() {
        // Interrupt movement abilities when downed/reviving
        try {
            // Each stop check is wrapped so an exception in it is ignored and the next check still
            // runs; clearing currentAbility keeps m_8036_ from resuming it at once.
            if (DownedManager.isEnabled() && DownedManager.isDowned(mob)) {
                currentAbility = null;
                return false;
            }
        } catch (Throwable ignored) {}
        try {
            if (mob.m_19880_().contains("tm_reviving_lock")) {
                currentAbility = null;
                return false;
            }
        } catch (Throwable ignored) {}

        if (mob.m_5448_() == null) {
            currentAbility = null;
            return false;
        }

        return currentAbility != null;
    }
    
    @Override
    public void m_8037_() {
        if (currentAbility == null) return;
        
        // 执行能力效果
        switch (currentAbility) {
            case SLIDE:
                executeSlide();
                break;
            case BHOP:
                executeBhop();
                break;
            case CLIMB:
                executeClimb();
                break;
            case VAULT:
                executeVault();
                break;
        }
        
        // Counting after execution means the duration check sees how many ticks have already run.
        abilityTicks++;
        if (currentAbility == null) return; // executeVault ended the vault
        
        // 检查能力持续时间
        int maxDuration = switch (currentAbility) {
            case SLIDE -> TeamConfig.COMMON.gunTacticalSlideDuration.get();
            case BHOP -> TeamConfig.COMMON.gunBhopWindowTicks.get();
            case CLIMB -> 60; // 3秒超时
            case VAULT -> 4; // 翻越动作时长
        };
        
        // Only SLIDE changes pose, so only it restores STANDING here; all direction and target
        // fields are cleared so the next activation starts fresh.
        if (abilityTicks >= maxDuration) {
            if (currentAbility == AbilityType.SLIDE) mob.m_20124_(Pose.STANDING);
            currentAbility = null;
            abilityTicks = 0;
            bhopDirection = null;
            slideDirection = null;
            vaultDirection = null;
            targetHighGround = null;
        }
    }
    
    // 执行滑铲：低姿态移动
    private void executeSlide() {
        if (slideDirection == null) return;

        // 应用高速水平速度
        Vec3 velocity = slideDirection.m_82542_(0.8, 0.0, 0.8);
        mob.m_20256_(mob.m_20184_().m_82549_(velocity));

        // 设置游泳姿态（低姿态碰撞箱）
        try {
            mob.m_20124_(Pose.SWIMMING);
        } catch (Throwable ignored) {}

        // 重置跌落距离
        mob.f_19789_ = 0.0F;
    }

    // 执行连跳：频繁跳跃 + 转向移动
    private void executeBhop() {
        // 定期改变方向（之字形跑法）
        if (abilityTicks % bhopChangeInterval == 0 && mob.m_5448_() != null) {
            Vec3 toTarget = mob.m_5448_().m_20182_().m_82546_(mob.m_20182_()).m_82541_();
            // 随机偏转方向
            Vec3 perpendicular = new Vec3(-toTarget.f_82481_, 0.0, toTarget.f_82479_);
            if (mob.m_217043_().m_188499_()) {
                perpendicular = perpendicular.m_82548_();
            }
            bhopDirection = perpendicular;
        }

        // 应用连跳移动
        if (bhopDirection != null) {
            Vec3 velocity = bhopDirection.m_82542_(0.3, 0.0, 0.3);
            mob.m_20256_(mob.m_20184_().m_82549_(velocity));

            // 定期跳跃（每10 tick跳一次）
            if (abilityTicks % 10 == 0 && mob.m_20096_()) {
                mob.m_20256_(mob.m_20184_().m_82520_(0.0, 0.3, 0.0));
            }
        }
    }

    // 执行攀爬：搜索并登上附近高地
    private void executeClimb() {
        // The search runs once per climb; a null result leaves the mob without navigation for the
        // rest of the 60-tick window.
        if (abilityTicks == 0) {
            // 首次tick：寻找附近高地
            targetHighGround = findNearbyHighGround();
        }

        if (targetHighGround != null) {
            // 向高地移动
            mob.m_21573_().m_26519_(
                targetHighGround.m_123341_() + 0.5,
                targetHighGround.m_123342_(),
                targetHighGround.m_123343_() + 0.5,
                1.2
            );
        }
    }

    // 执行翻越：原地起跳 + 空中推进，模拟越过障碍
    private void executeVault() {
        if (vaultDirection == null) return;

        double speed = TeamConfig.COMMON.vaultForwardSpeed.get();

        // Tick 0 adds 0.42 upward plus the full forward speed, ticks 1 and 2 add 80% of it, later
        // ticks add nothing; with speed 0.3 and direction (1, 0, 0) x gains 0.3, then 0.24 twice.
        switch (abilityTicks) {
            case 0:
                // 第一阶段：适当跳跃，准备翻越
                mob.m_21569_().m_24901_(); // 触发跳跃
                Vec3 velocity = vaultDirection.m_82542_(speed, 0.0, speed);
                mob.m_20256_(mob.m_20184_().m_82520_(velocity.f_82479_, 0.42, velocity.f_82481_));
                break;

            case 1:
            case 2:
                // 第二/三阶段：空中水平推进
                Vec3 airVelocity = vaultDirection.m_82542_(speed * 0.8, 0.0, speed * 0.8);
                mob.m_20256_(mob.m_20184_().m_82520_(airVelocity.f_82479_, 0.0, airVelocity.f_82481_));
                break;

            default:
                break;
        }

        // 推进后仍撞墙则停止
        if (abilityTicks >= 2 && mob.f_19862_) {
            currentAbility = null;
            abilityTicks = 0;
            vaultDirection = null;
        }

        // 额外的保护：如果高度掉得太快，强制清除
        if (mob.m_20186_() < mob.f_19791_ - 3) {
            currentAbility = null;
            abilityTicks = 0;
            vaultDirection = null;
        }
    }

    // 工具方法：查找附近高地位置
    private BlockPos findNearbyHighGround() {
        // Scans every second column in a 33×33 area (17×17 = 289 columns) at 1 to 8 blocks up, up
        // to 2312 cells, keeping the highest cell that passes both block tests. With a target, a
        // cell counts only if the clip from 1 block above its centre to the target's m_146892_
        // point hits no block. bestHeight starts at the mob's own y, so only strictly higher cells
        // qualify, ties keep the first found, and null means none did.
        BlockPos currentPos = mob.m_20183_();
        BlockPos best = null;
        int bestHeight = currentPos.m_123342_();

        // 16格搜索半径
        for (int dx = -16; dx <= 16; dx += 2) {
            for (int dz = -16; dz <= 16; dz += 2) {
                for (int dy = 1; dy <= 8; dy++) {
                    BlockPos check = currentPos.m_7918_(dx, dy, dz);
                    BlockState ground = mob.m_9236_().m_8055_(check.m_7495_());
                    if (ground.m_60804_(mob.m_9236_(), check.m_7495_()) && mob.m_9236_().m_8055_(check).m_60795_()) {
                        // 可站立，且高于当前
                        // 检查视线
                        if (mob.m_5448_() != null) {
                            Vec3 eye = new Vec3(check.m_123341_() + 0.5, check.m_123342_() + 1.0, check.m_123343_() + 0.5);
                            Vec3 target = mob.m_5448_().m_146892_();
                            try {
                                HitResult hit = mob.m_9236_().m_45547_(
                                    new ClipContext(eye, target,
                                        ClipContext.Block.COLLIDER,
                                        ClipContext.Fluid.NONE, mob)
                                );
                                if (hit.m_6662_() != HitResult.Type.BLOCK) {
                                    // 无阻挡，占优
                                    if (check.m_123342_() > bestHeight) {
                                        bestHeight = check.m_123342_();
                                        best = check;
                                    }
                                }
                            } catch (Throwable ignored) {}
                        } else {
                            if (check.m_123342_() > bestHeight) {
                                bestHeight = check.m_123342_();
                                best = check;
                            }
                        }
                    }
                }
            }
        }
        return best;
    }
    
    // 检查冷却
    private boolean canActivate(long now, long lastTime, int cooldown) {
        // Example: with a lastTime of 0 and a cooldown of 100, activation is refused until tick
        // 100.
        return now - lastTime >= cooldown;
    }
    
    // 清除成员的能力冷却
    public static void clearCooldowns(UUID mobId) {
        // Null ids are ignored; removing the entry resets all four cooldowns for that mob at once.
        if (mobId != null) {
            COOLDOWNS.remove(mobId);
        }
    }
}
