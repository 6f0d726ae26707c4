/*
 * Stores shop entries in a map keyed by registry id, in insertion order. The methods that change
 * the map call m_77762_ only when something actually changed. m_7176_ writes every entry into an
 * "items" list. load reads that list back and supplies defaults for missing fields. get fetches
 * the instance from the level's data storage under DATA_NAME, using load and the constructor as
 * factories.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class ShopRegistry extends SavedData {
    /**
     * The key under which the registry is stored and looked up in get.
     */
    private static final String DATA_NAME = "enderchestclone_shop_registry";

    /** Which shop an item appears in. BOTH shows up for CT and T alike. */
    public enum Side { CT, T, BOTH }

    public static final class ShopItem {
        /** Registry id — either the item's namespaced id, or a suffixed variant for NBT dupes. */
        public String id;
        /** Namespaced id of the item. */
        public String itemId;
        /**
         * Display name shown in list output; addHand defaults it to the held stack's name.
         */
        public String name;
        /**
         * Price in whole units; the add command limits it to 0..100000, but setPrice checks no
         * range.
         */
        public int price;
        public Side side;
        public String category = "";
        @Nullable
        public CompoundTag nbt;
    }

    /**
     * Insertion order makes list output, poolFor and the saved list follow the order in which
     * entries were added; each key equals its ShopItem.id.
     */
    private final Map<String, ShopItem> items = new LinkedHashMap<>();

    /**
     * Returns the live map, so changes made through it bypass the m_77762_ calls in the mutators.
     */
    public Map<String, ShopItem> getItems() {
        return items;
    }

    /**
     * Returns false and leaves the existing entry untouched when the id is already present.
     */
    public boolean addItem(String id, String itemId, String name, int price, Side side,
                           String category, @Nullable CompoundTag nbt) {
        if (items.containsKey(id)) {
            return false;
        }
        ShopItem item = new ShopItem();
        item.id = id;
        item.itemId = itemId;
        item.name = name;
        item.price = price;
        item.side = side;
        item.category = category;
        item.nbt = nbt;
        items.put(id, item);
        m_77762_();
        return true;
    }

    public boolean setPrice(String id, int price) {
        ShopItem item = items.get(id);
        if (item == null) {
            return false;
        }
        item.price = price;
        m_77762_();
        return true;
    }

    /**
     * m_77762_ is called only when an entry was actually removed.
     */
    public boolean removeItem(String id) {
        boolean removed = items.remove(id) != null;
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    /** Wipes the whole registry (both sides). Returns how many entries were removed. */
    public int clearAll() {
        // The size is captured before clearing so that the caller can report it.
        int count = items.size();
        if (count > 0) {
            items.clear();
            m_77762_();
        }
        return count;
    }

    /** A registry id for an id already in use: base, then base#2, base#3, ... */
    public String uniqueId(String baseId) {
        if (!items.containsKey(baseId)) {
            return baseId;
        }
        // Suffixes start at 2: with base and base#2 taken, the loop stops at base#3.
        int n = 2;
        while (items.containsKey(baseId + "#" + n)) {
            n++;
        }
        return baseId + "#" + n;
    }

    /** Every shop item visible to the given side: side-specific entries plus BOTH entries. */
    public List<ShopItem> poolFor(Side side) {
        // Builds a new list on each call, but the ShopItem objects in it are the same ones held in
        // the map.
        List<ShopItem> result = new ArrayList<>();
        for (ShopItem item : items.values()) {
            if (item.side == side || item.side == Side.BOTH) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (ShopItem item : items.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", item.id);
            t.m_128359_("itemId", item.itemId);
            t.m_128359_("name", item.name);
            t.m_128405_("price", item.price);
            t.m_128359_("side", item.side.name());
            t.m_128359_("category", item.category);
            // The nbt key is written only when present, so load restores null for entries saved
            // without it.
            if (item.nbt != null) {
                t.m_128365_("nbt", item.nbt);
            }
            list.add(t);
        }
        tag.m_128365_("items", list);
        return tag;
    }

    private static ShopRegistry load(CompoundTag tag) {
        ShopRegistry data = new ShopRegistry();
        ListTag list = tag.m_128437_("items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            ShopItem item = new ShopItem();
            item.id = t.m_128461_("id");
            // Entries saved without itemId fall back to their registry id.
            item.itemId = t.m_128441_("itemId") ? t.m_128461_("itemId") : item.id;
            item.name = t.m_128461_("name");
            item.price = t.m_128451_("price");
            // A missing side loads as BOTH; Side.valueOf throws on a name that is not CT, T or
            // BOTH.
            item.side = t.m_128441_("side") ? Side.valueOf(t.m_128461_("side")) : Side.BOTH;
            item.category = t.m_128441_("category") ? t.m_128461_("category") : "";
            item.nbt = t.m_128441_("nbt") ? t.m_128469_("nbt") : null;
            // Entries are keyed by their stored id, and the LinkedHashMap keeps the order of the
            // saved list.
            data.items.put(item.id, item);
        }
        return data;
    }

    public static ShopRegistry get(ServerLevel overworld) {
        return overworld.m_8895_()
                .m_164861_(ShopRegistry::load, ShopRegistry::new, DATA_NAME);
    }
}
