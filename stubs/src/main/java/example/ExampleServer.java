// Example server: stands in for the Forge server that loads the mod. It does the host's part only.
package example;

import com.example.teammanagement.TeamManagementMod;
import com.example.teammanagement.cortex.TacticalCortex;
import com.example.teammanagement.events.MixinVerification;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public final class ExampleServer {
    public static void main(String[] args) throws Exception {
        new TeamManagementMod();
        MinecraftForge.EVENT_BUS.register(MixinVerification.class);
        MinecraftServer server = new MinecraftServer(Files.createDirectories(Path.of("world")));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        // A walled course along x: a 3-high wall at x=4, a pit at x=8, a 2-block drop at x=12, a low opening at x=15.
        Level level = new Level();
        for (int x = -4; x <= 24; x++) {
            for (int z = -3; z <= 3; z++) {
                boolean side = Math.abs(z) == 3 || x == -4 || x == 24;
                int top = side ? 6 : x == 4 ? 3 : x == 8 ? -4 : x < 12 ? 0 : -2;
                for (int y = -5; y <= top; y++) level.setBlock(new BlockPos(x, y, z), BlockState.STONE);
                for (int y = 0; x == 15 && !side && y <= 1; y++) level.setBlock(new BlockPos(x, y, z), BlockState.STONE);
            }
        }
        Mob teamMob = level.add(new Mob(level), 0.5, 1, 0.5);
        teamMob.m_19880_().add(TeamManagementMod.TEAM_TAG);
        Mob target = level.add(new Mob(level), 19.5, -1, 0.5);
        teamMob.m_6710_(target);
        Player player = level.add(new Player(level), 0.5, 1, 2.5);
        level.tick();
        for (Entity e : new Entity[] {teamMob, target, player}) {
            // Forge posts this event as an entity is added to a level, before it ticks; here it is
            // posted by hand after a level tick has run.
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e));
        }
        // The player, who has hit the target, sprint-jumps: demonstrations of BHOP.
        player.m_21335_(target);
        player.m_6858_(true);
        for (int i = 0; i < 6; i++) {
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        }

        for (int tick = 1; tick <= 400; tick++) {
            level.tick();
            if (tick % 20 == 0) {
                // The host's melee: the team mob hits its target when close.
                if (teamMob.m_20182_().m_82557_(target.m_20182_()) < 9) target.m_21153_(target.m_21223_() - 2);
                Vec3 nav = teamMob.m_21573_().target();
                System.out.printf("tick %3d  decision %-10s pos %s  velocity %s  nav %s  pose %s  target health %.0f%n",
                        tick, TacticalCortex.getCurrentDecision(teamMob), fmt(teamMob.m_20182_()), fmt(teamMob.m_20184_()),
                        nav == null ? "-" : fmt(nav), teamMob.m_20089_(), target.m_21223_());
            }
        }

        System.out.println("Press Enter to stop the server.");
        System.in.read();
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        System.exit(0);
    }

    private static String fmt(Vec3 v) {
        return String.format("(%.2f, %.2f, %.2f)", v.f_82479_, v.f_82480_, v.f_82481_);
    }
}
