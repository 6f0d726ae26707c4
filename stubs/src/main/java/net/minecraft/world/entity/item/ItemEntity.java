// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** An item lying in the world; players close to it pick it up once its delay has run out. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    @SuppressWarnings("unchecked")
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this((EntityType<? extends ItemEntity>) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "item")), level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    /** getItem */
    public ItemStack m_32055_() { return item; }
    /** setDefaultPickUpDelay */
    public void m_32060_() { pickupDelay = 10; }
    public boolean standinCanPickUp() { return pickupDelay <= 0; }

    @Override
    public void standinTick() {
        super.standinTick();
        if (pickupDelay > 0) pickupDelay--;
        if (item.m_41619_()) m_146870_();
    }

    @Override protected void standinSave(CompoundTag tag) { tag.m_128365_("Item", item.m_41739_(new CompoundTag())); }
    @Override protected void standinLoad(CompoundTag tag) { item = ItemStack.m_41712_(tag.m_128469_("Item")); }
}
