package com.example.enderchestclone.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bridge to AE2 storage cells for the loadout chest's cell tabs (list, deposit, withdraw).
 * Every method checks {@link #isLoaded()} first; without AE2 no item is a storage cell, a cell
 * lists nothing, takes nothing and gives nothing. Safe to call on either side.
 *
 * <p>AE2's storage-cell API (StorageCells, MEStorage, AEItemKey, KeyCounter, IActionSource) is
 * only looked up by reflection, once, so there is no compile dependency; if it can't be resolved
 * the methods give the same answers as without AE2.
 */
public final class Ae2Compat {

    /** One stored item type in a cell, as the cell browser lists it. */
    public static final class CellEntry {
        public final String itemId;
        @Nullable public final CompoundTag nbt;
        public final long count;
        public final String displayName;

        public CellEntry(String itemId, @Nullable CompoundTag nbt, long count, String displayName) {
            this.itemId = itemId;
            this.nbt = nbt;
            this.count = count;
            this.displayName = displayName;
        }
    }

    /**
     * Null means the mod list hasn't been checked yet. After the first call the answer is fixed
     * for the run.
     */
    private static Boolean loadedCache;

    private Ae2Compat() {}

    public static boolean isLoaded() {
        if (loadedCache == null) {
            loadedCache = ModList.get().isLoaded("ae2");
        }
        return loadedCache;
    }

    // Resolved once via ensureInit().
    private static boolean initAttempted = false;
    private static boolean initOk = false;
    private static Method getCellInventory;
    private static Method getAvailableStacks;
    private static Method keySet;
    private static Method amountOf;
    private static Method insertKey;
    private static Method extractKey;
    private static Method itemKeyOf;
    private static Method toStack;
    private static Method ofPlayer;
    private static Class<?> itemKeyClass;
    private static Object modulate;

    private static synchronized boolean ensureInit() {
        if (initAttempted) {
            return initOk;
        }
        initAttempted = true;
        if (!isLoaded()) {
            return false;
        }
        try {
            Class<?> storageCells = Class.forName("appeng.api.storage.StorageCells");
            Class<?> saveProvider = Class.forName("appeng.api.storage.cells.ISaveProvider");
            Class<?> meStorage = Class.forName("appeng.api.storage.MEStorage");
            Class<?> aeKey = Class.forName("appeng.api.stacks.AEKey");
            Class<?> keyCounter = Class.forName("appeng.api.stacks.KeyCounter");
            Class<?> actionable = Class.forName("appeng.api.config.Actionable");
            Class<?> actionSource = Class.forName("appeng.api.networking.security.IActionSource");
            itemKeyClass = Class.forName("appeng.api.stacks.AEItemKey");

            getCellInventory = storageCells.getMethod("getCellInventory", ItemStack.class, saveProvider);
            getAvailableStacks = meStorage.getMethod("getAvailableStacks");
            keySet = keyCounter.getMethod("keySet");
            amountOf = keyCounter.getMethod("get", aeKey);
            insertKey = meStorage.getMethod("insert", aeKey, long.class, actionable, actionSource);
            extractKey = meStorage.getMethod("extract", aeKey, long.class, actionable, actionSource);
            itemKeyOf = itemKeyClass.getMethod("of", ItemStack.class);
            toStack = itemKeyClass.getMethod("toStack", int.class);
            ofPlayer = actionSource.getMethod("ofPlayer", Player.class);
            modulate = actionable.getField("MODULATE").get(null);
            initOk = true;
        } catch (ReflectiveOperationException e) {
            initOk = false;
        }
        return initOk;
    }

    /** The cell's inventory (no save provider, so AE2 writes changes to the stack at once), or null. */
    @Nullable
    private static Object cellInventory(ItemStack stack) throws ReflectiveOperationException {
        return stack.m_41619_() ? null : getCellInventory.invoke(null, stack, null);
    }

    public static boolean isStorageCell(ItemStack stack) {
        if (!ensureInit()) return false;
        try {
            return cellInventory(stack) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** The cell's contents; empty for anything that is not a cell. */
    public static List<CellEntry> listContents(ItemStack cell) {
        if (!ensureInit()) return List.of();
        List<CellEntry> entries = new ArrayList<>();
        try {
            Object inventory = cellInventory(cell);
            if (inventory == null) return List.of();
            Object counter = getAvailableStacks.invoke(inventory);
            for (Object key : (Set<?>) keySet.invoke(counter)) {
                long count = (Long) amountOf.invoke(counter, key);
                // A cell may also hold fluids and other kinds of key; the browser lists items only.
                if (!itemKeyClass.isInstance(key) || count <= 0) continue;
                ItemStack one = (ItemStack) toStack.invoke(key, 1);
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(one.m_41720_());
                if (id == null) continue;
                entries.add(new CellEntry(id.toString(), one.m_41782_() ? one.m_41783_().m_6426_() : null, count,
                        one.m_41786_().getString()));
            }
        } catch (ReflectiveOperationException e) {
            return List.of();
        }
        return entries;
    }

    /** Puts the stack into the cell; returns how many items the cell took. The stack is not changed. */
    public static int insert(ItemStack cell, ItemStack stack, ServerPlayer player) {
        if (!ensureInit() || stack.m_41619_()) return 0;
        try {
            Object inventory = cellInventory(cell);
            if (inventory == null) return 0;
            Object key = itemKeyOf.invoke(null, stack);
            long put = (Long) insertKey.invoke(inventory, key, (long) stack.m_41613_(), modulate, ofPlayer.invoke(null, player));
            return (int) put;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Takes up to amount of the item out of the cell; an empty stack when nothing came out. */
    public static ItemStack extract(ItemStack cell, String itemId, @Nullable CompoundTag nbt, long amount,
                                    ServerPlayer player) {
        if (!ensureInit() || amount <= 0) return ItemStack.f_41583_;
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
        ItemStack wanted = new ItemStack(item);
        wanted.m_41751_(nbt == null ? null : nbt.m_6426_());
        try {
            Object inventory = cellInventory(cell);
            if (inventory == null) return ItemStack.f_41583_;
            Object key = itemKeyOf.invoke(null, wanted);
            // The items come back as one stack, whose count is an int.
            long taken = (Long) extractKey.invoke(inventory, key, Math.min(amount, Integer.MAX_VALUE), modulate,
                    ofPlayer.invoke(null, player));
            return taken <= 0 ? ItemStack.f_41583_ : (ItemStack) toStack.invoke(key, (int) taken);
        } catch (ReflectiveOperationException e) {
            return ItemStack.f_41583_;
        }
    }
}
