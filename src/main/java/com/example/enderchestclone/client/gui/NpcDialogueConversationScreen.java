package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SPickNpcDialogueResponsePacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Conversation screen for an NPC: shows what the NPC said plus a button per
 * response. Picking a response sends the choice to the server; the next node
 * is swapped into this same screen through showNode.
 */
public class NpcDialogueConversationScreen extends Screen {
    private final UUID entityId;
    private int nodeIndex;
    private String npcText;
    private String[] responseTexts;

    public NpcDialogueConversationScreen(UUID entityId, int nodeIndex, String npcText, String[] responseTexts) {
        super(Component.m_237113_("Dialogue"));
        this.entityId = entityId;
        this.nodeIndex = nodeIndex;
        this.npcText = npcText;
        this.responseTexts = responseTexts;
    }

    /**
     * Matches by the NPC's UUID, so a reply for another NPC can be told apart from this
     * conversation.
     */
    public boolean matches(UUID entityId) {
        return this.entityId.equals(entityId);
    }

    /** Swap in the next node's content in place — keeps this same screen
     *  instance instead of closing and reopening one per conversation turn. */
    public void showNode(int nodeIndex, String npcText, String[] responseTexts) {
        this.nodeIndex = nodeIndex;
        this.npcText = npcText;
        this.responseTexts = responseTexts;
        // With no client yet, the screen has not been set up, and the new texts are used when it
        // first is.
        if (f_96541_ != null) {
            // Re-runs setup at the current size so the response buttons are rebuilt from the new
            // texts.
            m_6575_(f_96541_, f_96543_, f_96544_);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel is at most 320 px and keeps a 20 px margin each side on narrow windows. A 300
        // px window gives 260.
        int panelWidth = Math.min(320, f_96543_ - 40);
        int panelLeft = (f_96543_ - panelWidth) / 2;
        int y = f_96544_ / 2 + 20;
        for (int i = 0; i < responseTexts.length; i++) {
            // Null or empty responses get no button, but the indices of the others are kept, so
            // the server receives each response's position in the array.
            if (responseTexts[i] == null || responseTexts[i].isEmpty()) {
                continue;
            }
            final int responseIndex = i;
            m_142416_(ThemedButton.themedBuilder(Component.m_237113_(responseTexts[i]),
                    btn -> onResponsePicked(responseIndex))
                    .bounds(panelLeft, y, panelWidth, 20)
                    .build());
            y += 24;
        }
        // Explicit button to walk away from the conversation.
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Leave"), btn -> m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(panelLeft, y + 6, panelWidth, 20)
                .build());
    }

    private void onResponsePicked(int responseIndex) {
        // Sends the node index held when clicked, which tells the server which node the choice
        // answers.
        ModNetworking.CHANNEL.sendToServer(new C2SPickNpcDialogueResponsePacket(entityId, nodeIndex, responseIndex));
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The dim overlay is drawn first so the NPC text and buttons appear over it.
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0x90000000);

        int panelWidth = Math.min(320, f_96543_ - 40);
        int panelLeft = (f_96543_ - panelWidth) / 2;
        int textY = f_96544_ / 2 - 30;
        // NPC text wraps to the panel width from 30 px above centre, with 2 px between lines.
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(npcText), panelWidth)) {
            guiGraphics.m_280648_(f_96547_, line, panelLeft, textY, 0xFFFFFF);
            textY += f_96547_.f_92710_ + 2;
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
