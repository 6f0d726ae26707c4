/*
 * Shows and edits the client's copy of a map of icon buttons kept in ClientGlobalMapState, in one
 * of two views chosen by whether selectedButtonId names an entry that still exists. rebuild drops
 * every widget and re-creates either the canvas toolbar or the detail editor, and the render and
 * mouse code make the same choice from the same field, so the two must stay in step. Map-wide
 * actions, and per-icon actions keyed by list position, go through click as menu button ids. Name,
 * description, command and position changes are sent as packets keyed by entry id. Pan, zoom, drag
 * and scroll state live only in this screen, while the entry list is re-read from
 * ClientGlobalMapState on each rebuild, render and mouse press.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientGlobalMapState;
import com.example.enderchestclone.menu.AdvancedMapEditorMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAddGlobalMapCommandPacket;
import com.example.enderchestclone.network.packets.C2SRemoveGlobalMapCommandPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalMapDescriptionPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalMapNamePacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalMapPositionPacket;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Client screen for {@link AdvancedMapEditorMenu}.
 *
 * <p>Two views, switched in-place with {@link #rebuild()}: a pannable,
 * zoomable canvas of all icon buttons with a toolbar on the left, and a
 * detail editor for the selected icon. Actions on the map itself are sent as
 * menu button clicks; name, description, command and position edits go out
 * as packets.
 */
public class AdvancedMapEditorScreen extends AbstractContainerScreen<AdvancedMapEditorMenu> {

    /**
     * Panel size in pixels; the constructor stores both values, guiLeft and guiTop center on them,
     * and the canvas and detail layouts are measured from them.
     */
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 260;

    /**
     * The toolbar column plus the gap (and 2 more pixels) fixes where the canvas starts: 74 + 4 +
     * 2 = 80 pixels right of guiLeft, leaving 240 - 80 = 160 pixels of width.
     */
    private static final int SIDEBAR_WIDTH = 74;
    private static final int SIDEBAR_GAP = 4;

    /**
     * Holds an entry id, not a list position; null means the canvas view. A non-null id whose
     * entry has gone is reset to null by rebuild.
     */
    @Nullable private Integer selectedButtonId = null;

    /**
     * Set when one of the Add buttons is clicked so the next
     * {@link #rebuild()} selects the newest entry (highest id) and opens its
     * detail view.
     */
    private boolean pendingSelectNewest = false;

    /**
     * Two-press arm for Reset Map: the first press arms it, the second press
     * clears the map.
     */
    private boolean resetMapArmed = false;

    /**
     * Re-created by every detail rebuild and nulled at the start of rebuild, so the Save and Add
     * handlers read these fields at click time and guard against null.
     */
    @Nullable private EditBox nameBox;
    @Nullable private EditBox descriptionBox;
    @Nullable private EditBox newCommandBox;
    /**
     * Index of the first command row shown. It is shared across entries and clamped to the current
     * entry's list in buildDetailView.
     */
    private int commandScroll = 0;

    /** Rows of the command list shown at once in the detail view. */
    private static final int COMMAND_VISIBLE_ROWS = 4;
    /**
     * Vertical step between command rows; both the X buttons and the drawn command text use it, so
     * they line up.
     */
    private static final int COMMAND_ROW_HEIGHT = 14;

    // Pan / zoom state of the canvas view.
    private float panX = 0f;
    private float panY = 0f;
    private float zoom = 1f;

    /**
     * Entry id of the icon under a left-button drag, or null. While it is set, render draws that
     * icon at dragCurrentWorldX/Y instead of its stored position.
     */
    @Nullable private Integer draggingIconId = null;
    /**
     * Set by a left press on empty canvas and cleared on release; it is never true together with
     * draggingIconId.
     */
    private boolean isPanning = false;
    /**
     * Becomes true once the cursor strays more than 2 pixels on either axis from the press point,
     * and stays true until release. It decides between a move and an open-detail click.
     */
    private boolean dragMoved = false;
    /**
     * Screen position of the press, used as the origin of both icon drags and pans.
     */
    private double dragStartMouseX, dragStartMouseY;
    /**
     * Pan value at the press. Pans are computed from this plus the total mouse offset, not by
     * adding small steps.
     */
    private float dragStartPanX, dragStartPanY;
    /**
     * World position of the icon at the press; the drag offset is added to it.
     */
    private int dragStartIconWorldX, dragStartIconWorldY;
    /**
     * Live world position of the dragged icon, sent in a position packet on release if the drag
     * moved.
     */
    private int dragCurrentWorldX, dragCurrentWorldY;

    /**
     * Side of the square preview box in the detail view; renderDetail scales the icon so its
     * longer side fills it.
     */
    private static final int PREVIEW_SIZE = 32;

    // Detail-view fixed offsets.
    private static final int CONTROL_ROW_Y_OFFSET = 18;
    /** Row of the button that enters or creates this icon's sub-map. */
    private static final int SUBMAP_ROW_Y_OFFSET = 34;
    /**
     * Detail rows run down the panel in this order: controls 18, sub-map 34, preview 54 to 86,
     * then name label 90.
     */
    private static final int PREVIEW_Y_OFFSET = 54;
    private static final int NAME_LABEL_Y_OFFSET = 90;

    /**
     * Each text box sits 10 pixels under its label, and its Save or Add button shares the same
     * row.
     */
    private static final int NAME_BOX_Y_OFFSET = 100;
    private static final int DESC_LABEL_Y_OFFSET = 118;
    private static final int DESC_BOX_Y_OFFSET = 128;
    private static final int COMMANDS_HEADER_Y_OFFSET = 146;
    private static final int COMMAND_LIST_Y_OFFSET = 158;
    private static final int NEW_COMMAND_LABEL_Y_OFFSET = 220;

    private static final int NEW_COMMAND_BOX_Y_OFFSET = 230;

    /**
     * Builds no widgets itself; they are made by rebuild when m_7856_ runs.
     */
    public AdvancedMapEditorScreen(AdvancedMapEditorMenu menu, Inventory playerInventory,
                                   Component title) {
        super(menu, playerInventory, title);
        // Overwrites f_97726_ and f_97727_ with the panel size; guiLeft, guiTop and m_7286_ all
        // read these fields.
        this.f_97726_ = PANEL_WIDTH;
        this.f_97727_ = PANEL_HEIGHT;
    }

    @Override
    protected void m_7856_() {
        // super runs before rebuild, and rebuild then discards every widget before adding the
        // view's own.
        super.m_7856_();
        rebuild();
    }

    /**
     * Clears all widgets, resolves the selection, then builds exactly one of the two views. It
     * runs on every view switch, Reset Map arming, scroll change and external refresh, so anything
     * typed but not saved into a text box is lost.
     */
    private void rebuild() {
        // Called before the new widgets are added so the previous view's buttons never stay on
        // screen next to the new ones.
        this.m_169413_();
        this.nameBox = null;
        this.descriptionBox = null;
        this.newCommandBox = null;

        // Select the freshly added entry before resolving the selection below.
        if (pendingSelectNewest) {
            // Cleared first so the newest entry is chosen only once per Add press, even if the
            // list is still empty.
            pendingSelectNewest = false;
            List<ClientGlobalMapState.Entry> entries = ClientGlobalMapState.getEntries();
            // Picks the highest id, for example ids 3, 7 and 5 give 7. On an empty list the
            // selection is left as it was.
            entries.stream()
                    .max(Comparator.comparingInt(ClientGlobalMapState.Entry::id))
                    .ifPresent(newest -> selectedButtonId = newest.id());
        }

        // Matches on entry id, so the selection survives reordering such as send-to-back.
        Optional<ClientGlobalMapState.Entry> selectedEntry =
                selectedButtonId == null
                        ? Optional.empty()
                        : ClientGlobalMapState.getEntries().stream()
                                .filter(e -> e.id() == selectedButtonId)
                                .findFirst();

        // An id that no longer matches any entry falls through to the canvas view, which also
        // covers a just-removed icon.
        if (selectedEntry.isPresent()) {
            buildDetailView(selectedEntry.get());
        } else {
            // Defensive: selection pointed at something that no longer exists.
            selectedButtonId = null;
            buildCanvasView();
        }
    }

    /** Canvas view - builds the toolbar column on the left of the panel. */
    private void buildCanvasView() {
        // Toolbar buttons sit at x + 2, starting 2 pixels below the panel top, each below the last
        // with 4 pixels between.
        int x = guiLeft();
        int y = guiTop();

        // The add and refresh buttons only send menu clicks; the view changes when a later rebuild
        // runs.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+ MC Icon"), b -> {
            // Set before the click so that the rebuild that follows the new state selects the
            // added entry.
            pendingSelectNewest = true;
            click(AdvancedMapEditorMenu.buttonIdForAdd());
        }).style(ThemedButton.ButtonStyle.PRIMARY)
                .tooltip(Component.m_237113_("Add a new icon using a vanilla Minecraft item"))
                .bounds(x + 2, y + 2, SIDEBAR_WIDTH, 28)
                .build());

        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("+ PNG Icon"), b -> {
            // Same pendingSelectNewest handling as the vanilla Add path above.
            pendingSelectNewest = true;
            click(AdvancedMapEditorMenu.buttonIdForAddCustom());
        }).style(ThemedButton.ButtonStyle.PRIMARY)
                .tooltip(Component.m_237113_("Add a new icon using an imported custom PNG"))
                .bounds(x + 2, y + 34, SIDEBAR_WIDTH, 28)
                .build());

        // Sends a menu click only; nothing here touches the local entry list.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Refresh"), b ->
                click(AdvancedMapEditorMenu.buttonIdForRefresh()))
                .tooltip(Component.m_237113_("Re-fetch the button list from the server"))
                .bounds(x + 2, y + 66, SIDEBAR_WIDTH, 14)
                .build());

        // Pure client-side camera reset.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Reset View"), button -> {
                    panX = 0f;
                    panY = 0f;
                    zoom = 1f;
                })
                .tooltip(Component.m_237113_("Recenter the camera and reset zoom - does not change any icons"))
                .bounds(x + 2, y + 84, SIDEBAR_WIDTH, 14)
                .build());

        // Two-press confirm - the button itself flips its label to "Confirm?".
        this.m_142416_(ThemedButton.themedBuilder(
                        Component.m_237113_(resetMapArmed ? "Confirm?" : "Reset Map"), b -> {
                    // The confirming press disarms first and sends the clear-all click; no local
                    // rebuild follows, so the label stays "Reset Map" until the next rebuild.
                    if (resetMapArmed) {
                        resetMapArmed = false;
                        click(AdvancedMapEditorMenu.buttonIdForClearAll());
                    } else {
                        // The first press only arms and rebuilds so that the button is re-created
                        // with the "Confirm?" label and its warning tooltip.
                        resetMapArmed = true;
                        rebuild();
                    }
                })
                .style(ThemedButton.ButtonStyle.DANGER)
                .tooltip(Component.m_237113_(resetMapArmed
                        ? "Click again to permanently delete every icon on the map"
                        : "Delete every icon on the map - press twice to confirm"))
                .bounds(x + 2, y + 102, SIDEBAR_WIDTH, 14)
                .build());

        // The label shows the grid flag as of the last rebuild; toggling sends a menu click and
        // does not flip the flag locally.
        this.m_142416_(ThemedButton.themedBuilder(
                        Component.m_237113_("Grid: " + (ClientGlobalMapState.isShowGrid() ? "ON" : "OFF")),
                        b -> click(AdvancedMapEditorMenu.buttonIdForToggleGrid()))
                .tooltip(Component.m_237113_("Show/hide the background grid on this map"))
                .bounds(x + 2, y + 120, SIDEBAR_WIDTH, 14)
                .build());

        // Colour cycling is left to the menu; the canvas reads the result from
        // ClientGlobalMapState.getBackgroundColor when it draws.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Color"), b ->
                click(AdvancedMapEditorMenu.buttonIdForCycleColor()))
                .tooltip(Component.m_237113_("Cycle the map's background color"))
                .bounds(x + 2, y + 138, SIDEBAR_WIDTH, 14)
                .build());

        // Navigate back up to the parent map - only shown when there is one.
        if (ClientGlobalMapState.canGoBack()) {
            this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("< Back"), b ->
                    click(AdvancedMapEditorMenu.buttonIdForBack()))
                    .tooltip(Component.m_237113_("Return to the parent map"))
                    .bounds(x + 2, y + 156, SIDEBAR_WIDTH, 14)
                    .build());
        }
    }

    /**
     * Canvas bounds used by both the hit tests and render: with guiLeft 200 the canvas spans x 280
     * to 440 and the full 260-pixel panel height.
     */
    private int canvasX() { return guiLeft() + SIDEBAR_WIDTH + SIDEBAR_GAP + 2; }
    private int canvasY() { return guiTop(); }
    private int canvasWidth() { return PANEL_WIDTH - SIDEBAR_WIDTH - SIDEBAR_GAP - 2; }
    private int canvasHeight() { return PANEL_HEIGHT; }

    /**
     * The widgets here capture the entry passed in, so their packets and indexOf lookups use the
     * id from when the view was built.
     */
    private void buildDetailView(ClientGlobalMapState.Entry entry) {
        // Leaving the canvas view disarms any pending Reset Map confirm.
        resetMapArmed = false;

        int x = guiLeft();
        int y = guiTop();

        // Clears the selection and rebuilds at once, so this is the one detail button that returns
        // to the canvas straight away.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> {
            selectedButtonId = null;
            rebuild();
        }).bounds(x, y - 2, 50, 14).build());

        // The menu addresses icons by list position, so the id is turned into a position at click
        // time through indexOf.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Cycle Icon"), b ->
                click(AdvancedMapEditorMenu.buttonIdForCycleIcon(indexOf(entry.id()))))
                .bounds(x + 2, y + CONTROL_ROW_Y_OFFSET, 96, 14)
                .build());

        // Sends the removal by position, then clears the selection so the next rebuild shows the
        // canvas.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Remove"), b -> {
            click(AdvancedMapEditorMenu.buttonIdForRemove(indexOf(entry.id())));
            // No rebuild here; until one runs, the detail widgets stay while render already draws
            // the canvas, because render checks the same null field.
            selectedButtonId = null;
        }).style(ThemedButton.ButtonStyle.DANGER)
                .bounds(x + PANEL_WIDTH - 78, y + CONTROL_ROW_Y_OFFSET, 76, 14)
                .build());

        // Enter this icon's nested sub-map; the label reads "+ Sub-Map" while
        // none exists yet, and the first click creates one.
        this.m_142416_(ThemedButton.themedBuilder(
                        Component.m_237113_(entry.nestedMapId().isEmpty()
                                ? "+ Sub-Map" : "Enter Sub-Map"), b -> {
                    // Same position-based click as Remove; the selection is dropped because the
                    // sub-map has a different entry list.
                    click(AdvancedMapEditorMenu.buttonIdForEnterNested(indexOf(entry.id())));
                    selectedButtonId = null;
                })
                .tooltip(Component.m_237113_(
                        "Drill into a nested map for this icon (fake \"zoom into a planet\") - creates one the first time"))
                .bounds(x + 2, y + SUBMAP_ROW_Y_OFFSET, PANEL_WIDTH - 4, 14)
                .build());

        // Text boxes are 60 pixels narrower than the panel to leave room for the 54-pixel Save or
        // Add button on their right.
        nameBox = new EditBox(this.f_96547_, x + 2, y + NAME_BOX_Y_OFFSET, PANEL_WIDTH - 60, 14, Component.m_237113_("Name"));
        nameBox.m_94199_(48);
        nameBox.m_94144_(entry.name());
        this.m_142416_(nameBox);
        // Sends whatever the box holds when pressed, keyed by entry id, or an empty string if the
        // box has been nulled.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Save"), b ->
                ModNetworking.CHANNEL.sendToServer(new C2SSetGlobalMapNamePacket(entry.id(),
                        nameBox == null ? "" : nameBox.m_94155_())))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + PANEL_WIDTH - 56, y + NAME_BOX_Y_OFFSET, 54, 14)
                .build());

        descriptionBox = new EditBox(this.f_96547_, x + 2, y + DESC_BOX_Y_OFFSET, PANEL_WIDTH - 60, 14, Component.m_237113_("Description"));
        descriptionBox.m_94199_(256);
        descriptionBox.m_94144_(entry.description());
        this.m_142416_(descriptionBox);
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Save"), b ->
                ModNetworking.CHANNEL.sendToServer(new C2SSetGlobalMapDescriptionPacket(entry.id(),
                        descriptionBox == null ? "" : descriptionBox.m_94155_())))
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + PANEL_WIDTH - 56, y + DESC_BOX_Y_OFFSET, 54, 14)
                .build());

        // Scroll is clamped before use: 6 commands give maxScroll 2, so a scroll of 5 left from a
        // longer list becomes 2.
        List<String> commands = entry.commands();
        int maxScroll = Math.max(0, commands.size() - COMMAND_VISIBLE_ROWS);
        commandScroll = Math.min(commandScroll, maxScroll);
        int listTop = y + COMMAND_LIST_Y_OFFSET;
        // With 3 commands and scroll 0 this is 3 rows; with 10 commands and scroll 2 it is 4 rows.
        int rowsShown = Math.min(COMMAND_VISIBLE_ROWS, commands.size() - commandScroll);
        for (int i = 0; i < rowsShown; i++) {
            // Absolute index into the command list, captured for the lambda: scroll 2, row 1
            // removes command 3.
            int commandIndex = commandScroll + i;
            int rowY = listTop + i * COMMAND_ROW_HEIGHT;
            // Remove-only per row; editing is done by deleting and re-adding.
            this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("X"), b ->
                            ModNetworking.CHANNEL.sendToServer(new C2SRemoveGlobalMapCommandPacket(entry.id(), commandIndex)))
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .bounds(x + PANEL_WIDTH - 20, rowY, 18, 12)
                    .build());
        }

        // The Component text here is an example command; the box starts with no value set.
        newCommandBox = new EditBox(this.f_96547_, x + 2, y + NEW_COMMAND_BOX_Y_OFFSET, PANEL_WIDTH - 60, 14, Component.m_237113_("/warp spawn"));
        newCommandBox.m_94199_(256);
        this.m_142416_(newCommandBox);
        // Only non-blank text is sent; on a send, m_94144_ is given an empty string.
        this.m_142416_(ThemedButton.themedBuilder(Component.m_237113_("Add"), b -> {
            String command = newCommandBox == null ? "" : newCommandBox.m_94155_();
            if (!command.isBlank()) {
                ModNetworking.CHANNEL.sendToServer(new C2SAddGlobalMapCommandPacket(entry.id(), command));
                newCommandBox.m_94144_("");
            }
        }).style(ThemedButton.ButtonStyle.PRIMARY)
                .bounds(x + PANEL_WIDTH - 56, y + NEW_COMMAND_BOX_Y_OFFSET, 54, 14)
                .build());
    }

    /**
     * Linear search from entry id to list position; returns -1 when no entry has that id.
     */
    private int indexOf(int buttonId) {
        List<ClientGlobalMapState.Entry> entries = ClientGlobalMapState.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id() == buttonId) {
                return i;
            }
        }
        return -1;
    }

    /** Rebuilds the editor if it is the open screen, e.g. after fresh state arrives. */
    public static void refreshIfOpen() {
        // Does nothing unless the f_91080_ of the instance from Minecraft.m_91087_ is this screen
        // type.
        if (Minecraft.m_91087_().f_91080_ instanceof AdvancedMapEditorScreen s) {
            s.rebuild();
        }
    }

    /**
     * Sends a menu button id through f_96541_; when f_96541_ is null the click is dropped
     * silently.
     */
    private void click(int buttonId) {
        if (this.f_96541_ != null) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, buttonId);
        }
    }

    /**
     * Left presses on the canvas start an icon drag or a pan, right presses on an icon send it to
     * the back, and everything else goes to super.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A child widget under the cursor (toolbar buttons, text fields, etc)
        // wins over the canvas underneath.
        for (GuiEventListener child : this.m_6702_()) {
            // Widgets are checked first, so a press over any widget is handled by super and never
            // starts a drag or pan.
            if (child.m_5953_(mouseX, mouseY)) {
                return super.m_6375_(mouseX, mouseY, button);
            }
        }

        // Parsed as (neither left nor right) or detail view, so in the detail view every press
        // goes to super.
        if (button != 0 && button != 1 || selectedButtonId != null) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Bounds are inclusive on all four edges, and a press outside them is reported unhandled
        // rather than passed to super.
        int cx = canvasX(), cy = canvasY(), cw = canvasWidth(), ch = canvasHeight();
        if (mouseX < cx || mouseX > cx + cw || mouseY < cy || mouseY > cy + ch) {
            return false;
        }

        // Topmost first.
        List<ClientGlobalMapState.Entry> entries = ClientGlobalMapState.getEntries();
        // Walks from the end because render draws the list in order, so later entries are on top
        // and must win overlapping hits.
        for (int i = entries.size() - 1; i >= 0; i--) {
            ClientGlobalMapState.Entry entry = entries.get(i);
            int sx = GlobalMapCanvas.screenX(cx, cw, panX, zoom, entry.x());
            int sy = GlobalMapCanvas.screenY(cy, ch, panY, zoom, entry.y());
            // Hit box is the icon's half size scaled by zoom and rounded: half width 8 at zoom 1.5
            // gives 12, a 24-pixel-wide box around sx.
            int hw = Math.round(GlobalMapCanvas.iconHalfWidth(entry.iconSource(), entry.iconIndex()) * zoom);
            int hh = Math.round(GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * zoom);

            // Only the first (topmost) hit is handled; icons underneath get nothing.
            if (mouseX >= sx - hw && mouseX <= sx + hw && mouseY >= sy - hh && mouseY <= sy + hh) {
                // Right-click sends the icon to the back of the draw order.
                if (button == 1) {
                    click(AdvancedMapEditorMenu.buttonIdForSendToBack(i));
                    return true;
                }
                // Records where the drag starts; nothing is sent until release, and a release
                // without movement opens the detail view.
                draggingIconId = entry.id();
                dragStartIconWorldX = entry.x();
                dragStartIconWorldY = entry.y();
                dragCurrentWorldX = entry.x();
                dragCurrentWorldY = entry.y();
                dragStartMouseX = mouseX;
                dragStartMouseY = mouseY;
                dragMoved = false;
                return true;
            }
        }

        // Right-click on empty canvas is consumed without effect.
        if (button == 1) {
            // Consumed so that a right press on empty canvas neither pans nor reaches super.
            return true;
        }

        // Pans keep the starting pan and mouse point, so each drag event recomputes the pan from
        // the full offset.
        isPanning = true;
        dragStartMouseX = mouseX;
        dragStartMouseY = mouseY;
        dragStartPanX = panX;
        dragStartPanY = panY;
        dragMoved = false;
        return true;
    }

    /**
     * Only left-button drags that the press handler started are handled here; others go to super.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && (draggingIconId != null || isPanning)) {
            // The 2-pixel tolerance lets a slightly shaky press still count as a click.
            if (Math.abs(mouseX - dragStartMouseX) > 2 || Math.abs(mouseY - dragStartMouseY) > 2) {
                dragMoved = true;
            }
            if (draggingIconId != null) {
                // Screen offset is divided by zoom before rounding: 15 pixels right at zoom 2
                // gives 7.5, rounded to 8 world units.
                double dxWorld = (mouseX - dragStartMouseX) / zoom;
                double dyWorld = (mouseY - dragStartMouseY) / zoom;
                dragCurrentWorldX = dragStartIconWorldX + (int) Math.round(dxWorld);
                dragCurrentWorldY = dragStartIconWorldY + (int) Math.round(dyWorld);
                return true;
            }
            // Pan moves against the mouse in world units: dragging 20 pixels right at zoom 2
            // lowers panX by 10 from its starting value.
            panX = dragStartPanX - (float) ((mouseX - dragStartMouseX) / zoom);
            panY = dragStartPanY - (float) ((mouseY - dragStartMouseY) / zoom);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends an icon drag or a pan. The drag id is cleared before acting so that rebuild and render
     * see no drag in progress.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The id is copied out before clearing the field, because the packet or selection still
        // needs it.
        if (button == 0 && draggingIconId != null) {
            int id = draggingIconId;
            draggingIconId = null;
            // A moved drag sends only the final position; the icon is drawn at its stored spot
            // again until the new state arrives.
            if (dragMoved) {
                ModNetworking.CHANNEL.sendToServer(new C2SSetGlobalMapPositionPacket(id, dragCurrentWorldX, dragCurrentWorldY));
            } else {
                // A click without meaningful movement opens the icon's
                // detail editor directly.
                selectedButtonId = id;
                rebuild();
            }
            // Cleared on both paths so the next press starts from a clean flag.
            dragMoved = false;
            return true;
        }
        // A pan needs no message to the server; releasing just ends it.
        if (button == 0 && isPanning) {
            isPanning = false;
            dragMoved = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * The wheel scrolls commands in the detail view and zooms the canvas otherwise; both paths
     * report the event as handled.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (selectedButtonId != null) {
            // In the detail view the wheel scrolls the command list, one row per notch. A notch
            // that leaves the scroll where it is rebuilds nothing, so typed text stays.
            ClientGlobalMapState.getEntries().stream()
                    .filter(e -> e.id() == selectedButtonId)
                    .findFirst()
                    .ifPresent(entry -> {
                        // If the selected entry is gone, ifPresent skips the scroll and nothing
                        // changes.
                        int maxScroll = Math.max(0, entry.commands().size() - COMMAND_VISIBLE_ROWS);
                        // Wheel up (positive delta) lowers the scroll by one: with 6 commands,
                        // scroll 0 and a notch down gives next = min(2, 1) = 1.
                        int next = Math.max(0, Math.min(maxScroll, commandScroll - (int) Math.signum(delta)));
                        if (next != commandScroll) {
                            commandScroll = next;
                            rebuild();
                        }
                    });
            // Returned even when the scroll did not move, so the wheel never falls through to zoom
            // while a detail view is open.
            return true;
        }
        // Each positive notch multiplies zoom by 1.1 and any other divides by 1.1, and
        // GlobalMapCanvas.clampZoom bounds the result.
        zoom = GlobalMapCanvas.clampZoom(zoom * (delta > 0 ? 1.1f : 1f / 1.1f));
        return true;
    }

    /**
     * Half the space left after the panel width: with f_96543_ 640 and f_97726_ 240 this gives
     * 200.
     */
    private int guiLeft() {
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    /**
     * Same centring on the vertical axis using f_96544_ and the 260 stored in f_97727_.
     */
    private int guiTop() {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    /**
     * Draws only the panel's solid background rectangle; every other drawing happens in m_88315_.
     */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = guiLeft();
        int y = guiTop();
        // Covers the full panel, including the area behind the toolbar and the canvas.
        guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Intentionally empty - suppresses the default title and inventory
        // labels; this screen draws its own text in render.
    }

    /**
     * Draws super first so the widgets and background sit underneath, then the text and canvas of
     * whichever view the selection names.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super draws the widgets first, so the canvas drawn later covers any widgets inside its
        // bounds.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        int x = guiLeft();
        int y = guiTop();
        // The view is resolved the same way as in rebuild, so a missing entry shows the canvas
        // even before the next rebuild.
        Optional<ClientGlobalMapState.Entry> selectedEntry =
                selectedButtonId == null
                        ? Optional.empty()
                        : ClientGlobalMapState.getEntries().stream()
                                .filter(e -> e.id() == selectedButtonId)
                                .findFirst();

        // The detail view returns early, skipping the canvas and its icons.
        if (selectedEntry.isPresent()) {
            renderDetail(guiGraphics, x, y, selectedEntry.get());
            return;
        }

        // An empty map id is treated as the top-level map; any other id adds the Sub-Map suffix.
        String title = ClientGlobalMapState.getMapId().isEmpty() ? "Advanced Map Editor" : "Advanced Map Editor (Sub-Map)";
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, title, x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

        int cx = canvasX(), cy = canvasY(), cw = canvasWidth(), ch = canvasHeight();
        // Grid and icons are drawn between m_280588_ with the canvas bounds and the m_280618_ call
        // after the loop, which must stay paired.
        guiGraphics.m_280588_(cx, cy, cx + cw, cy + ch);
        GlobalMapCanvas.drawGrid(guiGraphics, cx, cy, cw, ch, panX, panY, zoom,
                ClientGlobalMapState.isShowGrid(), ClientGlobalMapState.getBackgroundColor());

        List<ClientGlobalMapState.Entry> entries = ClientGlobalMapState.getEntries();
        // Draw order follows the list, which is why the hit test walks it backwards.
        for (ClientGlobalMapState.Entry entry : entries) {
            // Only the dragged icon uses the live drag position; all others use their stored
            // position.
            boolean dragging = draggingIconId != null && draggingIconId == entry.id();
            int worldX = dragging ? dragCurrentWorldX : entry.x();
            int worldY = dragging ? dragCurrentWorldY : entry.y();
            int sx = GlobalMapCanvas.screenX(cx, cw, panX, zoom, worldX);
            int sy = GlobalMapCanvas.screenY(cy, ch, panY, zoom, worldY);

            GlobalMapCanvas.drawIcon(guiGraphics, entry.iconSource(), entry.iconIndex(), sx, sy, zoom);

            // A blank name is shown as a placeholder so every icon has a visible label.
            String label = entry.name().isBlank() ? "(unnamed)" : entry.name();
            // The label sits 2 pixels below the icon's scaled bottom edge, so it moves with zoom.
            int hh = Math.round(GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * zoom);
            GuiText.drawCenteredString(guiGraphics, this.f_96547_, label, sx, sy + hh + 2, 0xFFFFFF);
        }
        guiGraphics.m_280618_();

        // The hint is drawn after the canvas drawing ends, over the canvas's top-left corner.
        if (entries.isEmpty()) {
            GuiText.drawString(guiGraphics, this.f_96547_, "No buttons placed yet - press + Add Icon Button.", cx + 4, cy + 4, 0xA0A0A0, false);
        }
    }

    /**
     * Draws the labels, preview and command text around the widgets made by buildDetailView, using
     * the same offsets so the rows line up.
     */
    private void renderDetail(GuiGraphics guiGraphics, int x, int y, ClientGlobalMapState.Entry entry) {
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Edit Icon Button", x + PANEL_WIDTH / 2, y - 12, 0xFFFFFF);

        // Full native size comes from doubling the half sizes that GlobalMapCanvas reports.
        int nativeW = GlobalMapCanvas.iconHalfWidth(entry.iconSource(), entry.iconIndex()) * 2;
        int nativeH = GlobalMapCanvas.iconHalfHeight(entry.iconSource(), entry.iconIndex()) * 2;
        // Fits the longer side into 32 pixels: a 16x16 icon gets zoom 2, a 64x32 icon gets 0.5.
        float previewZoom = PREVIEW_SIZE / (float) Math.max(nativeW, nativeH);
        int previewCenterX = x + 2 + PREVIEW_SIZE / 2;
        int previewCenterY = y + PREVIEW_Y_OFFSET + PREVIEW_SIZE / 2;
        // Dark backdrop behind the preview, drawn first so the icon appears on top of it.
        guiGraphics.m_280509_(x + 2, y + PREVIEW_Y_OFFSET, x + 2 + PREVIEW_SIZE, y + PREVIEW_Y_OFFSET + PREVIEW_SIZE, 0xFF15171A);
        GlobalMapCanvas.drawIcon(guiGraphics, entry.iconSource(), entry.iconIndex(), previewCenterX, previewCenterY, previewZoom);

        GuiText.drawString(guiGraphics, this.f_96547_, "Name:", x + 2, y + NAME_LABEL_Y_OFFSET, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "Description (shown to players):", x + 2, y + DESC_LABEL_Y_OFFSET, 0xA0A0A0, false);
        GuiText.drawString(guiGraphics, this.f_96547_, "Commands (run in order when Start is pressed):", x + 2, y + COMMANDS_HEADER_Y_OFFSET, 0xA0A0A0, false);

        List<String> commands = entry.commands();
        int listTop = y + COMMAND_LIST_Y_OFFSET;
        // An empty list shows a note in place of the rows, and buildDetailView makes no X buttons
        // for it.
        if (commands.isEmpty()) {
            GuiText.drawString(guiGraphics, this.f_96547_, "No commands yet.", x + 4, listTop, 0xA0A0A0, false);
        } else {
            // Uses the commandScroll already clamped by buildDetailView, so each row here matches
            // an X button.
            int rowsShown = Math.min(COMMAND_VISIBLE_ROWS, commands.size() - commandScroll);
            for (int i = 0; i < rowsShown; i++) {
                String command = commands.get(commandScroll + i);
                int rowY = listTop + i * COMMAND_ROW_HEIGHT;
                GuiText.drawString(guiGraphics, this.f_96547_, command, x + 4, rowY + 2, 0xE0E0E0, false);
            }
        }

        // Label for the new-command box drawn by buildDetailView 10 pixels below.
        GuiText.drawString(guiGraphics, this.f_96547_, "New command (e.g. /warp spawn):", x + 2, y + NEW_COMMAND_LABEL_Y_OFFSET, 0xA0A0A0, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
