// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/** A block with values for the properties it declares. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    /** getBlock */
    public Block m_60734_() { return block; }
    /** hasProperty */
    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }
    /** getValue: throws for a property the block doesn't have, as the host does. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.standinName() + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>> BlockState standinWith(Property<T> property, T value) {
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    public boolean isAir() { return block.standinIsAir(); }
    /** A source of redstone power: a powered lever. */
    public boolean standinSignal() { return Boolean.TRUE.equals(values.get(BlockStateProperties.f_61448_)); }

    public CompoundTag standinSave() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(ForgeRegistries.BLOCKS.getKey(block)));
        CompoundTag props = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) props.m_128359_(e.getKey().standinName(), e.getValue().toString());
        tag.m_128365_("Properties", props);
        return tag;
    }

    @Nullable
    public static BlockState standinLoad(CompoundTag tag) {
        // An unknown block name gives null here, whereas the host's NbtUtils.readBlockState falls
        // back to the default air state.
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) return null;
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Property<?> p : state.values.keySet()) if (props.m_128441_(p.standinName())) state = state.standinParsed(p, props.m_128461_(p.standinName()));
        return state;
    }

    private <T extends Comparable<T>> BlockState standinParsed(Property<T> p, String value) { return standinWith(p, p.standinParse(value)); }

    @Override
    public String toString() {
        return ForgeRegistries.BLOCKS.getKey(block) + (values.isEmpty() ? "" : values.toString());
    }

    /**
     * Here states are compared by block and values, and each change makes a new object; the host
     * keeps one shared state per combination and does not override equals.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
}
