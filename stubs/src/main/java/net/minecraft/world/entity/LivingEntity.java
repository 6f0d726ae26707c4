// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    protected final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    /** yBodyRot, yHeadRot, yHeadRotO */
    public float f_20883_, f_20885_, f_20886_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22276_).m_22100_(type.standinMaxHealth());
        m_21051_(Attributes.f_22284_);
        this.health = type.standinMaxHealth();
    }

    /** getAttribute: every living entity carries the attributes asked of it, at their defaults. */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }
    public float m_21223_() { return health; }
    /** setHealth, clamped to [0, max] */
    public void m_21153_(float value) { this.health = Math.max(0, Math.min(value, m_21233_())); }
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }
    /** heal */
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0 && !dead; }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = m_6844_(slot);
        equipment.put(slot, stack);
        if (!ItemStack.m_150942_(old, stack) && old.m_41613_() == stack.m_41613_() && !m_9236_().f_46443_)
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, old, stack));
    }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void standinSetItemInHand(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    /** getUseItem: nothing is being used in the stand-in. */
    public ItemStack m_21211_() { return ItemStack.f_41583_; }
    /** swing */
    public void m_6674_(InteractionHand hand) { }
    /** hasLineOfSight: no blocks stop sight in the stand-in's open world. */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_(); }

    /** getEquipmentSlotForItem */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        // Only armor items get their own slot here; Minecraft also sends other wearables, such as
        // shields, elytra and carved pumpkins, to their slots.
        return stack.m_41720_() instanceof ArmorItem armor ? armor.standinSlot() : EquipmentSlot.MAINHAND;
    }

    /** hurt: LivingAttack, LivingHurt, then health; at zero health LivingDeath and LivingDrops. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The invulnerable flag blocks every source here, where Minecraft still lets through
        // sources that bypass invulnerability, such as /kill.
        if (m_9236_().f_46443_ || !m_6084_() || standinInvulnerable()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0) return false;
        // Health drops by the full event amount here; Minecraft first reduces it for armor,
        // enchantments, effects and absorption.
        m_21153_(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    protected void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) { if (health <= 0) health = 0.0001f; return; }
        dead = true;
        health = 0;
        List<ItemEntity> drops = new ArrayList<>();
        collectDrops(drops);
        // Looting is always passed as 0 and recentlyHit as true, whatever the source.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, true)))
            for (ItemEntity drop : drops) m_9236_().m_7967_(drop);
        onDeath();
    }

    /** What falls when this entity dies: its equipment. */
    protected void collectDrops(List<ItemEntity> drops) {
        // Drops are only the carried equipment, every stack in full; Minecraft also rolls the loot
        // table and drops mob equipment by its drop chance.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_()) drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack.m_41777_()));
        }
        equipment.clear();
    }

    /**
     * The body is removed at once here; Minecraft keeps it for a 20-tick death animation first.
     */
    protected void onDeath() { if (m_9236_() instanceof ServerLevel sl) sl.standinRemoveEntity(this); }

    @Override
    public void standinTick() {
        super.standinTick();
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
    }

    @Override
    protected void standinSave(CompoundTag tag) {
        tag.m_128350_("Health", health);
        ListTag items = new ListTag();
        for (Map.Entry<EquipmentSlot, ItemStack> e : equipment.entrySet()) {
            CompoundTag t = e.getValue().m_41739_(new CompoundTag());
            t.m_128359_("Slot", e.getKey().name());
            items.add(t);
        }
        tag.m_128365_("Equipment", items);
        ListTag attrs = new ListTag();
        for (AttributeInstance inst : attributes.values()) attrs.add(inst.standinSave());
        tag.m_128365_("Attributes", attrs);
    }

    @Override
    protected void standinLoad(CompoundTag tag) {
        ListTag attrs = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) AttributeInstance.standinLoad(attrs.m_128728_(i), this::m_21051_);
        ListTag items = tag.m_128437_("Equipment", 10);
        equipment.clear();
        for (int i = 0; i < items.size(); i++) {
            CompoundTag t = items.m_128728_(i);
            equipment.put(EquipmentSlot.valueOf(t.m_128461_("Slot")), ItemStack.m_41712_(t));
        }
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }
}
