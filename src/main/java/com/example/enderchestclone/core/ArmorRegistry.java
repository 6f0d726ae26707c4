package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide registry of armour pieces (item + optional NBT + the slot it was registered for),
 * persisted as {@link SavedData} via {@link #get(ServerLevel)}. The armour sibling of
 * {@link WeaponRegistry}; its pools feed the loadout's head, body, legs and boots slots.
 */
public class ArmorRegistry extends SavedData {

    /**
     * This is the key get() passes along with load and the constructor. Renaming it detaches data
     * saved under the old name.
     */
    private static final String DATA_NAME = "enderchestclone_armor_registry";

    /** A whitelisted armour piece the admin has registered. */
    public static final class ArmorEntry {
        /** Unique id (usually the item id, deduplicated with #2/#3 suffixes). */
        public String id;
        /** Item registry id. */
        public String itemId;
        /** Optional full NBT. */
        @Nullable public CompoundTag nbt;
        /** The equipment slot the piece was registered for. */
        public EquipmentSlot slot;
        /** Display name; defaults to the id. */
        public String name;
    }

    private final Map<String, ArmorEntry> armor = new LinkedHashMap<>();

    /** The live map, not a copy, like WeaponRegistry's getters. */
    public Map<String, ArmorEntry> getArmor() { return armor; }

    /** Every piece registered for one slot, in registration order. */
    public List<ArmorEntry> poolFor(EquipmentSlot slot) {
        List<ArmorEntry> out = new ArrayList<>();
        for (ArmorEntry e : armor.values()) {
            if (e.slot == slot) out.add(e);
        }
        return out;
    }

    /** Adds an armour entry. Returns false if the id is already registered. */
    public boolean addArmor(String id, String itemId, String name, EquipmentSlot slot,
                            @Nullable CompoundTag nbt) {
        if (armor.containsKey(id)) return false;

        ArmorEntry e = new ArmorEntry();
        e.id = id;
        e.itemId = itemId;
        e.name = name != null ? name : id;
        e.slot = slot;
        e.nbt = nbt;
        armor.put(id, e);
        m_77762_();
        return true;
    }

    /** An entry id for this item: the bare id if free, else #2/#3/... suffix. */
    public String uniqueId(String baseId) {
        if (!armor.containsKey(baseId)) return baseId;
        int n = 2;
        while (armor.containsKey(baseId + "#" + n)) n++;
        return baseId + "#" + n;
    }

    public boolean removeArmor(String id) {
        boolean removed = armor.remove(id) != null;
        if (removed) m_77762_();
        return removed;
    }

    /** Removes every armour entry. Returns the count. */
    public int clearArmor() {
        int n = armor.size();
        if (n > 0) {
            armor.clear();
            m_77762_();
        }
        return n;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag armorList = new ListTag();
        for (ArmorEntry e : armor.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.id);
            t.m_128359_("itemId", e.itemId != null ? e.itemId : e.id);
            // The slot is saved under its enum constant name and read back with valueOf.
            t.m_128359_("slot", e.slot.name());
            t.m_128359_("name", e.name);
            if (e.nbt != null) t.m_128365_("nbt", e.nbt);
            armorList.add(t);
        }
        tag.m_128365_("armor", armorList);
        return tag;
    }

    private static ArmorRegistry load(CompoundTag tag) {
        ArmorRegistry data = new ArmorRegistry();

        ListTag armorList = tag.m_128437_("armor", 10);
        for (int i = 0; i < armorList.size(); i++) {
            CompoundTag t = armorList.m_128728_(i);
            ArmorEntry e = new ArmorEntry();
            e.id = t.m_128461_("id");
            e.itemId = t.m_128441_("itemId") ? t.m_128461_("itemId") : e.id;
            e.slot = EquipmentSlot.valueOf(t.m_128461_("slot"));
            e.name = t.m_128461_("name");
            e.nbt = t.m_128441_("nbt") ? t.m_128469_("nbt") : null;
            data.armor.put(e.id, e);
        }
        return data;
    }

    public static ArmorRegistry get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                ArmorRegistry::load, ArmorRegistry::new, DATA_NAME);
    }
}
