/*
 * Tests the shared WarRoom Q-table: copying player demonstrations, rewarding a mob's previous
 * decision after a fight, the update rule, saving on server stop and loading on start, and
 * refusing unknown file versions. Values are read back with q, which searches WarRoom.save(), so
 * checks see the table as it would be written.
 */
package com.example.teammanagement.cortex;

import static com.example.teammanagement.cortex.TacticalCortex.CortexAction.BHOP;
import static com.example.teammanagement.cortex.TacticalCortex.CortexAction.NONE;
import static com.example.teammanagement.cortex.TacticalCortex.CortexAction.SLIDE;
import static com.example.teammanagement.cortex.TacticalCortex.CortexAction.VAULT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.teammanagement.TestWorld;
import com.example.teammanagement.config.TeamConfig;
import com.example.teammanagement.cortex.CortexSensors.State;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Q-table is shared by the whole test run, so each test keys its own states. */
class WarRoomTest {
    @BeforeEach
    void exploitOnly() {
        TacticalCortex.setCurrentEpsilon(0.0);
    }

    /**
     * Takes the first entry whose stateHash equals state.hashCode(); an absent state gives NaN,
     * while an action absent from a present state reads 0.0 through the stub CompoundTag.
     */
    private static double q(State state, TacticalCortex.CortexAction action) {
        ListTag states = WarRoom.save().m_128437_("states", 10);
        for (int i = 0; i < states.size(); i++) {
            if (states.m_128728_(i).m_128451_("stateHash") == state.hashCode()) {
                return states.m_128728_(i).m_128469_("actions").m_128459_(action.name());
            }
        }
        return Double.NaN;
    }

    @Test
    void teamMobCopiesPlayersOnceSeenFiveTimesAndScaledAboveTheBestQ() {
        Level level = TestWorld.flatLevel();
        Mob target = level.add(new Mob(level), 20.5, 1, 0.5);
        Player player = level.add(new Player(level), 0.5, 1, 2.5);
        Mob mob = TestWorld.joinTeamMob(level, 0.5, 1, 0.5, target);
        State state = CortexSensors.sense(mob, target);
        // This guards the premise that the player's demonstrations and the mob's decisions share
        // one entry.
        assertEquals(state, CortexSensors.sense(player, target));
        WarRoom.updateWeights(state, NONE, 2.5);
        // Hitting the target and sprinting are set first, so each jump event below can count as
        // one BHOP demonstration.
        player.m_21335_(target);
        player.m_6858_(true);
        for (int i = 0; i < 4; i++) {
            MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        }
        // Four demonstrations are not yet enough; the fifth makes BHOP win.
        assertEquals(NONE, WarRoom.getBestAction(state));
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        assertEquals(BHOP, TacticalCortex.getCurrentDecision(mob));
        // At scale 0.4 the copied value must fall below NONE's 2.5; the finally restores 1.0
        // because later tests share the config.
        TeamConfig.COMMON.playerDemoGlobalScale.set(0.4);
        try {
            assertEquals(NONE, WarRoom.getBestAction(state));
        } finally {
            TeamConfig.COMMON.playerDemoGlobalScale.set(1.0);
        }
    }

    @Test
    void aFightRewardsTheMobsPreviousDecision() {
        Level level = TestWorld.flatLevel();
        Mob target = level.add(new Mob(level), 2.5, 1, 0.5);
        Mob mob = TestWorld.joinTeamMob(level, 0.5, 1, 0.5, target);
        State state = CortexSensors.sense(mob, target);
        TacticalCortex.CortexAction action = TacticalCortex.getCurrentDecision(mob);
        // Must not be NaN for the check to pass, so the first decision must already have entered
        // this state.
        double before = q(state, action);
        target.m_21153_(target.m_21223_() - 4);
        TestWorld.tick(level, 20);
        TacticalCortex.getCurrentDecision(mob);
        // Alpha 0.1 times the reward of 4 lost health is 0.4; 0.39 leaves a small margin.
        assertTrue(q(state, action) - before > 0.39, "alpha 0.1 of a reward of 4");
    }

    @Test
    void updateMovesQTowardRewardPlusDiscountedBestNextQUnlessFrozen() {
        State state = new State(0, true, true, true);
        State next = new State(0, true, false, true);
        WarRoom.updateWeights(next, SLIDE, 2.0);
        WarRoom.updateWeights(state, BHOP, 1.0);
        WarRoom.updateWeights(state, BHOP, 1.0, next, false);
        // The expected values fit alpha 0.1 and discount 0.9: with Q(state, BHOP) 1.0 and Q(next,
        // SLIDE) 2.0 from the calls above, 1.0 + 0.1 × (1.0 + 0.9 × 2.0 − 1.0) = 1.18.
        assertEquals(1.18, q(state, BHOP), 1e-9);
        WarRoom.updateWeights(state, BHOP, 1.0, next, true);
        // The true flag drops the next-state term: 1.18 + 0.1 × (1.0 − 1.18) = 1.162.
        assertEquals(1.162, q(state, BHOP), 1e-9);
        // With training frozen, even a reward of 50 must leave 1.162 unchanged.
        TeamConfig.COMMON.trainingFrozen.set(true);
        try {
            WarRoom.updateWeights(state, BHOP, 50.0);
        } finally {
            TeamConfig.COMMON.trainingFrozen.set(false);
        }
        assertEquals(1.162, q(state, BHOP), 1e-9);
    }

    @Test
    void serverStopSavesAndTheNextStartLoadsTheSame(@TempDir Path world) {
        MinecraftServer server = TestWorld.server(world);
        State kept = new State(5, false, false, false);
        WarRoom.updateWeights(kept, VAULT, 3.0);
        TacticalCortex.setCurrentEpsilon(0.25);
        int states = WarRoom.getStateCount();
        int updates = CortexSharedState.getQTableUpdates();
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        assertTrue(Files.exists(world.resolve("teammanagement_warroom.dat")));

        // Changed after saving: if the start merged rather than replaced the table, state 6 would
        // raise the count and epsilon 0.9 would remain.
        WarRoom.updateWeights(new State(6, false, false, false), VAULT, 3.0);
        TacticalCortex.setCurrentEpsilon(0.9);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        assertEquals(states, WarRoom.getStateCount());
        assertEquals(3.0, q(kept, VAULT));
        assertEquals(0.25, TacticalCortex.getCurrentEpsilonLive());
        assertEquals(updates, CortexSharedState.getQTableUpdates());
    }

    @Test
    void aFileOfVersionTwoOrWithoutVersionIsRefused() {
        // Saved before state 7 is added, so loading this copy would lower the count; an unchanged
        // count shows it was refused.
        CompoundTag newer = WarRoom.save();
        newer.m_128405_("version", 2);
        WarRoom.updateWeights(new State(7, false, false, false), NONE, 1.0);
        int states = WarRoom.getStateCount();
        WarRoom.load(newer);
        assertEquals(states, WarRoom.getStateCount());
        WarRoom.load(new CompoundTag());
        assertEquals(states, WarRoom.getStateCount());
    }
}
