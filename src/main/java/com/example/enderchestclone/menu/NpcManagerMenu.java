/*
 * Scans every level on the player's server for mobs whose NpcData is configured, stores them as
 * entries and sends the list to the operator. Button ids then act on one entry by index: select
 * finds the mob again by UUID across all levels and opens its editor, and clear-respawn wipes the
 * stored respawn position and dimension, saves, and rescans. An entry whose mob can no longer be
 * found triggers a rescan instead of an action. The refresh id reruns the scan without touching
 * any mob.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.core.NpcData;
import com.example.enderchestclone.core.NpcToolEvents;
import com.example.enderchestclone.network.packets.S2CSyncNpcManagerPacket;
import com.example.enderchestclone.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Operator-only manager menu. Server-driven; entries replicate via
 * {@link S2CSyncNpcManagerPacket} on each rescan.
 *
 * Click on an entry row to open the full editor for that NPC. "Clear respawn"
 * operates from the entry too.
 *
 * Button ID encoding: action * 1000 + index. Action constants below.
 */
public class NpcManagerMenu extends AbstractContainerMenu {
    /**
     * Position and flags are taken at scan time; hasRespawn is true when the mob's respawnPos is
     * set.
     */
    public record Entry(UUID id, String name, int x, int y, int z,
                        boolean aggro, boolean fakeMelee, boolean rangedAttack, boolean hasRespawn) {}

    /**
     * Example: buttonIdFor(1, 4) is 1004, decoded as clear-respawn on entry 4.
     */
    public static final int ACTION_STRIDE = 1000;
    public static final int ACTION_SELECT = 0;
    public static final int ACTION_CLEAR_RESPAWN = 1;
    /**
     * Checked before decoding, where it would otherwise read as action 999.
     */
    private static final int ACTION_REFRESH = 999_999;

    private List<Entry> entries = List.of();

    public NpcManagerMenu(int containerId) {
        super(ModMenuTypes.NPC_MANAGER_MENU.get(), containerId);
    }

    public static int buttonIdFor(int action, int index) { return action * ACTION_STRIDE + index; }
    public static int buttonIdForRefresh() { return ACTION_REFRESH; }

    public void rescan(ServerPlayer player) {
        List<Entry> found = new ArrayList<>();
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (!(e instanceof Mob mob)) continue;
                NpcData data = NpcData.get(mob);
                // Mobs whose NpcData is not configured are left out of the list.
                if (!data.isConfigured()) continue;
                found.add(new Entry(mob.m_20148_(),
                        mob.m_7755_().getString(),
                        mob.m_146903_(), mob.m_146904_(), mob.m_146907_(),
                        data.aggro, data.fakeMelee, data.rangedAttack,
                        data.respawnPos != null));
            }
        }
        // Client-side indices refer to this order until the next rescan.
        entries = found;
        S2CSyncNpcManagerPacket.sendTo(player, found);
    }

    @Nullable
    private static Mob findMob(ServerPlayer player, UUID id) {
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e instanceof Mob mob) return mob;
        }
        return null;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (!(player instanceof ServerPlayer sp) || !sp.m_20310_(2)) return false;
        if (id == ACTION_REFRESH) {
            rescan(sp);
            return true;
        }
        int action = id / ACTION_STRIDE;
        int index = id % ACTION_STRIDE;
        // The range check runs before the action is read, so any id with a valid index reaches the
        // mob lookup even if its action is unknown.
        if (index < 0 || index >= entries.size()) return false;

        Entry entry = entries.get(index);
        Mob mob = findMob(sp, entry.id());
        if (mob == null) {
            // The NPC was unloaded/removed since the last scan.
            rescan(sp);
            // Returns true so the click counts as handled; the rescan has already sent the updated
            // list.
            return true;
        }
        switch (action) {
            case ACTION_SELECT -> NpcToolEvents.openEditor(sp, mob);
            case ACTION_CLEAR_RESPAWN -> {
                NpcData data = NpcData.get(mob);
                data.respawnPos = null;
                data.respawnDimension = null;
                // Both respawn fields are cleared together before the data is written back onto
                // the mob.
                data.save(mob);
                // Rescans so the entry's hasRespawn flag shows false on the client.
                rescan(sp);
            }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) { return true; }
}
