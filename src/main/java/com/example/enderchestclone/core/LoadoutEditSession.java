package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.LoadoutEditMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a 14-slot container editor for an infected-mode role loadout on a
 * map, and hands the menu a save callback that writes the slots back into
 * the {@link CoreLoadout}.
 *
 * <p>Slot mapping inside the 14-slot container:
 * <pre>
 *   0 - 8   hotbar slots 1-9
 *   9 - 12  armor (in ArmorSlot order)
 *   13      offhand
 * </pre>
 */
public final class LoadoutEditSession {

    private LoadoutEditSession() {}

    /** Open an editor for a role on a map. Creates the loadout if missing. */
    public static void openForRole(ServerPlayer player, String mapName, boolean survivor) {
        CoreMapsSavedData data = CoreMapsSavedData.get(player.m_284548_().m_7654_().m_129783_());
        CoreMap map = data.getMap(mapName);
        if (map == null) {
            player.m_213846_(Component.m_237113_("No such map: " + mapName));
            return;
        }
        String loadoutName = survivor ? map.infectedSurvivorLoadout : map.infectedZombieLoadout;
        // With no bound name a default is derived, e.g. map "dust" and survivor gives
        // "dust_survivor".
        if (loadoutName == null) loadoutName = mapName + (survivor ? "_survivor" : "_infected");
        // An existing loadout with that name is reused, not replaced.
        if (map.getLoadout(loadoutName) == null) map.createLoadout(loadoutName);
        // Writing the name back makes a derived default the role's binding, so the next open finds
        // the same loadout.
        if (survivor) map.infectedSurvivorLoadout = loadoutName;
        else map.infectedZombieLoadout = loadoutName;
        // Flagged even when nothing changed, since the binding or a new loadout may have been
        // added above.
        data.markDirty();

        CoreLoadout loadout = map.getLoadout(loadoutName);
        // loadoutName is reassigned above, so the save lambda needs this effectively final copy.
        final String finalLoadoutName = loadoutName;

        // Build a snapshot handler the GUI edits; the save callback copies it back.
        ItemStackHandler handler = new ItemStackHandler(14);
        for (int i = 0; i < 9; i++) handler.setStackInSlot(i, loadout.hotbar[i].m_41777_());
        int s = 9;
        // Slots 9-12 follow ArmorSlot.values() order, and save walks the same order. 9 + 4 + 1 =
        // 14 holds only while ArmorSlot has exactly four constants; a fifth would land on slot 13.
        for (CoreLoadout.ArmorSlot slot : CoreLoadout.ArmorSlot.values()) {
            handler.setStackInSlot(s++, loadout.armor.getOrDefault(slot, ItemStack.f_41583_).m_41777_());
        }
        handler.setStackInSlot(13, loadout.offhand.m_41777_());

        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public @NotNull Component m_5446_() {
                return Component.m_237113_((survivor ? "Survivor" : "Infected") + " Loadout: " + mapName);
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, @NotNull Inventory inv, @NotNull Player p) {
                // The menu runs this callback; until then edits stay in the handler and the
                // loadout is untouched.
                return new LoadoutEditMenu(id, inv, handler, () -> save(mapName, finalLoadoutName, handler));
            }
        });
    }

    private static void save(String mapName, String loadoutName, ItemStackHandler handler) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server nothing is written and the edits are dropped.
        if (server == null) return;
        CoreMapsSavedData data = CoreMapsSavedData.get(server.m_129783_());
        // Map and loadout are looked up again by name at save time, so if either was deleted while
        // the editor was open the save is silently skipped.
        CoreMap map = data.getMap(mapName);
        if (map == null) return;
        CoreLoadout l = map.getLoadout(loadoutName);
        if (l == null) return;

        // Every slot is written back, including ones the player emptied, so the loadout ends up
        // matching the container exactly.
        for (int i = 0; i < 9; i++) l.setHotbarItem(i, handler.getStackInSlot(i));
        int s = 9;
        for (CoreLoadout.ArmorSlot slot : CoreLoadout.ArmorSlot.values()) {
            l.setArmor(slot, handler.getStackInSlot(s++));
        }
        l.setOffhand(handler.getStackInSlot(13));
        data.markDirty();
    }
}
