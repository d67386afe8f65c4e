// Stand-in for Minecraft's Mob: goals, target, navigation and jumping.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final JumpControl jumpControl = new JumpControl(this);
    private LivingEntity target;

    public Mob(Level level) {
        super(level);
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public JumpControl m_21569_() {
        return jumpControl;
    }

    @Override
    public void tick() {
        // Ticks only this goal selector; Minecraft's Mob also ticks a target selector and move and
        // look controls.
        f_21345_.tick();
        navigation.tick();
        jumpControl.tick();
        super.tick();
    }
}
