// Stand-in for Minecraft's LivingEntity: health and the last mob it hurt.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    private LivingEntity lastHurtMob;

    public LivingEntity(Level level) {
        super(level);
    }

    public float m_21223_() {
        return health;
    }

    /**
     * Stores any value; Minecraft clamps health between 0 and the max health.
     */
    public void m_21153_(float health) {
        this.health = health;
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public void m_21335_(LivingEntity mob) {
        lastHurtMob = mob;
    }
}
