package com.example.teammanagement;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Levels for the tests, with the mod constructed once, as Forge does. */
public final class TestWorld {
    static {
        new TeamManagementMod();
    }

    private TestWorld() {}

    public static MinecraftServer server(Path world) {
        return new MinecraftServer(world);
    }

    /** A stone floor at y=0 for x and z from -12 to 24. */
    public static Level flatLevel() {
        Level level = new Level();
        for (int x = -12; x <= 24; x++) {
            for (int z = -12; z <= 24; z++) {
                level.setBlock(new BlockPos(x, 0, z), BlockState.STONE);
            }
        }
        return level;
    }

    public static Level tick(Level level, int times) {
        for (int i = 0; i < times; i++) {
            level.tick();
        }
        return level;
    }

    /** A team mob that settles for a tick, then joins the level as the host announces it. */
    public static Mob joinTeamMob(Level level, double x, double y, double z, LivingEntity target) {
        Mob mob = level.add(new Mob(level), x, y, z);
        mob.m_19880_().add(TeamManagementMod.TEAM_TAG);
        mob.m_6710_(target);
        level.tick();
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(mob));
        return mob;
    }
}
