/*
 * When m_6144_ is true, right-clicking any item listed in DISPLAY_NAMES opens a menu titled with
 * its name instead of using the item. The client only cancels the click. The server checks
 * m_20310_(2) and then opens an RpgItemMenu through NetworkHooks, sending the hand so both sides
 * build the menu for the same stack. isRpgItem uses the same lookup to tell callers whether an
 * item belongs to this set.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.menu.RpgItemMenu;
import com.example.enderchestclone.registry.ModItems;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RpgItemEvents {
    private RpgItemEvents() {}

    /**
     * Keys are registry handles, not items, so each lookup resolves them with get() and compares
     * the results.
     */
    private static final Map<RegistryObject<Item>, String> DISPLAY_NAMES = Map.ofEntries(
            Map.entry(ModItems.RPG_SHIELD_MOD, "Shield Mod"),
            Map.entry(ModItems.RPG_FLASK, "Flask"),
            Map.entry(ModItems.RPG_REPKIT, "Repkit"),
            Map.entry(ModItems.RPG_BELT, "Belt"),
            Map.entry(ModItems.RPG_AMULET, "Amulet"),
            Map.entry(ModItems.RPG_RING, "Ring"),
            Map.entry(ModItems.RPG_RELIC, "Relic"),
            Map.entry(ModItems.RPG_CLASS_MOD, "Class Mod"),
            Map.entry(ModItems.RPG_RIVEN, "Riven")
    );

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only clicks with m_6144_ true are claimed, which leaves plain clicks to the flask and
        // repkit handler.
        if (!event.getEntity().m_6144_()) {
            return;
        }

        Item item = event.getItemStack().m_41720_();
        String displayName = displayNameFor(item);
        if (displayName == null) {
            return;
        }

        // The event is cancelled before the m_20310_(2) check, so a refused player also gets no
        // default item use; on both sides with a consuming result, so the click is taken for
        // this hand and does not go on to the other hand's item.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The client stops here; only the server checks permission and opens the menu.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use RPG items."));
            return;
        }

        // Captured so the menu is built for the stack in the hand that was clicked.
        InteractionHand hand = event.getHand();

        // The buffer writer sends the hand to the client, which needs it to construct its own copy
        // of the menu.
        NetworkHooks.openScreen(player, new MenuProvider() {
            @NotNull
            @Override
            public Component m_5446_() {
                return Component.m_237113_(displayName);
            }

            @Override
            public AbstractContainerMenu m_7208_(int windowId, @NotNull Inventory inv, @NotNull Player p) {
                return new RpgItemMenu(windowId, p, hand);
            }
        }, buf -> buf.m_130068_(hand));
    }

    /**
     * Returns null for any item not in the map, by comparing each resolved key by identity.
     */
    private static String displayNameFor(Item item) {
        for (Map.Entry<RegistryObject<Item>, String> entry : DISPLAY_NAMES.entrySet()) {
            if (entry.getKey().get() == item) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * True exactly when the item is one of the entries in DISPLAY_NAMES.
     */
    public static boolean isRpgItem(Item item) {
        return displayNameFor(item) != null;
    }
}
