package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.core.ArmorRegistry;
import com.example.enderchestclone.core.LoadoutSlotPools;
import com.example.enderchestclone.core.PerkPoolSavedData;
import com.example.enderchestclone.core.WeaponRegistry;
import com.example.enderchestclone.network.ModNetworking;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client asks for the current server-side slot pools. Server replies with
 * {@link S2CSyncSlotPoolsPacket}. See LoadoutSlotPools for how pools are built.
 */
public class C2SRequestSlotPoolsPacket {
    public C2SRequestSlotPoolsPacket() {}
    public C2SRequestSlotPoolsPacket(FriendlyByteBuf buf) {}
    public void write(FriendlyByteBuf buf) {}

    /**
     * A null sender gets nothing. The registry reads happen on the server thread through
     * enqueueWork.
     */
    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            WeaponRegistry weapons = WeaponRegistry.get(player.m_284548_().m_7654_().m_129783_());
            ArmorRegistry armor = ArmorRegistry.get(player.m_284548_().m_7654_().m_129783_());
            PerkPoolSavedData perkPool = PerkPoolSavedData.get(player.m_284548_().m_7654_().m_129783_());

            // LinkedHashMap keeps insertion order, which here is the Slot declaration order.
            Map<String, List<String>> pools = new LinkedHashMap<>();
            for (LoadoutPreset.Slot slot : LoadoutPreset.Slot.values()) {
                // Same pool source that C2SSelectLoadoutSlotItemPacket checks against, so every
                // listed id passes that pool check.
                pools.put(slot.name(), LoadoutSlotPools.idsFor(slot, weapons, armor, perkPool));
            }

            // Display names of custom weapons and armor pieces, keyed by registry id, so the client
            // can show a friendly label instead of the raw id.
            Map<String, String> names = new LinkedHashMap<>();
            for (WeaponRegistry.Weapon w : weapons.getWeapons().values()) names.put(w.id, w.name);
            // Armor is added after weapons. If an armor id equals a weapon id, the armor name
            // overwrites the weapon name.
            for (ArmorRegistry.ArmorEntry a : armor.getArmor().values()) names.put(a.id, a.name);

            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncSlotPoolsPacket(pools, names));
        });
        ctx.setPacketHandled(true);
    }
}
