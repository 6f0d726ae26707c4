// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    /**
     * These Properties keep only the stack size, which is 64 unless stacksTo is called; the game's
     * Properties also carries durability, rarity and other settings.
     */
    public static class Properties {
        int maxStackSize = 64;

        /** stacksTo */
        public Properties m_41487_(int size) { this.maxStackSize = size; return this; }
    }

    private final int maxStackSize;

    public Item(Properties properties) { this.maxStackSize = properties.maxStackSize; }

    @Override public Item standinAsItem() { return this; }
    public int standinMaxStackSize() { return maxStackSize; }

    protected String standinDescriptionKey() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + (id == null ? "unregistered" : id.m_135827_() + "." + id.m_135815_());
    }

    /** getDescription */
    public Component m_41466_() { return Component.m_237115_(standinDescriptionKey()); }
    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }
    /** appendHoverText: nothing by default. */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) { }

    /** The id's path, as the game gives it. */
    @Override
    public String toString() { return String.valueOf(ForgeRegistries.ITEMS.getKey(this)).replaceFirst("^[^:]*:", ""); }
}
