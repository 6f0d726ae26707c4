/*
 * Edits one NPC's role, its dialogue lines for each quest state, and the quest ids it offers. The
 * screen never changes that data itself: each button only sends a packet naming targetId, and the
 * shown lists change only when updateData swaps in new ones and lays the widgets out again.
 * m_7856_ places rows from top to bottom. m_88315_ then walks the same row heights again to draw
 * the line text and quest ids beside their X buttons, so the two methods must stay in step. Tab
 * choice is the only state kept on the client.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SDialogueMakerAddLinePacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerAddOfferQuestPacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerRemoveLinePacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerRemoveOfferQuestPacket;
import com.example.enderchestclone.network.packets.C2SDialogueMakerSetRolePacket;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Dialogue maker for an NPC. Manages dialogue lines per quest state
 * (NOT_STARTED / IN_PROGRESS / COMPLETED) and the quests the NPC can offer.
 * Every change is sent to the server; fresh data arrives through
 * {@link #updateData}.
 */
public class DialogueMakerScreen extends Screen {

    private static final int PANEL_WIDTH = 280;
    /**
     * This is the cycle order for the role button. A role that is not in this list counts as index
     * 0, so the next click sends "target".
     */
    private static final String[] ROLES = {"giver", "target", "escort", "guard", "vendor"};

    private final UUID targetId;
    private String role;
    private Map<String, List<String>> linesByState;
    private List<String> offerQuestIds;
    /**
     * The value survives rebuilds, so updateData and tab clicks keep the chosen tab. Only the
     * three state strings used for the tabs are ever assigned.
     */
    private String selectedState = "IN_PROGRESS";

    private EditBox newLineBox;
    private EditBox newQuestIdBox;

    public DialogueMakerScreen(UUID targetId, String role, Map<String, List<String>> linesByState, List<String> offerQuestIds) {
        super(Component.m_237113_("Dialogue Maker"));
        this.targetId = targetId;
        this.role = role;
        this.linesByState = linesByState;
        this.offerQuestIds = offerQuestIds;
    }

    public UUID getTargetId() {
        return targetId;
    }

    /**
     * Swaps in fresh data and rebuilds the widgets if the screen is open.
     */
    public void updateData(String role, Map<String, List<String>> linesByState, List<String> offerQuestIds) {
        this.role = role;
        this.linesByState = linesByState;
        this.offerQuestIds = offerQuestIds;
        // While f_96541_ is null the rebuild is skipped, but the new fields are kept for the next
        // m_7856_ call.
        if (this.f_96541_ != null) {
            this.m_7856_();
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // This runs before any widget is added, because this method is entered again on every tab
        // click and every updateData, and each pass adds the full widget set.
        this.m_169413_();
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = 34;

        // --- Role cycle button -------------------------------------------
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Role: " + role), btn -> {
            // The role is not changed here; only the packet carries it, and the label updates once
            // updateData brings fresh data. Example: "guard" is index 3, so the next role is
            // "vendor", and from "vendor", (4 + 1) % 5 wraps back to "giver".
            String next = ROLES[(indexOf(role) + 1) % ROLES.length];
            ModNetworking.CHANNEL.sendToServer(new C2SDialogueMakerSetRolePacket(targetId, next));
        }).bounds(x, y, PANEL_WIDTH, 16).build());
        y += 20;

        // --- State tabs ---------------------------------------------------
        int tabWidth = PANEL_WIDTH / 3 - 2;
        String[] states = {"NOT_STARTED", "IN_PROGRESS", "COMPLETED"};
        for (int i = 0; i < states.length; i++) {
            String state = states[i];
            m_142416_(ThemedButton.themedBuilder(Component.m_237113_(shortState(state)), btn -> {
                // Switching tabs is local and sends no packet.
                selectedState = state;
                m_7856_(); // rebuild so the selected tab is highlighted + lines refresh
            }).style(state.equals(selectedState) ? ThemedButton.ButtonStyle.PRIMARY : ThemedButton.ButtonStyle.DEFAULT)
              .bounds(x + i * (tabWidth + 2), y, tabWidth, 14).build());
        }
        y += 20;

        // --- Dialogue lines for the selected state ------------------------
        List<String> lines = linesByState.getOrDefault(selectedState, List.of());
        for (int i = 0; i < lines.size(); i++) {
            // Each remove button's lambda captures its own row index. selectedState is read at
            // click time, and it matches the state the row was built for because every tab change
            // rebuilds the rows.
            int lineIndex = i;
            m_142416_(ThemedButton.themedBuilder(Component.m_237113_("X"), btn ->
                            ModNetworking.CHANNEL.sendToServer(new C2SDialogueMakerRemoveLinePacket(targetId, selectedState, lineIndex)))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(x, y, 16, 14).build());
            // The row step of 16 and the empty-state gap of 16 below are repeated in m_88315_;
            // change both together.
            y += 16;
        }
        if (lines.isEmpty()) {
            // row-sized gap for the empty-state message.
            y += 16;
        }

        // add-line row: [X-space] [text box] [Add button]
        newLineBox = new EditBox(f_96547_, x + 20, y, PANEL_WIDTH - 100, 14, Component.m_237113_("New line"));
        newLineBox.m_94199_(256);
        m_142416_(newLineBox);
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Add Line"), btn -> {
            String line = newLineBox.m_94155_();
            // Blank or whitespace-only text is ignored. The box is cleared only after a send, and
            // the new row appears only once updateData brings the new list.
            if (!line.isBlank()) {
                ModNetworking.CHANNEL.sendToServer(new C2SDialogueMakerAddLinePacket(targetId, selectedState, line));
                newLineBox.m_94144_("");
            }
        }).style(ThemedButton.ButtonStyle.PRIMARY)
          .bounds(x + PANEL_WIDTH - 76, y, 76, 14).build());
        // This 24-pixel gap before the quest rows is matched by the y += 24 in m_88315_.
        y += 24;

        // --- Offered quests ----------------------------------------------
        for (String questId : offerQuestIds) {
            // Each remove button captures its quest id rather than an index, so the packet names
            // the quest directly.
            m_142416_(ThemedButton.themedBuilder(Component.m_237113_("X"), btn ->
                            ModNetworking.CHANNEL.sendToServer(new C2SDialogueMakerRemoveOfferQuestPacket(targetId, questId)))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(x, y, 16, 14).build());
            y += 16;
        }
        // This leaves the same 16-pixel row where m_88315_ draws its empty-list message.
        if (offerQuestIds.isEmpty()) {
            y += 16;
        }
        newQuestIdBox = new EditBox(f_96547_, x + 20, y, PANEL_WIDTH - 100, 14, Component.m_237113_("Quest ID"));
        newQuestIdBox.m_94199_(64);
        m_142416_(newQuestIdBox);
        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Add Quest"), btn -> {
            String questId = newQuestIdBox.m_94155_();
            if (!questId.isBlank()) {
                ModNetworking.CHANNEL.sendToServer(new C2SDialogueMakerAddOfferQuestPacket(targetId, questId));
                newQuestIdBox.m_94144_("");
            }
        }).style(ThemedButton.ButtonStyle.PRIMARY)
          .bounds(x + PANEL_WIDTH - 76, y, 76, 14).build());
        y += 24;

        m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Close"), btn -> m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(x, y, PANEL_WIDTH, 16).build());
    }

    /**
     * Any unknown or null role falls back to index 0, "giver".
     */
    private static int indexOf(String role) {
        for (int i = 0; i < ROLES.length; i++) {
            if (ROLES[i].equals(role)) return i;
        }
        return 0;
    }

    /**
     * Any state other than the two checked, including "IN_PROGRESS", gets the "In Progress" label.
     */
    private static String shortState(String state) {
        if ("NOT_STARTED".equals(state)) return "Not Started";
        if ("COMPLETED".equals(state)) return "Completed";
        return "In Progress";
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(0, 0, f_96543_, f_96544_, 0x90000000);
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Dialogue Maker", this.f_96543_ / 2, 16, 0xFFD480);

        // re-walk the row layout from m_7856_ to label lines + quests.
        int y = 34 + 20 + 20; // below the role button and state tabs
        List<String> lines = linesByState.getOrDefault(selectedState, List.of());
        for (String line : lines) {
            // Drawn at y + 3 so the text sits inside the 14-pixel row, to the right of the
            // 16-pixel X button.
            guiGraphics.m_280056_(this.f_96547_, line, x + 20, y + 3, 0xFFFFFF, false);
            y += 16;
        }
        if (lines.isEmpty()) {
            // Drawn at x, inside the 16-pixel gap added in m_7856_.
            guiGraphics.m_280056_(this.f_96547_, "No dialogue lines for this state yet.", x, y + 3, 0xA0A0A0, false);
            y += 16;
        }
        // Skips the add-line row, matching the y += 24 after it in m_7856_.
        y += 24;
        for (String questId : offerQuestIds) {
            guiGraphics.m_280056_(this.f_96547_, questId, x + 20, y + 3, 0xFFFFFF, false);
            y += 16;
        }
        if (offerQuestIds.isEmpty()) {
            guiGraphics.m_280056_(this.f_96547_, "No offerable quests attached yet.", x, y + 3, 0xA0A0A0, false);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
