// Stand-in for the host (AE2): a plain version of the storage-cell API that the mod calls.
package appeng.api.stacks;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item and its tag; equal keys stack together. */
public final class AEItemKey extends AEKey {
    private final Item item;
    @Nullable private final CompoundTag tag;

    private AEItemKey(Item item, @Nullable CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    /** The key of a stack's item and tag; null for an empty stack. */
    @Nullable
    public static AEItemKey of(ItemStack stack) {
        return stack.m_41619_() ? null : new AEItemKey(stack.m_41720_(), stack.m_41782_() ? stack.m_41783_().m_6426_() : null);
    }

    /** A stack of count of this item, with the tag. */
    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        stack.m_41751_(tag == null ? null : tag.m_6426_());
        return stack;
    }

    @Override public boolean equals(Object o) { return o instanceof AEItemKey k && k.item == item && Objects.equals(k.tag, tag); }
    @Override public int hashCode() { return Objects.hash(item, tag); }
}
