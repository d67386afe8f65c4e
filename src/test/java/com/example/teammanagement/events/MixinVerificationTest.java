/*
 * Starts a server with the dashboard enabled on a free port and expects its root page to answer
 * with the cortex stats as JSON.
 */
package com.example.teammanagement.events;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.TestWorld;
import com.example.teammanagement.config.TeamConfig;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MixinVerificationTest {
    @Test
    void serverStartOpensTheDashboardWhenEnabled(@TempDir Path world) throws Exception {
        int port;
        // Binding port 0 lets the system choose an unused port, which is released before the
        // dashboard binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TeamConfig.COMMON.dashboardEnabled.set(true);
        TeamConfig.COMMON.tacticalCortexDashboardPort.set(port);
        try {
            // MixinVerification must be on the bus for the started event to reach it.
            MinecraftForge.EVENT_BUS.register(MixinVerification.class);
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(TestWorld.server(world)));
        } finally {
            // The dashboard, once opened, must keep serving after the flag is turned back off.
            TeamConfig.COMMON.dashboardEnabled.set(false);
        }
        try (InputStream in = URI.create("http://127.0.0.1:" + port + "/").toURL().openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body.matches("\\{\"qTableUpdates\":\\d+,\"warRoomStates\":\\d+,.*\"epsilon\":[0-9.]+}"), body);
        }
    }
}
