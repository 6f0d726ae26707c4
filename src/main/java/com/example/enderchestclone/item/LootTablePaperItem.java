package com.example.enderchestclone.item;

import com.example.enderchestclone.core.CoreLootTable;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A piece of paper holding a CoreLootTable.
 *
 * The loot table lives entirely in this ItemStack's own tag
 * ("lootTable" compound), so the hover tooltip below can show an entry
 * count straight from the stack.
 */
public class LootTablePaperItem extends Item {
    private static final String TAG_LOOT_TABLE = "lootTable";

    public LootTablePaperItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * The raw NBT for this paper's loot table, or null if the paper has no
     * loot table set yet - not the same as a loot table with zero entries.
     */
    @Nullable
    public static CompoundTag readRawLootTable(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128425_(TAG_LOOT_TABLE, 10)
                ? stack.m_41783_().m_128469_(TAG_LOOT_TABLE) : null;
    }

    public static CoreLootTable readLootTable(ItemStack stack) {
        CompoundTag raw = readRawLootTable(stack);
        return raw != null ? CoreLootTable.load(raw) : new CoreLootTable();
    }

    public static void writeLootTable(ItemStack stack, CoreLootTable table) {
        stack.m_41784_().m_128365_(TAG_LOOT_TABLE, table.save());
    }

    /** Count shown on the hover tooltip - pool entries plus
     * guaranteed-drop entries. */
    public static int entryCount(ItemStack stack) {
        CompoundTag raw = readRawLootTable(stack);
        if (raw == null) return 0;
        return raw.m_128437_("pool", 10).size()
                + raw.m_128437_("guaranteedDrops", 10).size();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int count = entryCount(stack);
        tooltip.add(Component.m_237113_(count == 0
                        ? "Empty - shift-right-click to edit"
                        : count + " loot entries")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Shift-right-click to edit")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
