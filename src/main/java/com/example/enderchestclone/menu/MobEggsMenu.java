/*
 * Lets an operator edit a custom spawner's mob entry list purely through button ids, with no
 * slots. A menu built with a block entity acts on clicks; one built with only a position can
 * report it through getPos but rejects every click. Two special ids add the offhand spawn egg or
 * cycle the spawn mode; every other id is decoded as action * 100 + entry index. Each accepted
 * click changes the block entity and then sends both the mob list and the spawner config to the
 * clicking player, while a rejected click returns false before any sync.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.core.CoreLootTable;
import com.example.enderchestclone.item.LootTablePaperItem;
import com.example.enderchestclone.network.packets.S2CSyncMobEggsPacket;
import com.example.enderchestclone.network.packets.S2CSyncSpawnerConfigPacket;
import com.example.enderchestclone.registry.ModItems;
import com.example.enderchestclone.registry.ModMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The Mob Eggs management menu. It has NO slots — the entry list is rendered
 * client-side from data sent via {@link S2CSyncMobEggsPacket}. Every action is
 * a menu button click that the server interprets as a list mutation.
 *
 * Button-id encoding: id = action * 100 + index.
 */
public class MobEggsMenu extends AbstractContainerMenu {
    /**
     * Example: buttonIdFor(4, 3) is 403, decoded as weight increase on entry 3; an index of 100 or
     * more would spill into the next action.
     */
    public static final int ACTION_STRIDE = 100;

    public static final int ACTION_REMOVE = 0;
    public static final int ACTION_MOVE_UP = 1;
    public static final int ACTION_MOVE_DOWN = 2;
    public static final int ACTION_WEIGHT_DEC = 3;
    public static final int ACTION_WEIGHT_INC = 4;
    public static final int ACTION_DURATION_DEC = 5;
    public static final int ACTION_DURATION_INC = 6;
    public static final int ACTION_APPLY_LOOT_PAPER = 7;
    public static final int ACTION_CLEAR_LOOT_PAPER = 8;
    /**
     * Toggle-boss ids run 900 to 999, well below the two special ids, which are checked before
     * decoding anyway.
     */
    public static final int ACTION_TOGGLE_BOSS = 9;
    /** Special button id — add the item in the OFFHAND to the spawner's entries. */
    private static final int ADD_HELD_EGG = 9_999;
    /** Special button id — cycle the mob spawn mode. */
    private static final int CYCLE_MODE = 9_998;

    private static final int WEIGHT_STEP = 1;
    private static final int DURATION_STEP_TICKS = 20; // 1 sec @ 20 TPS

    /**
     * Null makes the click handler reject every id; clientPos only serves getPos.
     */
    @Nullable private final CustomSpawnerBlockEntity blockEntity;
    @Nullable private final BlockPos clientPos;

    public MobEggsMenu(int containerId, @Nullable CustomSpawnerBlockEntity blockEntity,
                       @Nullable BlockPos clientPos) {
        super(ModMenuTypes.MOB_EGGS_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.clientPos = clientPos;
    }

    public static int buttonIdFor(int action, int index) {
        return action * ACTION_STRIDE + index;
    }
    public static int buttonIdForAddHeldEgg() { return ADD_HELD_EGG; }
    public static int buttonIdForCycleMode() { return CYCLE_MODE; }

    /**
     * Prefers the block entity's own position and falls back to clientPos.
     */
    @Nullable public BlockPos getPos() { return blockEntity != null ? blockEntity.m_58899_() : clientPos; }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Checked before the permission check, so a menu without a block entity rejects clicks
        // from anyone.
        if (blockEntity == null) return false;
        if (!(player instanceof ServerPlayer sp) || !sp.m_20310_(2)) return false;

        if (id == ADD_HELD_EGG) {
            ItemStack held = player.m_21206_(); // OFFHAND
            // A null resolution means the offhand item is not usable as an egg; the player is told
            // and nothing is added or synced.
            CustomSpawnerBlockEntity.EggResolution res = CustomSpawnerBlockEntity.resolveEggItem(held);
            if (res == null) {
                player.m_213846_(net.minecraft.network.chat.Component
                        .m_237113_("Hold a spawn egg in your OFFHAND to add it."));
                return false;
            }
            // The 12-entry cap is checked here before adding; at 12 the player gets a message and
            // the click fails.
            if (blockEntity.getMobEntries().size() >= 12) {
                player.m_213846_(net.minecraft.network.chat.Component
                        .m_237113_("This spawner already has the max of 12 mob entries."));
                return false;
            }
            blockEntity.addMobEntry(res.entityTypeId, res.spawnDataTag);
            player.m_213846_(net.minecraft.network.chat.Component
                    .m_237113_("Added " + res.entityTypeId + " to this spawner's mob list."));
        } else if (id == CYCLE_MODE) {
            blockEntity.cycleMobSpawnMode();
        } else {
            // Negative ids are rejected first because Java division keeps the sign: -1 would
            // decode as action 0, index -1.
            if (id < 0) return false;
            int action = id / ACTION_STRIDE;
            int index = id % ACTION_STRIDE;
            switch (action) {
                case ACTION_REMOVE      -> blockEntity.removeMobEntry(index);
                case ACTION_MOVE_UP     -> blockEntity.moveMobEntryUp(index);
                case ACTION_MOVE_DOWN   -> blockEntity.moveMobEntryDown(index);
                // Each click moves the weight by exactly WEIGHT_STEP, 1.
                case ACTION_WEIGHT_DEC  -> blockEntity.adjustMobEntryWeight(index, -WEIGHT_STEP);
                case ACTION_WEIGHT_INC  -> blockEntity.adjustMobEntryWeight(index, WEIGHT_STEP);
                // Each click moves the duration by 20 ticks.
                case ACTION_DURATION_DEC -> blockEntity.adjustMobEntryDuration(index, -DURATION_STEP_TICKS);
                case ACTION_DURATION_INC -> blockEntity.adjustMobEntryDuration(index, DURATION_STEP_TICKS);
                case ACTION_APPLY_LOOT_PAPER -> {
                    ItemStack held = player.m_21206_();
                    // Only the Loot Table Paper item is accepted; anything else in the offhand
                    // fails with a message and no sync.
                    if (held.m_41720_() != ModItems.LOOT_TABLE_PAPER.get()) {
                        player.m_213846_(Component.m_237113_("Hold a Loot Table Paper in your OFFHAND to apply it."));
                        return false;
                    }
                    CoreLootTable table = LootTablePaperItem.readLootTable(held);
                    blockEntity.applyLootTableToMobEntry(index, table);
                    // The message numbers entries from 1, so index 0 shows as entry #1.
                    player.m_213846_(Component.m_237113_("Applied the held Loot Table Paper to mob entry #" + (index + 1) + "."));
                }
                case ACTION_CLEAR_LOOT_PAPER -> blockEntity.clearMobEntryLootTable(index);
                case ACTION_TOGGLE_BOSS -> blockEntity.toggleMobEntryBoss(index);
                default -> { return false; }
            }
        }

        // Reached after every accepted action, including add and cycle, so the client always gets
        // the fresh list.
        S2CSyncMobEggsPacket.sendTo(sp, blockEntity);
        // Keep the spawner config in sync whenever the mob list changes.
        S2CSyncSpawnerConfigPacket.sendTo(sp, blockEntity);
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
