/*
 * Wires the mod into Forge: the constructor registers the common config and subscribes this
 * instance to the event bus, after which the handlers below run on their events. Mobs whose
 * m_19880_ set holds TEAM_TAG get MovementAbilityGoal and MacroChaseGoal when they join a level,
 * and their ability cooldowns are cleared by m_20148_ when they die. Player jumps feed DemoStore
 * with actions keyed by a CortexSensors state hash. WarRoom is read from the file given by
 * warRoomFile once the server has started, and written back to that same file while it stops.
 */
package com.example.teammanagement;

import com.example.teammanagement.ai.MacroChaseGoal;
import com.example.teammanagement.ai.MovementAbilityGoal;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.cortex.CortexSensors;
import com.example.teammanagement.cortex.TacticalCortex;
import com.example.teammanagement.cortex.WarRoom;
import com.example.teammanagement.cortex.player.DemoStore;

import java.io.File;
import java.io.IOException;

import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(TeamManagementMod.MOD_ID)
public class TeamManagementMod {
    /**
     * Also names the logger and the config file registered in the constructor.
     */
    public static final String MOD_ID = "teammanagement";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Marker string checked by onEntityJoin, onLivingDeath and StrategicClimbManager.
     */
    public static final String TEAM_TAG = "tm_team_member";
    private static final String WAR_ROOM_FILE = "teammanagement_warroom.dat";

    public TeamManagementMod() {
        // Reading COMMON_SPEC runs TeamConfig's static block first, so every entry is defined
        // before the spec is registered under teammanagement-common.toml.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TeamConfig.COMMON_SPEC, MOD_ID + "-common.toml");
        // Registering the instance is what lets the non-static @SubscribeEvent methods below
        // receive events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Only Mob instances that carry TEAM_TAG at the moment they join get the goals; this
        // handler does not run again for a tag added later.
        if (event.getEntity() instanceof Mob mob && mob.m_19880_().contains(TEAM_TAG)) {
            // Priority 1 puts this goal ahead of MacroChaseGoal at 2, because the goal selector
            // prefers lower numbers.
            mob.f_21345_.m_25352_(1, new MovementAbilityGoal(mob));
            mob.f_21345_.m_25352_(2, new MacroChaseGoal(mob));
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_19880_().contains(TEAM_TAG)) {
            // The cooldowns are keyed by m_20148_, so the entries stored for this entity are
            // dropped on death.
            MovementAbilityGoal.clearCooldowns(event.getEntity().m_20148_());
        }
    }

    /** A player's jump is a demonstration: into a wall a VAULT, while sprinting a BHOP. */
    @SubscribeEvent
    public void onLivingJump(LivingEvent.LivingJumpEvent event) {
        // Non-players, and players with no m_21214_ entity, are ignored, because sense needs that
        // entity as its target.
        if (!(event.getEntity() instanceof Player player) || player.m_21214_() == null) return;
        // f_19862_ is tested first, so a sprinting jump into a wall counts as VAULT rather than
        // BHOP; a jump with neither flag records nothing.
        TacticalCortex.CortexAction action = player.f_19862_ ? TacticalCortex.CortexAction.VAULT
                : player.m_20142_() ? TacticalCortex.CortexAction.BHOP : null;
        if (action != null) {
            // The key is State.hashCode, which packs the four state fields into a distinct integer
            // from 0 to 31.
            DemoStore.get().record(CortexSensors.sense(player, player.m_21214_()).hashCode(), action);
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        File file = warRoomFile(event.getServer());
        // With no saved file, WarRoom keeps whatever it already holds.
        if (!file.exists()) return;
        try {
            // If the read throws, load is never called and the failure is only logged.
            WarRoom.load(NbtIo.m_128937_(file));
        } catch (IOException e) {
            LOGGER.error("Could not read {}", file, e);
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        File file = warRoomFile(event.getServer());
        try {
            // Runs on every stop and replaces the previous file; a failed write is only logged.
            NbtIo.m_128944_(WarRoom.save(), file);
            LOGGER.info("Saved WarRoom with {} states", WarRoom.getStateCount());
        } catch (IOException e) {
            LOGGER.error("Could not write {}", file, e);
        }
    }

    private static File warRoomFile(MinecraftServer server) {
        // Both server handlers resolve the path here, so load and save always use the same file.
        return server.m_129843_(LevelResource.f_78182_).resolve(WAR_ROOM_FILE).toFile();
    }
}
