/*
 * Declares the mod's common Forge config values with their defaults and allowed ranges. They are
 * built once, in a static block, into COMMON_SPEC, which TeamManagementMod registers. Callers read
 * current values through the handles in COMMON, as DownedManager does with downedEnabled.
 */
package com.example.teammanagement.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TeamConfig {
    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Common must define every entry on builder before build is called, or those entries would
        // be missing from COMMON_SPEC.
        COMMON = new Common(builder);
        COMMON_SPEC = builder.build();
    }

    private TeamConfig() {}

    /**
     * Each field is a handle whose get returns the value currently loaded from the config file, or
     * the default given here.
     */
    public static final class Common {
        public final ForgeConfigSpec.BooleanValue dashboardEnabled;
        public final ForgeConfigSpec.IntValue tacticalCortexDashboardPort;
        public final ForgeConfigSpec.IntValue gunTacticalSlideInterval;
        public final ForgeConfigSpec.IntValue gunTacticalSlideDuration;
        public final ForgeConfigSpec.IntValue gunBhopCooldownTicks;
        public final ForgeConfigSpec.IntValue gunBhopWindowTicks;
        public final ForgeConfigSpec.IntValue vaultCooldownTicks;
        public final ForgeConfigSpec.DoubleValue vaultForwardSpeed;
        public final ForgeConfigSpec.DoubleValue playerDemoGlobalScale;
        public final ForgeConfigSpec.BooleanValue trainingFrozen;
        public final ForgeConfigSpec.DoubleValue tacticalCortexAlpha;
        public final ForgeConfigSpec.DoubleValue tacticalCortexGamma;
        public final ForgeConfigSpec.BooleanValue downedEnabled;

        /**
         * Package-private, so only the static block creates it, against the shared builder.
         */
        Common(ForgeConfigSpec.Builder builder) {
            dashboardEnabled = builder.define("dashboardEnabled", false);
            // Defaults to 8765; any value from 1 to 65535 is accepted.
            tacticalCortexDashboardPort = builder.defineInRange("tacticalCortexDashboardPort", 8765, 1, 65535);
            // The interval and the cooldowns may be 0, while the slide duration and the bhop
            // window must be at least 1.
            gunTacticalSlideInterval = builder.defineInRange("gunTacticalSlideInterval", 100, 0, 12000);
            gunTacticalSlideDuration = builder.defineInRange("gunTacticalSlideDuration", 10, 1, 200);
            gunBhopCooldownTicks = builder.defineInRange("gunBhopCooldownTicks", 60, 0, 12000);
            gunBhopWindowTicks = builder.defineInRange("gunBhopWindowTicks", 40, 1, 400);
            vaultCooldownTicks = builder.defineInRange("vaultCooldownTicks", 40, 0, 12000);
            // The doubles are bounded as well: vaultForwardSpeed from 0 to 2, and
            // playerDemoGlobalScale from 0 to 10.
            vaultForwardSpeed = builder.defineInRange("vaultForwardSpeed", 0.5, 0.0, 2.0);
            playerDemoGlobalScale = builder.defineInRange("playerDemoGlobalScale", 1.0, 0.0, 10.0);
            trainingFrozen = builder.define("trainingFrozen", false);
            // Alpha and gamma are both kept between 0 and 1, with defaults of 0.1 and 0.9.
            tacticalCortexAlpha = builder.defineInRange("tacticalCortexAlpha", 0.1, 0.0, 1.0);
            tacticalCortexGamma = builder.defineInRange("tacticalCortexGamma", 0.9, 0.0, 1.0);
            // Read by DownedManager.isEnabled.
            downedEnabled = builder.define("downedEnabled", true);
        }
    }
}
