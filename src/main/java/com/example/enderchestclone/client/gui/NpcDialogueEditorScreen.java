/*
 * Builds an editor for one entity's dialogue: six node tabs, a text box for the selected node's
 * line, and three response rows, each with a text box, a target button, an effect button and an
 * input that depends on the effect. Every box and button writes its change straight into the
 * NpcDialogueData node or response it was built from, so the data object holds all unsaved edits.
 * Tab and cycle buttons then call m_6575_ with the client and the current width and height. Save
 * turns the whole data into a tag and sends it with the entity id in one packet, then calls
 * m_7379_; nothing is sent before that.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.core.NpcDialogueData;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SSaveNpcDialoguePacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class NpcDialogueEditorScreen extends Screen {

    /**
     * The panel is centred horizontally, so on a screen 854 wide its left edge is (854 - 420) / 2
     * = 217.
     */
    private static final int PANEL_WIDTH = 420;

    private final UUID entityId;
    private final String entityName;
    private final NpcDialogueData data;
    /**
     * Index into data.nodes, 0 to 5, held in a field so it survives the m_6575_ calls and m_7856_
     * reads it to pick which node to show; 0 is the first tab.
     */
    private int selectedNode = 0;

    private EditBox nodeTextBox;
    /**
     * One slot per response row; responseExtraBoxes is filled only for rows whose effect is
     * OBJECTIVE or COMMAND.
     */
    private final EditBox[] responseTextBoxes = new EditBox[3];
    private final EditBox[] responseExtraBoxes = new EditBox[3];

    public NpcDialogueEditorScreen(UUID entityId, String entityName, NpcDialogueData data) {
        super(Component.m_237113_("Dialogue Editor"));
        this.entityId = entityId;
        this.entityName = entityName;
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int panelLeft = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = 40;

        // six node tabs across the top
        int tabWidth = 70;
        // Six tabs of 70 px span exactly PANEL_WIDTH; the loop expects data.nodes to have at least
        // six entries.
        for (int i = 0; i < 6; i++) {
            // Copied into a final local so the button callback can capture this tab's index.
            final int nodeIndex = i;
            // A node whose text is empty gets a label such as "3 (empty)".
            boolean hasText = !data.nodes[i].isEmpty();
            // The chained assignment sets f_93623_ to false on the tab of the selected node and to
            // true on the other five.
            this.m_142416_(ThemedButton.themedBuilder(
                    Component.m_237113_((i + 1) + (hasText ? "" : " (empty)")),
                    btn -> {
                        this.selectedNode = nodeIndex;
                        this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
                    }
            ).bounds(panelLeft + i * tabWidth, y, tabWidth - 2, 16)
             .build()).f_93623_ = (nodeIndex != this.selectedNode);
        }
        y += 22;

        // The callbacks below capture this node object, so edits land in data even before Save.
        NpcDialogueData.Node node = data.nodes[selectedNode];

        nodeTextBox = new EditBox(this.f_96547_, panelLeft, y, PANEL_WIDTH, 16, Component.m_237113_("NPC line"));
        nodeTextBox.m_94199_(240);
        nodeTextBox.m_94144_(node.text);
        nodeTextBox.m_94151_(text -> node.text = text);
        this.m_142416_(nodeTextBox);
        y += 24;

        // Each call returns the y for the next row, 20 px lower, so the three rows stack without
        // overlap.
        for (int r = 0; r < 3; r++) {
            y = buildResponseRow(panelLeft, y, node.responses[r], r);
        }

        // Save and Close share a row 30 px above the bottom, each 208 px wide; Close starts at
        // panelLeft + 212, which leaves a 4 px gap.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Save"), btn -> this.onSavePressed())
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(panelLeft, this.f_96544_ - 30, PANEL_WIDTH / 2 - 2, 20)
                .build());
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Close"), btn -> this.m_7379_())
                .style(ThemedButton.ButtonStyle.DANGER)
                .bounds(panelLeft + PANEL_WIDTH / 2 + 2, this.f_96544_ - 30, PANEL_WIDTH / 2 - 2, 20)
                .build());
    }

    /**
     * Lays out one response row left to right and returns the y where the next row starts.
     */
    private int buildResponseRow(int panelLeft, int y, NpcDialogueData.Response response, int responseIndex) {
        EditBox textBox = new EditBox(this.f_96547_, panelLeft, y, 160, 16, Component.m_237113_("Response " + (responseIndex + 1)));
        textBox.m_94199_(80);
        textBox.m_94144_(response.text);
        textBox.m_94151_(text -> response.text = text);
        this.responseTextBoxes[responseIndex] = textBox;
        this.m_142416_(textBox);

        // The x offsets run 164, 238 and then 318 relative to panelLeft, which leaves 420 - 318 =
        // 102 px for the effect parameter.
        int x = panelLeft + 160 + 4;
        this.m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_(targetLabel(response.targetNode)),
                btn -> {
                    // The target and effect changes are written into the response first, so the
                    // labels built afterwards show the new value.
                    response.targetNode = nextTarget(response.targetNode);
                    this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
                }
        ).bounds(x, y, 70, 16).build());
        x += 74;

        this.m_142416_(ThemedButton.themedBuilder(
                Component.m_237113_(effectLabel(response.effect)),
                btn -> {
                    response.effect = nextEffect(response.effect);
                    this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
                }
        ).bounds(x, y, 76, 16).build());
        x += 80;

        // effect-specific input — shown inline as another button or a second text box,
        // only when the effect actually needs a parameter
        switch (response.effect) {
            case MOVE -> this.m_142416_(ThemedButton.themedBuilder(
                    Component.m_237113_(response.movePos == null ? "Set Pos Here" : "Pos set (click to clear)"),
                    btn -> {
                        // With no position stored, this takes m_20183_ of f_91074_, or
                        // BlockPos.f_121853_ when f_91074_ is null; with a position stored, the
                        // click clears it to null.
                        response.movePos = response.movePos == null
                                ? (this.f_96541_.f_91074_ != null ? this.f_96541_.f_91074_.m_20183_() : BlockPos.f_121853_)
                                : null;
                        this.m_6575_(this.f_96541_, this.f_96543_, this.f_96544_);
                    }
            ).bounds(x, y, PANEL_WIDTH - (x - panelLeft), 16).build());
            case OBJECTIVE -> {
                EditBox objectiveBox = new EditBox(this.f_96547_, x, y, PANEL_WIDTH - (x - panelLeft), 16, Component.m_237113_("questId:objectiveId"));
                objectiveBox.m_94199_(80);
                // Shows "questId:objectiveId", or an empty box when both parts are empty; an
                // objective with no quest shows as ":objectiveId".
                objectiveBox.m_94144_(response.questId + (response.questId.isEmpty() && response.objectiveId.isEmpty() ? "" : ":" + response.objectiveId));
                objectiveBox.m_94151_(text -> {
                    // The text is split at the first colon only: "q1:step:2" gives questId "q1"
                    // and objectiveId "step:2", and text with no colon becomes the whole questId
                    // and clears objectiveId.
                    int colon = text.indexOf(':');
                    if (colon < 0) {
                        response.questId = text.trim();
                        response.objectiveId = "";
                    } else {
                        response.questId = text.substring(0, colon).trim();
                        response.objectiveId = text.substring(colon + 1).trim();
                    }
                });
                this.responseExtraBoxes[responseIndex] = objectiveBox;
                this.m_142416_(objectiveBox);
            }
            case COMMAND -> {
                EditBox commandBox = new EditBox(this.f_96547_, x, y, PANEL_WIDTH - (x - panelLeft), 16, Component.m_237113_("/command"));
                commandBox.m_94199_(120);
                commandBox.m_94144_(response.command);
                commandBox.m_94151_(text -> response.command = text);
                this.responseExtraBoxes[responseIndex] = commandBox;
                this.m_142416_(commandBox);
            }
            default -> {
                // NONE and HOSTILE have no parameter
            }
        }

        return y + 20;
    }

    /**
     * Targets are stored 0-based and shown 1-based, with -1 meaning End: 2 shows as "-> 3".
     */
    private static String targetLabel(int targetNode) {
        return targetNode == -1 ? "-> End" : "-> " + (targetNode + 1);
    }

    private static int nextTarget(int targetNode) {
        // cycle End, 1, 2, 3, 4, 5, 6
        int next = targetNode + 1;
        // Steps -1 to 0 and on up to 5, then 5 + 1 = 6 wraps back to -1, giving End, 1 to 6.
        return next >= 6 ? -1 : next;
    }

    /**
     * The switch expression covers all five constants; a new Effect constant would fail to compile
     * here until it gets a label.
     */
    private static String effectLabel(NpcDialogueData.Effect effect) {
        return switch (effect) {
            case NONE -> "No Effect";
            case MOVE -> "Move";
            case OBJECTIVE -> "Objective";
            case COMMAND -> "Command";
            case HOSTILE -> "Hostile";
        };
    }

    private static NpcDialogueData.Effect nextEffect(NpcDialogueData.Effect effect) {
        NpcDialogueData.Effect[] values = NpcDialogueData.Effect.values();
        // Steps through the constants in ordinal order and wraps from the last back to the first.
        return values[(effect.ordinal() + 1) % values.length];
    }

    private void onSavePressed() {
        // Sends the full data from toTag, including nodes that were not touched, then closes the
        // editor.
        ModNetworking.CHANNEL.sendToServer(new C2SSaveNpcDialoguePacket(entityId, data.toTag()));
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Fills the whole screen with translucent black before drawing the title; super draws the
        // widgets on top of it.
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x90000000);
        int panelLeft = (this.f_96543_ - PANEL_WIDTH) / 2;
        GuiText.drawString(guiGraphics, this.f_96547_, "Dialogue Editor - " + entityName, panelLeft, 24, 0xFFFFFF);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
