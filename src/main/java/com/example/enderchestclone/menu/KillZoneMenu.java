/*
 * Applies an operator's button clicks to the one kill zone named by zoneId, looking it up in the
 * saved data on every click. The four edit actions change the KillZone object in place, then mark
 * the data dirty and send the updated zone to the player. Delete removes the zone and closes the
 * menu, returning before those two steps. The one-argument constructor stores an empty zone id.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.core.KillZone;
import com.example.enderchestclone.core.KillZoneSavedData;
import com.example.enderchestclone.network.packets.S2CSyncKillZonePacket;
import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Per-zone editor menu (server-side only, no slots). Operator-only — the server
 * rejects clicks unless hasPermissions(2).
 */
public class KillZoneMenu extends AbstractContainerMenu {
    public static final int ACTION_TOGGLE_MODE = 0;
    public static final int ACTION_TIMER_DEC = 1;
    public static final int ACTION_TIMER_INC = 2;
    public static final int ACTION_CLEAR_CORNERS = 3;
    public static final int ACTION_DELETE_ZONE = 4;

    /**
     * Example: a timer of 30 goes to 25 on decrease and 35 on increase, each result clamped to the
     * KillZone limits.
     */
    private static final int TIMER_STEP_SECONDS = 5;

    private final String zoneId;

    public KillZoneMenu(int containerId) {
        this(containerId, "");
    }

    public KillZoneMenu(int containerId, String zoneId) {
        super(ModMenuTypes.KILL_ZONE_MENU.get(), containerId);
        this.zoneId = zoneId;
    }

    public String getZoneId() { return zoneId; }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (!(player instanceof ServerPlayer sp) || !sp.m_20310_(2)) return false;
        // The saved data is reached through the server of a ServerLevel, so clicks from any other
        // level type are rejected.
        if (!(sp.m_9236_() instanceof ServerLevel serverLevel)) return false;

        KillZoneSavedData data = KillZoneSavedData.get(serverLevel.m_7654_().m_129783_());
        KillZone zone = data.getZone(zoneId);
        // A missing zone rejects the click with nothing changed and nothing synced.
        if (zone == null) return false;

        switch (id) {
            case ACTION_TOGGLE_MODE -> zone.instaKill = !zone.instaKill;
            case ACTION_TIMER_DEC -> zone.timerSeconds = Math.max(KillZone.MIN_TIMER_SECONDS, zone.timerSeconds - TIMER_STEP_SECONDS);
            case ACTION_TIMER_INC -> zone.timerSeconds = Math.min(KillZone.MAX_TIMER_SECONDS, zone.timerSeconds + TIMER_STEP_SECONDS);
            case ACTION_CLEAR_CORNERS -> {
                // With both corners null, the manager reports hasBounds false on its next rescan.
                zone.zone.pos1 = null;
                zone.zone.pos2 = null;
            }
            case ACTION_DELETE_ZONE -> {
                data.deleteZone(zoneId);
                sp.m_6915_(); // close the menu
                // Returns before the mark-dirty and sync steps, since the zone has just been
                // removed.
                return true;
            }
            default -> { return false; }
        }
        // Reached only by the four edit actions.
        data.markDirty();
        S2CSyncKillZonePacket.sendTo(sp, zone);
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
