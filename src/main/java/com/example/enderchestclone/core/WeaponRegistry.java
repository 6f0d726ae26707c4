package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-wide registry of weapons, attachments and weapon categories
 * (item + optional NBT + level + category), persisted as {@link SavedData}
 * via {@link #get(ServerLevel)}.
 */
public class WeaponRegistry extends SavedData {

    /**
     * This is the key get() passes along with load and the constructor. Renaming it detaches data
     * saved under the old name.
     */
    private static final String DATA_NAME = "enderchestclone_weapon_registry";

    /** A whitelisted weapon the admin has registered. */
    public static final class Weapon {
        /** Unique id (usually the item id, deduplicated with #2/#3 suffixes). */
        public String id;
        /** Item registry id. */
        public String itemId;
        /** Optional NBT a stack must contain to match this entry. */
        @Nullable public CompoundTag nbt;
        /**
         * Optional separate ammo stack (item id + NBT). Null = no extra ammo.
         */
        @Nullable public String ammoItemId;
        @Nullable public CompoundTag ammoNbt;
        /** Whether infinite ammo is forced for this weapon. */
        public boolean forceInfiniteAmmo = false;
        /** Category the weapon was registered under. */
        public String category;
        public int level;
        /** Display name; defaults to the id. */
        public String name;
    }

    /** An attachment weapons can be modified with. */
    public static final class Attachment {
        /** Unique id (usually the item id, deduplicated with #2/#3 suffixes). */
        public String id;
        /** Item registry id. */
        public String itemId;
        /** Optional full NBT. */
        @Nullable public CompoundTag nbt;
        /** Attachment slot type. */
        public String type;
        /** Attachment level. */
        public int level;
        /** Display name, like {@link Weapon#name}. */
        public String name;
    }

    /**
     * A weapon category with its own pool of ids, grouped under a slot type.
     */
    public static final class Category {
        public String name;
        /** The equipment slot type this category targets. */
        public String slotType;
        /** Ids whitelisted in this category. */
        public final List<String> pool = new ArrayList<>();
    }

    private final Map<String, Weapon> weapons = new LinkedHashMap<>();
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();
    private final Map<String, Category> categories = new LinkedHashMap<>();

    /**
     * Like the other two getters, this returns the live map, not a copy. Changes made through it
     * skip the m_77762_() call that every mutator makes.
     */
    public Map<String, Weapon> getWeapons() { return weapons; }

    public Map<String, Attachment> getAttachments() { return attachments; }

    public Map<String, Category> getCategories() { return categories; }

    /** Adds an empty category for a slot type. Returns false if it exists. */
    public boolean addCategory(String slotType, String name) {
        if (categories.containsKey(name)) return false;
        Category c = new Category();
        c.name = name;
        c.slotType = slotType;
        categories.put(name, c);
        m_77762_();
        return true;
    }

    /** Returns the named category, creating it empty on first reference. */
    public Category getOrCreateCategory(String slotType, String name) {
        // Names match case-sensitively, and an existing category's slot type is never changed
        // here.
        Category existing = categories.get(name);
        if (existing != null) return existing;
        Category c = new Category();
        c.name = name;
        c.slotType = slotType;
        categories.put(name, c);
        m_77762_();
        return c;
    }

    /** Every category presented under one slot type. */
    public List<Category> categoriesForSlotType(String slotType) {
        List<Category> out = new ArrayList<>();
        for (Category c : categories.values()) {
            // The slot type is compared case-insensitively. A category with a null slot type never
            // matches, and a null slotType argument throws.
            if (slotType.equalsIgnoreCase(c.slotType)) out.add(c);
        }
        return out;
    }

    /** Removes a category (its registered weapons stay). */
    public boolean removeCategory(String name) {
        // Weapons keep their category string, so they may name a category that no longer exists.
        boolean removed = categories.remove(name) != null;
        if (removed) m_77762_();
        return removed;
    }

    /** Drops every category; registered weapons stay. Returns the count. */
    public int clearCategories() {
        int n = categories.size();
        if (n > 0) { categories.clear(); m_77762_(); }
        return n;
    }

    /** Whitelists an id into a category's pool. Returns an error message, or null on success. */
    @Nullable
    public String addToCategoryPool(String categoryName, String itemId) {
        Category c = categories.get(categoryName);
        if (c == null) return "No such category: " + categoryName;
        // This is an exact, case-sensitive comparison. Any string is accepted, including ids that
        // belong to no registered weapon.
        if (c.pool.contains(itemId)) {
            return "\"" + itemId + "\" is already in category \"" + categoryName + "\".";
        }
        c.pool.add(itemId);
        m_77762_();
        return null; // success
    }

    /** De-whitelists an id from a category's pool. Returns whether removed. */
    public boolean removeFromCategoryPool(String categoryName, String itemId) {
        Category c = categories.get(categoryName);
        if (c == null) return false;
        boolean removed = c.pool.remove(itemId);
        if (removed) m_77762_();
        return removed;
    }

    /**
     * Adds a weapon entry under a category, auto-creating the category in the
     * given slot type and whitelisting the id. Returns false if the id is
     * already registered.
     */
    public boolean addWeapon(String id, String slotType, String category, int level, String name) {
        return addWeapon(id, id, slotType, category, level, name, null);
    }

    /** Adds an entry whose item id may differ from its id (NBT-qualified entry). */
    public boolean addWeapon(String id, String itemId, String slotType,
                             String category, int level, String name,
                             @Nullable CompoundTag nbt) {
        // Duplicate ids are rejected before any category or pool is touched.
        if (weapons.containsKey(id)) return false;

        Weapon w = new Weapon();
        w.id = id;
        w.itemId = itemId;
        w.category = category;
        w.level = level;
        w.name = name != null ? name : id;
        w.nbt = nbt;
        weapons.put(id, w);

        // An existing category keeps its own slot type, so slotType is ignored when the name is
        // already in use.
        Category cat = getOrCreateCategory(slotType, category);
        if (!cat.pool.contains(id)) {
            cat.pool.add(id);
        }
        m_77762_();
        return true;
    }

    /** An entry id for this item: the bare id if free, else #2/#3/... suffix. */
    public String uniqueId(String baseId) {
        // Example: with "sword" and "sword#2" taken, this returns "sword#3". Only weapon ids are
        // checked, not attachment ids or pool entries.
        if (!weapons.containsKey(baseId)) return baseId;
        int n = 2;
        while (weapons.containsKey(baseId + "#" + n)) n++;
        return baseId + "#" + n;
    }

    /** Removes a weapon and its id from every category pool. */
    public boolean removeWeapon(String id) {
        boolean removed = weapons.remove(id) != null;
        if (removed) {
            // The id is dropped from every pool, not only the weapon's own category, because
            // addToCategoryPool can place any id in any pool.
            for (Category c : categories.values()) {
                c.pool.remove(id); // no-op where not whitelisted
            }
            m_77762_();
        }
        return removed;
    }

    /** Removes every weapon and its id from all category pools. Returns the count. */
    public int clearWeapons() {
        int n = weapons.size();
        if (n == 0) return 0;
        // Copied first because keySet() is a live view and would be empty after the clear below.
        // Pool ids that belong to no weapon are left in place.
        Set<String> ids = new HashSet<>(weapons.keySet());
        weapons.clear();
        for (Category c : categories.values()) {
            // only the ids of the cleared weapons are dropped from the pool
            c.pool.removeIf(ids::contains);
        }
        m_77762_();
        return n;
    }

    public boolean setWeaponLevel(String id, int level) {
        Weapon w = weapons.get(id);
        if (w == null) return false;
        // There is no range check, so any int is stored as given.
        w.level = level;
        m_77762_();
        return true;
    }

    /** Sets (or clears, with null) the weapon's separate ammo stack. */
    public boolean setWeaponAmmoItem(String id, @Nullable String ammoItemId,
                                     @Nullable CompoundTag ammoNbt) {
        Weapon w = weapons.get(id);
        if (w == null) return false;
        w.ammoItemId = ammoItemId;
        // Ammo NBT is dropped whenever the ammo item is cleared, so ammoNbt is never kept without
        // an ammoItemId.
        w.ammoNbt = ammoItemId != null ? ammoNbt : null;
        m_77762_();
        return true;
    }

    /** Sets the weapon's force-infinite-ammo flag. */
    public boolean setWeaponInfiniteAmmo(String id, boolean value) {
        Weapon w = weapons.get(id);
        if (w == null) return false;
        w.forceInfiniteAmmo = value;
        m_77762_();
        return true;
    }

    /**
     * Finds the registered weapon whose item + NBT the stack matches, or null.
     * An NBT entry matches only when its tags are a subset of the stack's own;
     * entries registered with no NBT match any stack of that item.
     */
    @Nullable
    public Weapon findWeaponForStack(ItemStack stack) {
        // Empty stacks and items with no registry key never match.
        if (stack.m_41619_()) return null;
        String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) == null
                ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        if (itemId == null) return null;
        Weapon fallback = null;
        for (Weapon w : weapons.values()) {
            if (!itemId.equals(w.itemId)) continue;
            // Entries with an empty NBT tag are treated like untagged ones and act as fallbacks. A
            // matching NBT entry beats any fallback regardless of registration order. Among
            // several NBT matches, the first registered one wins.
            if (w.nbt != null && !w.nbt.m_128456_()) {
                CompoundTag stackTag = stack.m_41783_();
                if (stackTag != null && containsAll(stackTag, w.nbt)) return w;
            } else if (fallback == null) {
                // Only the first untagged entry for an item in registration order is kept, so
                // later untagged entries for the same item never match.
                fallback = w;
            }
        }
        return fallback;
    }

    private static boolean containsAll(CompoundTag haystack, CompoundTag needle) {
        // Only top-level keys are compared. Each nested value must be equal as a whole, so an
        // extra key inside a nested compound on the stack still causes a mismatch. An empty needle
        // matches any haystack.
        for (String key : needle.m_128431_()) {
            if (!haystack.m_128441_(key) || !haystack.m_128423_(key).equals(needle.m_128423_(key))) {
                return false;
            }
        }
        return true;
    }

    /** Adds an attachment entry. Returns false only if the id is already registered. */
    public boolean addAttachment(String id, String type, int level, String name) {
        return addAttachment(id, id, type, level, name, null);
    }

    /** Adds an attachment entry whose item id may differ from its id. */
    public boolean addAttachment(String id, String itemId, String type, int level, String name,
                                 @Nullable CompoundTag nbt) {
        if (attachments.containsKey(id)) return false;

        Attachment a = new Attachment();
        a.id = id;
        a.itemId = itemId;
        a.type = type;
        a.level = level;
        a.name = name != null ? name : id;
        a.nbt = nbt;
        attachments.put(id, a);
        m_77762_();
        return true;
    }

    /** An entry id for this item: the bare id if free, else #2/#3/... suffix. */
    public String uniqueAttachmentId(String baseId) {
        if (!attachments.containsKey(baseId)) return baseId;
        int n = 2;
        while (attachments.containsKey(baseId + "#" + n)) n++;
        return baseId + "#" + n;
    }

    /** Removes an attachment entry. */
    public boolean removeAttachment(String id) {
        // Attachments are not tracked in category pools, so nothing else needs clearing.
        boolean removed = attachments.remove(id) != null;
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    /** Removes every attachment entry. */
    public int clearAttachments() {
        int n = attachments.size();
        if (n > 0) {
            attachments.clear();
            m_77762_();
        }
        return n;
    }

    public boolean setAttachmentLevel(String id, int level) {
        Attachment a = attachments.get(id);
        if (a == null) return false;
        // There is no range check, so any int is stored as given.
        a.level = level;
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag weaponList = new ListTag();
        for (Weapon w : weapons.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", w.id);
            // A null item id is saved as the entry id, and load applies the same default when the
            // key is missing.
            t.m_128359_("itemId", w.itemId != null ? w.itemId : w.id);
            t.m_128359_("category", w.category);
            t.m_128405_("level", w.level);
            t.m_128359_("name", w.name);
            if (w.nbt != null) t.m_128365_("nbt", w.nbt);
            if (w.ammoItemId != null) {
                t.m_128359_("ammoItemId", w.ammoItemId);
                // ammoNbt is written only alongside an ammo item id.
                if (w.ammoNbt != null) t.m_128365_("ammoNbt", w.ammoNbt);
            }
            t.m_128379_("forceInfiniteAmmo", w.forceInfiniteAmmo);
            weaponList.add(t);
        }
        tag.m_128365_("weapons", weaponList);

        ListTag attachmentList = new ListTag();
        for (Attachment a : attachments.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", a.id);
            t.m_128359_("itemId", a.itemId != null ? a.itemId : a.id);
            t.m_128359_("type", a.type);
            t.m_128405_("level", a.level);
            t.m_128359_("name", a.name);
            if (a.nbt != null) t.m_128365_("nbt", a.nbt);
            attachmentList.add(t);
        }
        tag.m_128365_("attachments", attachmentList);

        ListTag categoryList = new ListTag();
        for (Category c : categories.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("name", c.name);
            // A null slot type is saved as "", so it loads back as an empty string rather than
            // null.
            t.m_128359_("slotType", c.slotType != null ? c.slotType : "");
            ListTag poolList = new ListTag();
            for (String itemId : c.pool) {
                CompoundTag poolEntry = new CompoundTag();
                // Each pool id is wrapped in a compound under "id", and load reads it back from
                // that key.
                poolEntry.m_128359_("id", itemId);
                poolList.add(poolEntry);
            }
            t.m_128365_("pool", poolList);
            categoryList.add(t);
        }
        tag.m_128365_("categories", categoryList);
        return tag;
    }

    private static WeaponRegistry load(CompoundTag tag) {
        WeaponRegistry data = new WeaponRegistry();

        ListTag weaponList = tag.m_128437_("weapons", 10);
        for (int i = 0; i < weaponList.size(); i++) {
            CompoundTag t = weaponList.m_128728_(i);
            Weapon w = new Weapon();
            w.id = t.m_128461_("id");
            w.itemId = t.m_128441_("itemId") ? t.m_128461_("itemId") : w.id;
            w.category = t.m_128461_("category");
            w.level = t.m_128451_("level");
            w.name = t.m_128461_("name");
            w.nbt = t.m_128441_("nbt") ? t.m_128469_("nbt") : null;
            w.ammoItemId = t.m_128441_("ammoItemId") ? t.m_128461_("ammoItemId") : null;
            w.ammoNbt = t.m_128441_("ammoNbt") ? t.m_128469_("ammoNbt") : null;
            w.forceInfiniteAmmo = t.m_128471_("forceInfiniteAmmo");
            // A repeated id replaces the earlier entry but keeps the first one's position in the
            // map.
            data.weapons.put(w.id, w);
        }

        ListTag attachmentList = tag.m_128437_("attachments", 10);
        for (int i = 0; i < attachmentList.size(); i++) {
            CompoundTag t = attachmentList.m_128728_(i);
            Attachment a = new Attachment();
            a.id = t.m_128461_("id");
            a.itemId = t.m_128441_("itemId") ? t.m_128461_("itemId") : a.id;
            a.type = t.m_128461_("type");
            a.level = t.m_128451_("level");
            a.name = t.m_128461_("name");
            a.nbt = t.m_128441_("nbt") ? t.m_128469_("nbt") : null;
            data.attachments.put(a.id, a);
        }

        ListTag categoryList = tag.m_128437_("categories", 10);
        for (int i = 0; i < categoryList.size(); i++) {
            CompoundTag t = categoryList.m_128728_(i);
            Category c = new Category();
            c.name = t.m_128461_("name");
            c.slotType = t.m_128441_("slotType") ? t.m_128461_("slotType") : "";
            ListTag poolList = t.m_128437_("pool", 10);
            for (int p = 0; p < poolList.size(); p++) {
                c.pool.add(poolList.m_128728_(p).m_128461_("id"));
            }
            // Repeated category names behave the same way: the last one read wins.
            data.categories.put(c.name, c);
        }
        return data;
    }

    public static WeaponRegistry get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                WeaponRegistry::load, WeaponRegistry::new, DATA_NAME);
    }
}
