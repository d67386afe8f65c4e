// Stand-in for Minecraft's Level: a block map, its entities and the game clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public long m_46467_() {
        return gameTime;
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public <T extends Entity> T add(T entity, double x, double y, double z) {
        entity.m_6034_(x, y, z);
        entities.add(entity);
        return entity;
    }

    public HitResult m_45547_(ClipContext ctx) {
        Vec3 step = ctx.to.m_82546_(ctx.from);
        // Samples about ten points per block, so corners that Minecraft's exact traversal hits can
        // be missed.
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(ctx.from.m_82557_(ctx.to)) * 10));
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(ctx.from.m_82549_(step.m_82542_((double) i / steps, (double) i / steps, (double) i / steps)));
            if (m_8055_(pos).m_60804_(this, pos)) return new HitResult(HitResult.Type.BLOCK);
        }
        return new HitResult(HitResult.Type.MISS);
    }

    public Player m_45930_(Entity from, double distance) {
        Player nearest = null;
        // A negative distance still limits by its square here, while Minecraft treats it as
        // unlimited.
        double best = distance * distance;
        for (Entity e : entities) {
            double d = e.m_20182_().m_82557_(from.m_20182_());
            if (e instanceof Player p && d <= best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) {
            e.tick();
        }
    }
}
