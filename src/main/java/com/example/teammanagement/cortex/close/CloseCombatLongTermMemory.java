/*
 * Keeps a copy-on-write list of policy tags, which loadNbt replaces as a whole and saveNbt returns
 * as a fresh ListTag, so a save that runs during a load iterates a consistent snapshot.
 */
package com.example.teammanagement.cortex.close;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Close-combat policy tags, kept as loaded so that they are written back unchanged. */
public final class CloseCombatLongTermMemory {
    private static final List<CompoundTag> POLICIES = new CopyOnWriteArrayList<>();

    private CloseCombatLongTermMemory() {}

    public static void loadNbt(ListTag policies) {
        // Clearing first means a load replaces rather than appends; an empty list leaves no
        // policies.
        POLICIES.clear();
        for (int i = 0; i < policies.size(); i++) {
            POLICIES.add(policies.m_128728_(i));
        }
    }

    public static void clear() {
        POLICIES.clear();
    }

    public static ListTag saveNbt() {
        ListTag policies = new ListTag();
        // Each call builds a new ListTag, so the caller can add to it without changing POLICIES.
        policies.addAll(POLICIES);
        return policies;
    }
}
