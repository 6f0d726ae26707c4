/*
 * Carries an optional quest id, objective id and entity UUID in public final fields; the
 * one-argument constructor sets all three to null. No slots are added, so m_7648_ returns
 * ItemStack.f_41583_ for any index, and m_6875_ accepts every player.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.registry.ModMenuTypes;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Slotless menu backing the quest wand screen.
 */
public class QuestWandMenu extends AbstractContainerMenu {

    /** Pending NPC objective context; null when none. */
    @Nullable public final String pendingNpcQuestId;
    @Nullable public final String pendingNpcObjectiveId;
    @Nullable public final UUID pendingNpcEntityId;

    public QuestWandMenu(int containerId) {
        this(containerId, null, null, null);
    }

    public QuestWandMenu(int containerId, @Nullable String pendingNpcQuestId,
                         @Nullable String pendingNpcObjectiveId, @Nullable UUID pendingNpcEntityId) {
        super(ModMenuTypes.QUEST_WAND_MENU.get(), containerId);
        this.pendingNpcQuestId = pendingNpcQuestId;
        this.pendingNpcObjectiveId = pendingNpcObjectiveId;
        this.pendingNpcEntityId = pendingNpcEntityId;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // There are no slots to move between, so any index yields the empty result.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
