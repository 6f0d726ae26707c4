// Stand-in for the host (AE2): a plain storage cell item whose contents live in the item stack's NBT.
package appeng.items.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.StorageCell;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A storage cell of so many bytes for up to so many kinds of item: a kind takes 8 bytes and a byte holds 8 items.
 * The contents are the stack's "contents" list (each entry an item with its tag, and its Amount), written on every change.
 */
public class BasicStorageCell extends Item {
    private final int bytes;
    private final int types;

    public BasicStorageCell(int bytes, int types) {
        super(new Item.Properties().m_41487_(1));
        this.bytes = bytes;
        this.types = types;
    }

    /** AE2's 1k item cell, registered with the items. */
    public static void standinRegister() {
        ForgeRegistries.ITEMS.register("ae2:item_storage_cell_1k", new BasicStorageCell(1024, 63));
    }

    public StorageCell standinInventory(ItemStack cell) { return new Inventory(cell); }

    private final class Inventory implements StorageCell {
        private final ItemStack cell;
        private final Map<AEItemKey, Long> stored = new LinkedHashMap<>();

        Inventory(ItemStack cell) {
            this.cell = cell;
            CompoundTag tag = cell.m_41783_() == null ? new CompoundTag() : cell.m_41783_();
            ListTag list = tag.m_128437_("contents", 10);
            for (int i = 0; i < list.size(); i++) {
                AEItemKey key = AEItemKey.of(ItemStack.m_41712_(list.m_128728_(i)));
                if (key != null) stored.put(key, list.m_128728_(i).m_128454_("Amount"));
            }
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (!(what instanceof AEItemKey key) || amount <= 0) return 0;
            int kinds = stored.size() + (stored.containsKey(key) ? 0 : 1);
            long total = stored.values().stream().mapToLong(Long::longValue).sum();
            long put = kinds > types ? 0 : Math.min(amount, (bytes - 8L * kinds) * 8 - total);
            if (put <= 0) return 0;
            stored.merge(key, put, Long::sum);
            save();
            return put;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long have = what instanceof AEItemKey key ? stored.getOrDefault(key, 0L) : 0;
            long taken = Math.min(have, amount);
            if (taken <= 0) return 0;
            if (taken == have) stored.remove(what); else stored.put((AEItemKey) what, have - taken);
            save();
            return taken;
        }

        @Override
        public KeyCounter getAvailableStacks() {
            KeyCounter out = new KeyCounter();
            stored.forEach(out::add);
            return out;
        }

        private void save() {
            ListTag list = new ListTag();
            stored.forEach((key, amount) -> {
                CompoundTag entry = key.toStack(1).m_41739_(new CompoundTag());
                entry.m_128356_("Amount", amount);
                list.add(entry);
            });
            cell.m_41784_().m_128365_("contents", list);
        }
    }
}
