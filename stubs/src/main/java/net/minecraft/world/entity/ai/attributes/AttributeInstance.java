// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** A base value with modifiers: additions, then base multipliers, then total multipliers. */
public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<UUID, Boolean> permanent = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.base = attribute.standinDefault(); }

    /** setBaseValue, getBaseValue */
    public void m_22100_(double value) { this.base = value; }
    public double m_22115_() { return base; }

    /** getValue */
    public double m_22135_() {
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.standinOperation() == AttributeModifier.Operation.ADDITION) value += m.standinAmount();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.standinOperation() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.standinAmount();
        for (AttributeModifier m : modifiers.values()) if (m.standinOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + m.standinAmount();
        // Returns the sum unclamped in this stub, whereas the host passes it through the
        // attribute's sanitizeValue, which for ranged attributes such as max health clamps it to
        // the attribute's range.
        return result;
    }

    /** addTransientModifier: a second modifier with the same id is refused, as the host does. */
    public void m_22125_(AttributeModifier modifier) { add(modifier, false); }
    /** addPermanentModifier */
    public void m_22118_(AttributeModifier modifier) { add(modifier, true); }

    private void add(AttributeModifier modifier, boolean keep) {
        if (modifiers.containsKey(modifier.standinId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.standinId(), modifier);
        permanent.put(modifier.standinId(), keep);
    }

    /** removeModifier(UUID) */
    public void m_22120_(UUID id) { modifiers.remove(id); permanent.remove(id); }

    public CompoundTag standinSave() {
        CompoundTag tag = new CompoundTag();
        // The name written here is the attribute's description id, whereas the host writes the
        // attribute's registry key.
        tag.m_128359_("Name", attribute.toString());
        tag.m_128347_("Base", base);
        ListTag list = new ListTag();
        for (AttributeModifier m : modifiers.values()) {
            if (!permanent.get(m.standinId())) continue;
            CompoundTag t = new CompoundTag();
            t.m_128362_("UUID", m.standinId());
            t.m_128359_("Name", m.standinName());
            t.m_128347_("Amount", m.standinAmount());
            t.m_128405_("Operation", m.standinOperation().ordinal());
            list.add(t);
        }
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    public static void standinLoad(CompoundTag tag, Function<Attribute, AttributeInstance> lookup) {
        Attribute attribute = tag.m_128461_("Name").equals(Attributes.f_22284_.toString()) ? Attributes.f_22284_
                : tag.m_128461_("Name").equals(Attributes.f_22276_.toString()) ? Attributes.f_22276_ : null;
        if (attribute == null) return;
        AttributeInstance inst = lookup.apply(attribute);
        inst.base = tag.m_128459_("Base");
        inst.modifiers.clear();
        ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            inst.m_22118_(new AttributeModifier(t.m_128342_("UUID"), t.m_128461_("Name"), t.m_128459_("Amount"),
                    AttributeModifier.Operation.values()[t.m_128451_("Operation")]));
        }
    }
}
