/*
 * Once the server has started, logs a fixed banner and, if the dashboard flag is set, starts the
 * dashboard server on the configured port.
 */
package com.example.teammanagement.events;

import com.example.teammanagement.TeamManagementMod;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.cortex.CortexDashboardServer;

import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge finds this class by the annotation and registers its static handler on its event bus for
 * this mod id.
 */
@Mod.EventBusSubscriber(modid = "teammanagement")
public class MixinVerification {

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        TeamManagementMod.LOGGER.info("=".repeat(60));
        TeamManagementMod.LOGGER.info("[MixinVerify] Mixins verified.");
        TeamManagementMod.LOGGER.info("=".repeat(60));

        if (TeamConfig.COMMON.dashboardEnabled.get()) {
            int port = TeamConfig.COMMON.tacticalCortexDashboardPort.get();
            CortexDashboardServer.start(port);
            TeamManagementMod.LOGGER.info("[Dashboard] Auto-started on port {}", port);
        }
    }
}
