package com.example.enderchestclone.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Shared model-variant logic for RPG items. The variant lives in the
 * {@code "CustomModelData"} int tag, which resource packs can use to pick a
 * separate model for the same item.
 */
public final class RpgItemVariant {

    public static final int VARIANT_COUNT = 3;

    private static final String KEY_CUSTOM_MODEL_DATA = "CustomModelData";

    private RpgItemVariant() {}

    /**
     * Reads the variant index from the item's CustomModelData tag. A missing tag or key reads as
     * variant 0.
     */
    public static int getVariantIndex(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(KEY_CUSTOM_MODEL_DATA)) {
            return 0;
        }
        // Stored values outside 0..2 read as the nearest valid variant, so 7 reads as 2 and -1
        // reads as 0.
        return Mth.m_14045_(tag.m_128451_(KEY_CUSTOM_MODEL_DATA), 0, VARIANT_COUNT - 1);
    }

    public static void setVariantIndex(ItemStack stack, int index) {
        // Out-of-range input is clamped before it is stored, so asking for 5 stores 2.
        index = Mth.m_14045_(index, 0, VARIANT_COUNT - 1);
        if (index == 0) {
            // Default variant - remove the key rather than storing an explicit 0.
            if (stack.m_41782_()) {
                stack.m_41783_().m_128473_(KEY_CUSTOM_MODEL_DATA);
            }
        } else {
            stack.m_41784_().m_128405_(KEY_CUSTOM_MODEL_DATA, index);
        }
    }
}
