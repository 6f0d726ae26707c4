/*
 * Holds the settings bound to one NPC entity: its role string, dialogue lines per quest-state key,
 * escort path, offered quest ids, vendor items and currency item id. save writes every field under
 * fixed keys, and load rebuilds a binding from the same keys. When keys are absent, load defaults
 * the role to ROLE_GIVER and the currency to "minecraft:emerald". VendorItem follows the same
 * save/load pairing for each stock entry, so the key names in each pair must stay in step.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;

/**
 * Metadata attached to an NPC entity (matched by entity UUID): its role,
 * dialogue, escort path, offered quests and vendor stock.
 */
public final class CoreNpcBinding {
    /**
     * role starts as one of these strings, but load copies back whatever string was stored, so
     * role can hold a value outside this set.
     */
    public static final String ROLE_GIVER = "giver";
    public static final String ROLE_TARGET = "target";
    public static final String ROLE_ESCORT = "escort";
    public static final String ROLE_GUARD = "guard";
    public static final String ROLE_VENDOR = "vendor";

    /**
     * Not final; save writes it with m_128362_ and load reads it back with m_128342_.
     */
    public UUID entityId;
    /**
     * Also the fallback in load when the tag has no "role" key.
     */
    public String role = ROLE_GIVER;

    /** Ordered dialogue lines, keyed by quest state. */
    public final Map<String, List<String>> dialogueByQuestState = new LinkedHashMap<>();

    /** Ordered waypoints for "escort" NPCs to walk through. */
    public final List<BlockPos> pathPoints = new ArrayList<>();

    /** Quest ids this NPC offers. */
    public final List<String> offerQuestIds = new ArrayList<>();

    /** One sellable item and its price. */
    public static final class VendorItem {
        public String itemId;
        public int price;
        public VendorItem(String itemId, int price) {
            this.itemId = itemId;
            this.price = price;
        }
        public CompoundTag save() {
            CompoundTag compound = new CompoundTag();
            compound.m_128359_("itemId", itemId);
            compound.m_128405_("price", price);
            return compound;
        }
        public static VendorItem load(CompoundTag compound) {
            // A negative stored price loads as 0; for example, -5 becomes 0. save writes the price
            // unchanged, so a negative price set in memory persists until the next load.
            return new VendorItem(compound.m_128461_("itemId"), Math.max(0, compound.m_128451_("price")));
        }
    }

    public final List<VendorItem> vendorItems = new ArrayList<>();
    /**
     * Matches the fallback that load uses when "currencyItemId" is missing; change both together.
     */
    public String currencyItemId = "minecraft:emerald";

    public CoreNpcBinding(UUID entityId) {
        this.entityId = entityId;
    }

    public CompoundTag save() {
        CompoundTag compound = new CompoundTag();
        compound.m_128362_("entityId", entityId);
        compound.m_128359_("role", role);
        CompoundTag dialogueCompound = new CompoundTag();
        // Each quest-state key becomes a child of the "dialogue" compound, holding its lines as a
        // string list in their original order.
        for (Map.Entry<String, List<String>> entry : dialogueByQuestState.entrySet()) {
            ListTag linesList = new ListTag();
            for (String line : entry.getValue()) {
                linesList.add(StringTag.m_129297_(line));
            }
            dialogueCompound.m_128365_(entry.getKey(), linesList);
        }
        compound.m_128365_("dialogue", dialogueCompound);
        ListTag pathList = new ListTag();
        for (BlockPos pos : pathPoints) {
            pathList.add(NbtUtils.m_129224_(pos));
        }
        compound.m_128365_("pathPoints", pathList);
        ListTag offerList = new ListTag();
        for (String questId : offerQuestIds) {
            offerList.add(StringTag.m_129297_(questId));
        }
        compound.m_128365_("offerQuestIds", offerList);
        ListTag vendorSaved = new ListTag();
        for (VendorItem vendorItem : vendorItems) {
            vendorSaved.add(vendorItem.save());
        }
        compound.m_128365_("vendorItems", vendorSaved);
        compound.m_128359_("currencyItemId", currencyItemId);
        return compound;
    }

    public static CoreNpcBinding load(CompoundTag compound) {
        CoreNpcBinding binding = new CoreNpcBinding(compound.m_128342_("entityId"));
        binding.role = compound.m_128441_("role") ? compound.m_128461_("role") : ROLE_GIVER;
        CompoundTag dialogueCompound = compound.m_128469_("dialogue");
        // Builds a fresh list per stored key, so the loaded binding has one dialogue entry per key
        // under "dialogue".
        for (String key : dialogueCompound.m_128431_()) {
            ListTag linesList = dialogueCompound.m_128437_(key, 8);
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < linesList.size(); i++) {
                lines.add(linesList.m_128778_(i));
            }
            binding.dialogueByQuestState.put(key, lines);
        }
        ListTag pathList = compound.m_128437_("pathPoints", 10);
        // Waypoints are appended in stored order, so an escort walks them in the same sequence
        // after reload.
        for (int i = 0; i < pathList.size(); i++) {
            binding.pathPoints.add(NbtUtils.m_129239_(pathList.m_128728_(i)));
        }
        ListTag offerList = compound.m_128437_("offerQuestIds", 8);
        for (int i = 0; i < offerList.size(); i++) {
            binding.offerQuestIds.add(offerList.m_128778_(i));
        }
        ListTag vendorSaved = compound.m_128437_("vendorItems", 10);
        for (int i = 0; i < vendorSaved.size(); i++) {
            binding.vendorItems.add(VendorItem.load(vendorSaved.m_128728_(i)));
        }
        binding.currencyItemId = compound.m_128441_("currencyItemId") ? compound.m_128461_("currencyItemId") : "minecraft:emerald";
        return binding;
    }
}
