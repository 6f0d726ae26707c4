/*
 * Lets a player edit a target Mob's NpcData through numbered action ids and a row of nine item
 * slots. Each call to m_6366_ looks the mob up again from targetId and changes one NpcData field
 * or the mob's f_22276_ attribute. It then saves the data onto the mob and sends
 * S2CSyncNpcToolPacket back to the player. The nine slots are backed by rangedItemHandler, whose
 * stacks are written into NpcData when the menu closes in a ServerLevel. Menu slot indices run 0–8
 * for that row, 9–35 for the player's main inventory and 36–44 for the hotbar, and m_7648_ relies
 * on that order.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.core.NpcData;
import com.example.enderchestclone.core.NpcToolEvents;
import com.example.enderchestclone.core.RpgMobAttributesEditSession;
import com.example.enderchestclone.network.packets.S2CSyncNpcToolPacket;
import com.example.enderchestclone.registry.ModMenuTypes;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Container menu for the NPC tool GUI. Shows a 9-slot ranged-item hotbar and
 * exposes action-button IDs that {@link #m_6366_} dispatches to modify the
 * target NPC's {@link NpcData}.
 */
public class NpcToolMenu extends AbstractContainerMenu {

    /**
     * Ids 0 to 16 are consecutive and each one matches one case in m_6366_; an id outside them
     * reaches the default branch, which returns false and saves nothing.
     */
    public static final int ACTION_TOGGLE_AGGRO          = 0;
    public static final int ACTION_TOGGLE_FAKE_MELEE     = 1;
    public static final int ACTION_HP_DEC                = 2;
    public static final int ACTION_HP_INC                = 3;
    public static final int ACTION_DAMAGE_DEC            = 4;
    public static final int ACTION_DAMAGE_INC            = 5;
    public static final int ACTION_CLEAR_RESPAWN         = 6;
    public static final int ACTION_RESPAWN_DELAY_DEC     = 7;
    public static final int ACTION_RESPAWN_DELAY_INC     = 8;
    public static final int ACTION_TOGGLE_RANGED_ATTACK  = 9;
    public static final int ACTION_TOGGLE_PASSIVE        = 10;
    public static final int ACTION_TOGGLE_AGGRO_ON_HIT   = 11;
    public static final int ACTION_CYCLE_CLICK_MODE      = 12;
    public static final int ACTION_CLEAR_PATH            = 13;
    public static final int ACTION_UNDO_WAYPOINT         = 14;
    public static final int ACTION_CLEAR_ANCHOR          = 15;
    public static final int ACTION_OPEN_ATTRIBUTES       = 16;  // open RPG mob stats panel

    private static final int TOTAL_CUSTOM_SLOTS = 9;

    public static final int PANEL_WIDTH      = 210;

    /** Content left margin inside the panel. */
    public static final int INV_LEFT         = 24;
    public static final int RANGED_SLOT_Y    = 182;
    public static final int PLAYER_INV_TOP   = 214;
    public static final int HOTBAR_Y         = 272;
    public static final int PANEL_HEIGHT     = 296;

    private static final double HP_STEP      = 2.0;
    private static final double MIN_HP       = 1.0;
    private static final double MAX_HP       = 2000.0;
    private static final double DAMAGE_STEP  = 1.0;
    // step per click
    private static final int RESPAWN_DELAY_STEP_TICKS = 100;

    /**
     * Only the mob's UUID is held, and each action and the close handler resolve it again, so a
     * target that is gone or is not a Mob makes them return without changes.
     */
    private final UUID targetId;
    private final ItemStackHandler rangedItemHandler;

    public NpcToolMenu(int containerId, Inventory playerInventory, UUID targetId) {
        // Starts with an empty nine-slot handler; closing writes all nine slots into NpcData, so
        // whatever the player leaves there replaces the stored ranged items.
        this(containerId, playerInventory, targetId, new ItemStackHandler(TOTAL_CUSTOM_SLOTS));
    }

    public NpcToolMenu(int containerId, Inventory playerInventory, UUID targetId, ItemStackHandler rangedItemHandler) {
        super(ModMenuTypes.NPC_TOOL_MENU.get(), containerId);
        this.targetId = targetId;
        this.rangedItemHandler = rangedItemHandler;

        // Ranged item slots (y=RANGED_SLOT_Y)
        for (int i = 0; i < TOTAL_CUSTOM_SLOTS; i++) {
            this.m_38897_(new SlotItemHandler(rangedItemHandler, i, INV_LEFT + i * 18, RANGED_SLOT_Y));
        }

        // Player main inventory
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // col + row * 9 + 9 maps rows 0–2 to player inventory indices 9–35; for example
                // row 1, col 2 is index 20, drawn at x = 24 + 36 = 60, y = 214 + 18 = 232.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                    INV_LEFT + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }

        // Player hotbar
        for (int col = 0; col < 9; ++col) {
            this.m_38897_(new Slot(playerInventory, col,
                INV_LEFT + col * 18, HOTBAR_Y));
        }
    }

    public UUID getTargetId() {
        return targetId;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only a ServerPlayer that passes m_20310_(2) gets past this line; any other caller gets
        // false and nothing is changed.
        if (!(player instanceof ServerPlayer sp) || !sp.m_20310_(2)) return false;
        if (!(sp.m_9236_() instanceof ServerLevel level)) return false;

        Entity entity = level.m_8791_(targetId);
        if (!(entity instanceof Mob mob)) return false;

        NpcData data = NpcData.get(mob);

        switch (id) {
            case ACTION_TOGGLE_AGGRO        -> data.aggro       = !data.aggro;
            case ACTION_TOGGLE_FAKE_MELEE   -> data.fakeMelee   = !data.fakeMelee;
            case ACTION_HP_DEC, ACTION_HP_INC -> {
                AttributeInstance maxHpAttr = mob.m_21051_(Attributes.f_22276_);
                if (maxHpAttr != null) {
                    // Example with the value read by m_22115_: 19 with HP_DEC gives 17; 1.5 with
                    // HP_DEC gives -0.5, raised to MIN_HP 1.0; 1999 with HP_INC gives 2001,
                    // lowered to MAX_HP 2000.
                    double step = (id == ACTION_HP_INC) ? HP_STEP : -HP_STEP;
                    double newMax = Math.max(MIN_HP, Math.min(MAX_HP,
                        maxHpAttr.m_22115_() + step));
                    maxHpAttr.m_22100_(newMax);
                    // Clamp current health to new max
                    if (mob.m_21223_() > newMax) mob.m_21153_((float) newMax);
                }
            }
            case ACTION_DAMAGE_DEC          -> data.damage = Math.max(NpcData.MIN_DAMAGE, data.damage - DAMAGE_STEP);
            case ACTION_DAMAGE_INC          -> data.damage = Math.min(NpcData.MAX_DAMAGE, data.damage + DAMAGE_STEP);
            case ACTION_CLEAR_RESPAWN       -> {
                data.respawnPos = null;
                data.respawnDimension = null;
            }
            // Adjust respawn delay by 100-tick increments.
            case ACTION_RESPAWN_DELAY_DEC   -> data.respawnDelayTicks = Math.max(NpcData.MIN_RESPAWN_DELAY_TICKS, data.respawnDelayTicks - RESPAWN_DELAY_STEP_TICKS);
            case ACTION_RESPAWN_DELAY_INC   -> data.respawnDelayTicks = Math.min(NpcData.MAX_RESPAWN_DELAY_TICKS, data.respawnDelayTicks + RESPAWN_DELAY_STEP_TICKS);
            case ACTION_TOGGLE_RANGED_ATTACK -> data.rangedAttack = !data.rangedAttack;
            case ACTION_TOGGLE_PASSIVE       -> data.passive = !data.passive;
            case ACTION_TOGGLE_AGGRO_ON_HIT  -> data.aggroOnHit = !data.aggroOnHit;
            case ACTION_CYCLE_CLICK_MODE     -> {
                // The click mode is keyed by the player's m_20148_ value, not by the mob; this
                // branch still saves and syncs itself and then returns early, skipping the shared
                // tail.
                NpcToolEvents.cycleClickMode(sp.m_20148_());
                data.save(mob);
                S2CSyncNpcToolPacket.sendTo(sp, mob);
                return true;
            }
            case ACTION_CLEAR_PATH           -> data.pathWaypoints.clear();
            case ACTION_UNDO_WAYPOINT        -> {
                if (!data.pathWaypoints.isEmpty())
                    data.pathWaypoints.remove(data.pathWaypoints.size() - 1);
            }
            case ACTION_CLEAR_ANCHOR         -> data.anchorPos = null;
            case ACTION_OPEN_ATTRIBUTES      -> {
                // Hands off to the attribute editor and returns true without saving or syncing,
                // because this branch changes no NpcData field.
                RpgMobAttributesEditSession.openForNpc(sp, mob);
                return true;
            }
            default -> { return false; }
        }

        // Shared tail for every branch that did not return: the changed NpcData is written back
        // onto the mob with save, and only after that is the sync packet sent to the player.
        data.save(mob);
        S2CSyncNpcToolPacket.sendTo(sp, mob);
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Returns before touching NpcData when m_5776_() is true, when the level is not a
        // ServerLevel, or when the target no longer resolves to a Mob.
        if (player.m_9236_().m_5776_()) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Entity entity = level.m_8791_(targetId);
        if (!(entity instanceof Mob mob)) return;

        // Write the ranged slots back to the NPC's data.
        NpcData data = NpcData.get(mob);
        // Empty stacks are passed to setRangedItemFromStack as well, so every index 0–8 is
        // rewritten on each close.
        for (int i = 0; i < TOTAL_CUSTOM_SLOTS; i++) {
            data.setRangedItemFromStack(i, rangedItemHandler.getStackInSlot(i));
        }
        data.save(mob);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = m_38853_(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        // A stack from the ranged row (index below 9) may go only to player slots 9 to the end of
        // f_38839_, and any other stack only into 0–8; if nothing can move, f_41583_ is returned.
        if (index < TOTAL_CUSTOM_SLOTS) {
            if (!m_38903_(stack, TOTAL_CUSTOM_SLOTS, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else {
            if (!m_38903_(stack, 0, TOTAL_CUSTOM_SLOTS, false))
                return ItemStack.f_41583_;
        }

        // The copy taken before the move is returned; the slot is set to f_41583_ when the whole
        // stack moved, and otherwise has m_6654_ called.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Returns true for any player, so nothing in this menu ever rejects it.
        return true;
    }
}
