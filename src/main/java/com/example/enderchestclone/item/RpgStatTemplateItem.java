/*
 * Item whose only added behaviour is its hover tooltip, which changes with whether RpgItemStats
 * reports configured stats on the stack.
 */
package com.example.enderchestclone.item;

import com.example.enderchestclone.core.RpgItemStats;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Portable holder for a complete RPG item configuration (see
 * com.example.enderchestclone.core.RpgItemStats) - exported from the Item
 * Editor and imported onto other items from the offhand.
 */
public class RpgStatTemplateItem extends Item {
    public RpgStatTemplateItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // A configured stack shows two lines, a description and an offhand import hint. An
        // unconfigured stack shows one gray line pointing to Export.
        if (RpgItemStats.hasConfiguredStats(stack)) {
            tooltip.add(Component.m_237113_("Holds a saved RPG item configuration").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Hold in offhand + click Import in the Item Editor").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237113_("Empty - use Export in the Item Editor").m_130940_(ChatFormatting.GRAY));
        }
    }
}
