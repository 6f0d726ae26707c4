/*
 * Lists the server's kill zones for an operator and turns button ids into actions on that list.
 * rescan builds one Entry per zone in the saved data, keeps the list in entries and sends it to
 * the player. The button handler resolves select ids against that stored list, so a rescan must
 * run before any select id can match. The refresh id reruns the scan, and a select id whose zone
 * has since been deleted also reruns it instead of opening the editor.
 */
package com.example.enderchestclone.menu;

import com.example.enderchestclone.core.KillZone;
import com.example.enderchestclone.core.KillZoneSavedData;
import com.example.enderchestclone.core.KillZoneToolEvents;
import com.example.enderchestclone.network.packets.S2CSyncKillZoneManagerPacket;
import com.example.enderchestclone.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The zone manager. Operator-only: the server enforces the hasPermissions(2)
 * check on every click.
 *
 * Click an entry to open the editor for that zone.
 */
public class KillZoneManagerMenu extends AbstractContainerMenu {
    /**
     * Per-zone snapshot sent to the client; hasBounds is true only when both corners of the zone
     * are set.
     */
    public record Entry(String id, boolean hasBounds, boolean instaKill, int timerSeconds) {}

    public static final int ACTION_SELECT = 0;
    /**
     * Compared before the action/index split, so this id never reaches the decoding step.
     */
    private static final int ACTION_REFRESH = 999_999;

    private List<Entry> entries = List.of();

    public KillZoneManagerMenu(int containerId) {
        super(ModMenuTypes.KILL_ZONE_MANAGER_MENU.get(), containerId);
    }

    /**
     * ACTION_SELECT is 0, so a select id equals the zone index; the handler decodes with 1000, so
     * only indices 0 to 999 come back as select actions.
     */
    public static int buttonIdForSelect(int zoneIndex) { return ACTION_SELECT + zoneIndex; }
    public static int buttonIdForRefresh() { return ACTION_REFRESH; }

    public void rescan(ServerPlayer player) {
        List<Entry> found = new ArrayList<>();
        KillZoneSavedData data = KillZoneSavedData.get(player.m_284548_().m_7654_().m_129783_());
        for (KillZone z : data.getZones().values()) {
            found.add(new Entry(z.id,
                    z.zone.pos1 != null && z.zone.pos2 != null,
                    z.instaKill, z.timerSeconds));
        }
        // Entry order here is what client-side indices refer to until the next rescan.
        entries = found;
        S2CSyncKillZoneManagerPacket.sendTo(player, found);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (!(player instanceof ServerPlayer sp) || !sp.m_20310_(2)) return false;
        if (id == ACTION_REFRESH) {
            rescan(sp);
            return true;
        }
        // Example: id 3 gives action 0, index 3; id 1002 gives action 1 and is rejected; id -5
        // gives index -5 and is rejected by the range check.
        int action = id / 1000;
        int index = id % 1000;
        if (action != ACTION_SELECT || index < 0 || index >= entries.size()) return false;

        Entry entry = entries.get(index);
        KillZoneSavedData data = KillZoneSavedData.get(sp.m_284548_().m_7654_().m_129783_());
        if (data.getZone(entry.id()) == null) {
            // Zone vanished since last rescan — silently rescan.
            rescan(sp);
            return true;
        }
        KillZoneToolEvents.openEditor(sp, entry.id());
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
