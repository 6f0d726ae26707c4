/*
 * Keeps a single dialogue box anchor point for the world in a saved-data entry, reached through
 * get on the overworld level. setAnchor clamps both coordinates and then calls m_77762_. m_7176_
 * writes the two floats, and load reads them back, using the defaults for any key that is not
 * present.
 */
package com.example.enderchestclone.core;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Level-wide persistence for the dialogue box's screen position, stored as
 *  fractions of screen size (0-1). */
public class DialogueBoxSavedData extends SavedData {

    private static final String DATA_NAME = "enderchestclone_dialogue_box";
    public static final float DEFAULT_ANCHOR_X = 0.5F;
    public static final float DEFAULT_ANCHOR_Y = 0.78F;

    private float anchorX = DEFAULT_ANCHOR_X;
    private float anchorY = DEFAULT_ANCHOR_Y;

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        // Clamps each coordinate to the 0-1 range, so (1.3, -0.2) becomes (1.0, 0.0); a NaN input
        // passes through Math.min and Math.max unchanged as NaN.
        this.anchorX = Math.max(0F, Math.min(1F, anchorX));
        this.anchorY = Math.max(0F, Math.min(1F, anchorY));
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128350_("anchorX", anchorX);
        tag.m_128350_("anchorY", anchorY);
        return tag;
    }

    private static DialogueBoxSavedData load(CompoundTag tag) {
        DialogueBoxSavedData data = new DialogueBoxSavedData();
        // Loaded values are not clamped, so a stored value outside 0-1 stays as is until the next
        // setAnchor call.
        data.anchorX = tag.m_128441_("anchorX") ? tag.m_128457_("anchorX") : DEFAULT_ANCHOR_X;
        data.anchorY = tag.m_128441_("anchorY") ? tag.m_128457_("anchorY") : DEFAULT_ANCHOR_Y;
        return data;
    }

    public static DialogueBoxSavedData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                DialogueBoxSavedData::load,
                DialogueBoxSavedData::new,
                DATA_NAME);
    }
}
