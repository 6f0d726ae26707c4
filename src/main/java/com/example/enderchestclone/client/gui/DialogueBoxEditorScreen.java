/*
 * Lets the user place the dialogue preview by dragging, and stores the position as two anchors
 * that mark the box's center as fractions of f_96543_ and f_96544_. boxLeft and boxTop turn the
 * anchors back into a top-left corner on every call by subtracting half of the size from
 * DialogueBoxRenderer.measure. A left click inside the box starts a drag, m_7979_ recomputes both
 * anchors from the cursor, and releasing the left button ends the drag. Nothing is sent until
 * Save, which sends the anchors as they stand at that moment.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SSetDialogueBoxPositionPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen for dragging the NPC dialogue box to a chosen screen position. The
 * box is rendered from the supplied preview lines and dragged with the mouse;
 * Save sends the new anchor to the server, Cancel discards it. The screen does
 * not pause the game.
 */
public class DialogueBoxEditorScreen extends Screen {

    private final List<String> previewLines;
    /**
     * Only a drag clamps this to 0..1; the constructor stores the passed value as it is.
     */
    private float anchorX;
    private float anchorY;
    private boolean dragging = false;
    /**
     * The cursor's offset from the box's top-left corner at click time, so the box keeps its grip
     * point instead of jumping its corner to the cursor.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    public DialogueBoxEditorScreen(List<String> previewLines, float initialAnchorX, float initialAnchorY) {
        super(Component.m_237113_("Dialogue Box Position"));
        this.previewLines = previewLines;
        this.anchorX = initialAnchorX;
        this.anchorY = initialAnchorY;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int buttonWidth = 90;
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Save"), btn -> {
            ModNetworking.CHANNEL.sendToServer(new C2SSetDialogueBoxPositionPacket(anchorX, anchorY));
            m_7379_();
        }).style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(this.f_96543_ / 2 - buttonWidth - 2, this.f_96544_ - 30, buttonWidth, 20)
                .build());
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Cancel"), btn -> m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(this.f_96543_ / 2 + 2, this.f_96544_ - 30, buttonWidth, 20)
                .build());
    }

    private int boxLeft() {
        int[] size = DialogueBoxRenderer.measure(this.f_96547_, previewLines);
        // Example: anchorX 0.5, f_96543_ 400 and a box 100 wide give 200 - 50 = 150.
        return Math.round(anchorX * f_96543_) - size[0] / 2;
    }

    private int boxTop() {
        int[] size = DialogueBoxRenderer.measure(this.f_96547_, previewLines);
        return Math.round(anchorY * f_96544_) - size[1] / 2;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0x90000000);
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Drag the box to position it, then Save", f_96543_ / 2, 16, 0xFFFFFF);
        int x = boxLeft();
        int y = boxTop();
        DialogueBoxRenderer.draw(guiGraphics, this.f_96547_, previewLines, x, y);
        // Runs last so the Save and Cancel buttons draw over the box.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int[] size = DialogueBoxRenderer.measure(this.f_96547_, previewLines);
            int x = boxLeft();
            int y = boxTop();
            // The test includes the far edges. A click inside the box is consumed before super, so
            // where the box overlaps a button the drag takes the click.
            if (mouseX >= x && mouseX <= x + size[0] && mouseY >= y && mouseY <= y + size[1]) {
                dragging = true;
                dragOffsetX = (int) mouseX - x;
                dragOffsetY = (int) mouseY - y;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            int[] size = DialogueBoxRenderer.measure(this.f_96547_, previewLines);
            int newLeft = (int) mouseX - dragOffsetX;
            int newTop = (int) mouseY - dragOffsetY;
            // The inverse of boxLeft: it turns the left edge back into a center fraction. Example:
            // mouse 230, offset 30, width 100, f_96543_ 400 give (200 + 50) / 400 = 0.625. Only
            // the center is clamped, so half of the box can still go past a screen edge.
            anchorX = Math.max(0f, Math.min(1f, (newLeft + size[0] / 2f) / f_96543_));
            anchorY = Math.max(0f, Math.min(1f, (newTop + size[1] / 2f) / f_96544_));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // A drag lasts until the left button is released; other releases go to super.
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
