/*
 * Holds five LoadoutPreset instances plus the index of the selected one, saving them as preset_0
 * to preset_4 and an int "selected".
 */
package com.example.enderchestclone.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class LoadoutPresetStorage implements INBTSerializable<CompoundTag> {

    public static final int PRESET_COUNT = 5;

    private final LoadoutPreset[] presets = new LoadoutPreset[PRESET_COUNT];
    /**
     * The index stays within 0..4, because the setter rejects other values and the default 0
     * selects the first preset.
     */
    private int selectedIndex = 0;

    public LoadoutPresetStorage() {
        for (int i = 0; i < presets.length; i++) {
            presets[i] = new LoadoutPreset();
        }
    }

    public LoadoutPreset getPreset(int index) {
        return presets[index];
    }

    public LoadoutPreset getSelected() {
        return presets[selectedIndex];
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Out-of-range input is ignored silently; for example, 7 or -1 leaves the current
        // selection unchanged.
        if (index >= 0 && index < presets.length) {
            this.selectedIndex = index;
        }
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag root = new CompoundTag();
        for (int i = 0; i < presets.length; i++) {
            root.m_128365_("preset_" + i, presets[i].serializeNBT());
        }
        root.m_128405_("selected", selectedIndex);
        return root;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        for (int i = 0; i < presets.length; i++) {
            String key = "preset_" + i;
            if (nbt.m_128441_(key)) {
                presets[i].deserializeNBT(nbt.m_128469_(key));
            }
        }
        if (nbt.m_128441_("selected")) {
            // Going through the setter means a saved index outside 0..4 keeps the current
            // selection instead of making getSelected throw.
            setSelectedIndex(nbt.m_128451_("selected"));
        }
    }
}
