/*
 * Reduces a self and target pair to a coarse State that keys the learning tables.
 */
package com.example.teammanagement.cortex;

import net.minecraft.world.entity.Entity;

public final class CortexSensors {
    private CortexSensors() {}

    /** Keys the saved Q-table, so its hashCode is fixed by the fields alone. */
    public record State(int distanceBand, boolean targetAbove, boolean blocked, boolean onGround) {
        @Override
        public int hashCode() {
            // Each field has its own bits, so every one of the 32 states has its own value: band
            // 2, target above, not blocked and on ground gives 16 + 4 + 0 + 1 = 21.
            return distanceBand * 8 + (targetAbove ? 4 : 0) + (blocked ? 2 : 0) + (onGround ? 1 : 0);
        }
    }

    public static State sense(Entity self, Entity target) {
        double distance = Math.sqrt(self.m_20182_().m_82557_(target.m_20182_()));
        // The bands split at 3, 8 and 16 blocks; a distance of exactly 8 falls in band 2.
        int band = distance < 3 ? 0 : distance < 8 ? 1 : distance < 16 ? 2 : 3;
        // Only a target more than two blocks higher counts as above.
        boolean above = target.m_20186_() - self.m_20186_() > 2.0;
        return new State(band, above, self.f_19862_, self.m_20096_());
    }
}
