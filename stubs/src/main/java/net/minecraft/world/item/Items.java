// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the stand-in world offers, registered under their ids. */
public class Items {
    /** AIR, PLAYER_HEAD */
    public static final Item f_41852_ = new Item(new Item.Properties());
    public static final Item f_42680_ = new Item(new Item.Properties());

    private static void add(String id, Item item) { ForgeRegistries.ITEMS.register("minecraft:" + id, item); }

    /** Registers the items, a block item for each vanilla block, and a spawn egg for each mob type. */
    public static void standinRegister() {
        // Only this fixed set of items exists, each with nothing but a stack size, unlike the
        // game's full registry; block items come from the block registry, so
        // Blocks.standinRegister must run first for them to appear.
        add("air", f_41852_);
        add("player_head", f_42680_);
        for (String id : new String[] {"diamond_sword", "iron_sword", "wooden_sword", "stone_sword", "diamond_axe", "bow", "crossbow", "trident", "shield"})
            add(id, new Item(new Item.Properties().m_41487_(1)));
        for (String id : new String[] {"arrow", "diamond", "emerald", "gold_ingot", "iron_ingot", "gold_nugget", "stick", "paper", "book", "bread", "apple", "cooked_beef", "string", "bone", "rotten_flesh", "gunpowder", "redstone", "iron_nugget"})
            add(id, new Item(new Item.Properties()));
        add("snowball", new SnowballItem(new Item.Properties().m_41487_(16)));
        add("egg", new EggItem(new Item.Properties().m_41487_(16)));
        add("experience_bottle", new ExperienceBottleItem(new Item.Properties()));
        add("splash_potion", new ThrowablePotionItem(new Item.Properties().m_41487_(1)));
        String[] slots = {"helmet", "chestplate", "leggings", "boots"};
        EquipmentSlot[] equip = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (String material : new String[] {"leather", "iron", "diamond"})
            for (int i = 0; i < 4; i++) add(material + "_" + slots[i], new ArmorItem(equip[i], new Item.Properties()));
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (id.m_135827_().equals("minecraft") && !id.m_135815_().equals("air")) ForgeRegistries.ITEMS.register(id.toString(), new BlockItem(block, new Item.Properties()));
        }
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type.standinHasEgg()) add(id.m_135815_() + "_spawn_egg", new SpawnEggItem(type, new Item.Properties()));
        }
        appeng.items.storage.BasicStorageCell.standinRegister(); // AE2 is installed: its cell item
    }
}
