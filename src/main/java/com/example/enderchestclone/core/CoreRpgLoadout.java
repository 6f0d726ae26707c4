/*
 * Holds a named snapshot of an RPG equipment set and moves it between NBT and a player's
 * RpgLoadoutInventory. Weapons and trinkets live in fixed-size arrays, armor lives in a map keyed
 * by ArmorSlot, and every other slot has its own field. All slots start as ItemStack.f_41583_, so
 * none is null after construction. The setters store the result of m_41777_ on the given stack,
 * and copyInto applies m_41777_ again before handing a stack to the inventory. save writes every
 * slot whether or not it holds the default, and load keeps the default wherever a key or list
 * entry is missing.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.capability.RpgLoadoutInventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

public final class CoreRpgLoadout {
    /**
     * Both counts size the arrays and bound the loops in load, but copyInto reads indexes 0 to 3
     * and 0 to 1 directly. Changing either constant therefore also means editing copyInto.
     */
    public static final int WEAPON_SLOTS = 4;
    public static final int TRINKET_SLOTS = 2;

    public final String name;
    public final ItemStack[] weapons = new ItemStack[WEAPON_SLOTS];
    public ItemStack melee = ItemStack.f_41583_;
    public ItemStack grenade = ItemStack.f_41583_;
    /**
     * The constructor puts all four keys in ArmorSlot declaration order, so save emits HEAD,
     * CHEST, LEGS and FEET in that order.
     */
    public final Map<ArmorSlot, ItemStack> armor = new LinkedHashMap<>();
    public ItemStack offhand = ItemStack.f_41583_;
    public ItemStack artifact = ItemStack.f_41583_;
    public ItemStack relic = ItemStack.f_41583_;
    public final ItemStack[] trinkets = new ItemStack[TRINKET_SLOTS];
    public ItemStack accessory = ItemStack.f_41583_;
    public ItemStack belt = ItemStack.f_41583_;
    public ItemStack ring = ItemStack.f_41583_;
    public ItemStack classmod = ItemStack.f_41583_;
    public ItemStack shield = ItemStack.f_41583_;

    /**
     * Without these fills the array elements would be null, and save would throw a
     * NullPointerException on the first one it reaches.
     */
    public CoreRpgLoadout(String name) {
        this.name = name;
        Arrays.fill(weapons, ItemStack.f_41583_);
        Arrays.fill(trinkets, ItemStack.f_41583_);
        for (ArmorSlot slot : ArmorSlot.values()) armor.put(slot, ItemStack.f_41583_);
    }

    /**
     * slot must be between 0 and WEAPON_SLOTS - 1, otherwise the array access throws; setTrinket
     * follows the same rule with TRINKET_SLOTS.
     */
    public void setWeapon(int slot, ItemStack stack) {
        weapons[slot] = stack.m_41777_();
    }

    public void setArmor(ArmorSlot slot, ItemStack stack) {
        armor.put(slot, stack.m_41777_());
    }

    public void setTrinket(int slot, ItemStack stack) {
        trinkets[slot] = stack.m_41777_();
    }

    /**
     * Weapons and trinkets become lists in index order, armor becomes a nested compound keyed by
     * each ArmorSlot constant's name, and every other slot gets one compound per field. Renaming
     * an ArmorSlot constant changes its key, so load leaves that slot at its default for tags
     * saved under the old name.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        ListTag weaponTags = new ListTag();
        for (ItemStack stack : weapons) weaponTags.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("weapons", weaponTags);
        tag.m_128365_("melee", melee.m_41739_(new CompoundTag()));
        tag.m_128365_("grenade", grenade.m_41739_(new CompoundTag()));
        CompoundTag armorTag = new CompoundTag();
        for (Map.Entry<ArmorSlot, ItemStack> entry : armor.entrySet()) {
            armorTag.m_128365_(entry.getKey().name(), entry.getValue().m_41739_(new CompoundTag()));
        }
        tag.m_128365_("armor", armorTag);
        tag.m_128365_("offhand", offhand.m_41739_(new CompoundTag()));
        tag.m_128365_("artifact", artifact.m_41739_(new CompoundTag()));
        tag.m_128365_("relic", relic.m_41739_(new CompoundTag()));
        ListTag trinketTags = new ListTag();
        for (ItemStack stack : trinkets) trinketTags.add(stack.m_41739_(new CompoundTag()));
        tag.m_128365_("trinkets", trinketTags);
        tag.m_128365_("accessory", accessory.m_41739_(new CompoundTag()));
        tag.m_128365_("belt", belt.m_41739_(new CompoundTag()));
        tag.m_128365_("ring", ring.m_41739_(new CompoundTag()));
        tag.m_128365_("classmod", classmod.m_41739_(new CompoundTag()));
        tag.m_128365_("shield", shield.m_41739_(new CompoundTag()));
        return tag;
    }

    /**
     * Copy every stored slot into the matching handler of a player's
     * {@link RpgLoadoutInventory}.
     */
    public void copyInto(RpgLoadoutInventory inv) {
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.WEAPON_1), weapons[0]);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.WEAPON_2), weapons[1]);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.WEAPON_3), weapons[2]);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.WEAPON_4), weapons[3]);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.MELEE), melee);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.GRENADE), grenade);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.HEAD), armor.get(ArmorSlot.HEAD));
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.CHEST), armor.get(ArmorSlot.CHEST));
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.LEGS), armor.get(ArmorSlot.LEGS));
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.FEET), armor.get(ArmorSlot.FEET));
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.OFFHAND), offhand);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.ARTIFACT), artifact);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.RELIC), relic);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.TRINKET_1), trinkets[0]);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.TRINKET_2), trinkets[1]);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.ACCESSORY), accessory);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.BELT), belt);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.RING), ring);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.CLASSMOD), classmod);
        setIfModifiable(inv.getHandler(RpgLoadoutInventory.Slot.SHIELD), shield);
    }

    /**
     * Writes only index 0, so each handler is expected to hold its slot's item there; a null stack
     * is written as ItemStack.f_41583_.
     */
    private static void setIfModifiable(IItemHandler handler, ItemStack stack) {
        if (handler instanceof IItemHandlerModifiable mod) {
            mod.setStackInSlot(0, stack == null ? ItemStack.f_41583_ : stack.m_41777_());
        }
    }

    /**
     * List entries beyond the slot count are dropped and missing ones keep the default. Six saved
     * weapons keep only the first four, while one saved weapon leaves weapons[1] to weapons[3] at
     * ItemStack.f_41583_.
     */
    public static CoreRpgLoadout load(CompoundTag tag) {
        CoreRpgLoadout loadout = new CoreRpgLoadout(tag.m_128461_("name"));
        ListTag weaponTags = tag.m_128437_("weapons", 10);
        for (int i = 0; i < weaponTags.size() && i < WEAPON_SLOTS; i++) {
            loadout.weapons[i] = ItemStack.m_41712_(weaponTags.m_128728_(i));
        }
        if (tag.m_128441_("melee")) loadout.melee = ItemStack.m_41712_(tag.m_128469_("melee"));
        if (tag.m_128441_("grenade")) loadout.grenade = ItemStack.m_41712_(tag.m_128469_("grenade"));
        if (tag.m_128441_("armor")) {
            CompoundTag armorTag = tag.m_128469_("armor");
            // Iterates the enum rather than the tag, so armor keys that match no ArmorSlot name
            // are ignored.
            for (ArmorSlot slot : ArmorSlot.values()) {
                if (armorTag.m_128441_(slot.name())) loadout.armor.put(slot, ItemStack.m_41712_(armorTag.m_128469_(slot.name())));
            }
        }
        if (tag.m_128441_("offhand")) loadout.offhand = ItemStack.m_41712_(tag.m_128469_("offhand"));
        if (tag.m_128441_("artifact")) loadout.artifact = ItemStack.m_41712_(tag.m_128469_("artifact"));
        if (tag.m_128441_("relic")) loadout.relic = ItemStack.m_41712_(tag.m_128469_("relic"));
        ListTag trinketTags = tag.m_128437_("trinkets", 10);
        for (int i = 0; i < trinketTags.size() && i < TRINKET_SLOTS; i++) {
            loadout.trinkets[i] = ItemStack.m_41712_(trinketTags.m_128728_(i));
        }
        if (tag.m_128441_("accessory")) loadout.accessory = ItemStack.m_41712_(tag.m_128469_("accessory"));
        if (tag.m_128441_("belt")) loadout.belt = ItemStack.m_41712_(tag.m_128469_("belt"));
        if (tag.m_128441_("ring")) loadout.ring = ItemStack.m_41712_(tag.m_128469_("ring"));
        if (tag.m_128441_("classmod")) loadout.classmod = ItemStack.m_41712_(tag.m_128469_("classmod"));
        if (tag.m_128441_("shield")) loadout.shield = ItemStack.m_41712_(tag.m_128469_("shield"));
        return loadout;
    }

    public enum ArmorSlot {
        HEAD,
        CHEST,
        LEGS,
        FEET
    }
}
