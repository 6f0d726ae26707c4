package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientQuestState;
import com.example.enderchestclone.menu.QuestWandMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SArmQuestWandPacket;
import com.example.enderchestclone.network.packets.C2SClearZonePacket;
import com.example.enderchestclone.network.packets.C2SCreateObjectivePacket;
import com.example.enderchestclone.network.packets.C2SDeleteObjectivePacket;
import com.example.enderchestclone.network.packets.C2SNpcOfferQuestPacket;
import com.example.enderchestclone.network.packets.C2SOpenQuestRewardsPacket;
import com.example.enderchestclone.network.packets.C2SQuestWandCreatePacket;
import com.example.enderchestclone.network.packets.C2SQuestWandDeletePacket;
import com.example.enderchestclone.network.packets.C2SQuestWandSetDescriptionPacket;
import com.example.enderchestclone.network.packets.C2SQuestWandSetStatusPacket;
import com.example.enderchestclone.network.packets.C2SRemoveNpcBindingPacket;
import com.example.enderchestclone.network.packets.C2SRequestQuestsPacket;
import com.example.enderchestclone.network.packets.C2SSetNpcRolePacket;
import com.example.enderchestclone.network.packets.S2CSyncQuestsPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The Quest Wand holder's GUI: a tabbed panel for creating and editing quests,
 * their objectives, zone bindings and NPC bindings.
 *
 * Every list shows a fixed page of rows with scroll buttons. Each tab's content
 * is built by its own {@code buildXTab()} helper, laid out from {@link #contentTop()}.
 *
 * {@link #zoneDetailQuestId}/{@link #zoneDetailObjectiveId} and
 * {@link #npcDetailQuestId}/{@link #npcDetailObjectiveId}/{@link #npcDetailEntityId}
 * hold the drill-down state of the Zones and NPCs tabs; the NPC one can also be
 * preset by the menu when it carries a pending NPC binding.
 */
public class QuestWandScreen extends AbstractContainerScreen<QuestWandMenu>
{
    /** Every tab shown in the wand's tab bar. Order matches the bar's display order. */
    private enum Tab
    {
        /**
         * TAB_TITLES and PLACEHOLDER_MESSAGES are indexed by ordinal(), so each needs one entry
         * per constant, in this order. Adding or reordering a tab without updating both arrays
         * mislabels tabs or throws ArrayIndexOutOfBoundsException in m_88315_.
         */
        SELECT_QUEST("Select"), CREATE_QUEST("Create"), EDIT_QUEST("Edit"), OBJECTIVES("Objectives"),
        LOOT_TABLES("Loot"), ZONES("Zones"), NPCS_TRIGGERS("NPCs"), TEST_PREVIEW("Test"), SETTINGS("Settings");

        /** The tab's short label, drawn on its tab-bar button. */
        final String tabLabel;

        /** Creates a tab with its short {@link #tabLabel}. */
        Tab(String tabLabel)
        {
            this.tabLabel = tabLabel;
        }
    }

    /** Full panel title shown in the title strip, indexed by {@link Tab#ordinal()}. */
    private static final String[] TAB_TITLES =
    { "Select Quest", "Create New Quest", "Edit Bound Quest", "Objectives", "Loot Tables", "Zones", "NPCs / Triggers",
            "Test / Preview", "Settings" };

    /** Placeholder message per tab, indexed by {@link Tab#ordinal()}; null is a real tab. */
    private static final String[] PLACEHOLDER_MESSAGES =
    { null, null, null, null, "Quest loot tables - not implemented yet.", null, null, "Test/preview run - not implemented yet.", "Timers, fail conditions, prerequisites - not implemented yet." };

    /** The valid NPC roles the Role cycle button steps through. */
    private static final String[] NPC_ROLES =
    { "giver", "target", "escort", "guard", "vendor" };

    /** Pixel height of each tab-bar button. */
    private static final int TAB_ROW_HEIGHT = 16;

    /** Number of tab buttons per tab-bar row. */
    private static final int TAB_COLS = 3;

    /** Pixel height of each list row and inline-action row. */
    private static final int ROW_HEIGHT = 18;

    /** Number of list rows that fit on a screen at once. */
    private static final int VISIBLE_ROWS = 5;

    /** Which tab we're viewing right now. */
    private Tab activeTab = Tab.SELECT_QUEST;

    /** Scroll offset (in rows) for whichever tab's list draws scroll buttons. */
    private int listScroll = 0;

    /** The selected quest id for tabs that operate on one quest. Null until one is picked. */
    @Nullable
    private String selectedQuestId = null;

    /** Every button this screen added through {@link #addButton(Button)}. */
    private final List<Button> viewButtons = new ArrayList<>();

    /** "New quest id" box on the Create Quest tab. */
    @Nullable
    private EditBox newQuestIdBox;

    /**
     * Optional quest name on the Create Quest tab. It is sent trimmed and may be empty.
     */
    @Nullable
    private EditBox newQuestNameBox;

    /**
     * Description editor on the Edit tab. descriptionSeededFor decides when it is reseeded from
     * the quest.
     */
    @Nullable
    private EditBox descriptionBox;

    /**
     * Player name for Start, Stop and Complete. sendStatus requires it to be non-empty after
     * trimming.
     */
    @Nullable
    private EditBox playerNameBox;

    /** Which quest {@link #descriptionBox} was last seeded from, so a {@link #rebuild()} doesn't reset it. */
    private String descriptionSeededFor = " UNSEEDED";

    /**
     * Objective id box on the Objectives tab. A trimmed, non-empty value is required to create an
     * objective.
     */
    @Nullable
    private EditBox newObjectiveIdBox;

    /**
     * Optional objective name. It is sent trimmed and may be empty.
     */
    @Nullable
    private EditBox newObjectiveNameBox;

    /** Drill-down state for the Zones tab: a specific objective's zone detail view. */
    @Nullable
    private String zoneDetailQuestId;

    /**
     * Both zone detail ids must be non-null for the Zones tab to show its detail view. Back and
     * Clear Zone reset both together.
     */
    @Nullable
    private String zoneDetailObjectiveId;

    /** Drill-down state for the NPCs tab: a specific NPC binding's editor view. */
    @Nullable
    private String npcDetailQuestId;

    /**
     * Always set and cleared together with npcDetailQuestId and npcDetailEntityId.
     */
    @Nullable
    private String npcDetailObjectiveId;

    /**
     * A non-null value is what switches the NPCs tab to the detail view. The constructor can
     * preset it from the menu.
     */
    @Nullable
    private UUID npcDetailEntityId;

    /** "Quest id to offer" box on the NPC detail view. */
    @Nullable
    private EditBox offerQuestIdBox;

    private static final int LABEL_GAP = 10;

    /** Open the wand's GUI at its default size, on the Select Quest tab unless a pending NPC binding is given. */
    public QuestWandScreen(QuestWandMenu menu, Inventory playerInventory, Component title)
    {
        super(menu, playerInventory, title);
        // The size is fixed at 220 by 260. Every layout offset below, and tabWidth, is worked out
        // against these values.
        this.f_97726_ = 220;
        this.f_97727_ = 260;

        // If the menu carries a pending NPC binding, open straight on its detail view.
        if (menu.pendingNpcQuestId != null && menu.pendingNpcObjectiveId != null && menu.pendingNpcEntityId != null)
        {
            // selectedQuestId is set too, so the Edit tab is enabled and the Zones and NPCs
            // pickers target the bound quest.
            selectedQuestId = menu.pendingNpcQuestId;
            activeTab = Tab.NPCS_TRIGGERS;
            npcDetailQuestId = menu.pendingNpcQuestId;
            npcDetailObjectiveId = menu.pendingNpcObjectiveId;
            npcDetailEntityId = menu.pendingNpcEntityId;
        }
    }

    /** Ask the server for a fresh quest list, then build the view. */
    @Override
    protected void m_7856_()
    {
        super.m_7856_();

        // Ask the server for the current quest list on open.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());

        rebuild();
    }

    /**
     * Rebuilds every widget for the current tab: clears the live widgets and
     * re-adds the tab bar, then dispatches to the active tab's own {@code buildXTab()}
     * helper.
     */
    private void rebuild()
    {
        // Tear down whatever's there, then rebuild for the current tab.
        m_169413_();
        viewButtons.clear();
        buildTabBar();

        switch (activeTab)
        {
            case SELECT_QUEST -> buildSelectQuestTab();
            case CREATE_QUEST -> buildCreateQuestTab();
            case EDIT_QUEST -> buildEditQuestTab();
            case OBJECTIVES -> buildObjectivesTab();
            case ZONES -> buildZonesTab();
            case NPCS_TRIGGERS -> buildNpcsTab();
            default ->
            {
                // No live widgets for this tab yet - tab bar only.
            }
        }
    }

    /** Rebuilds the wand screen if it's currently open. */
    public static void refreshIfOpen()
    {
        // Does nothing unless f_91080_ currently holds a QuestWandScreen.
        if (Minecraft.m_91087_().f_91080_ instanceof QuestWandScreen screen)
        {
            screen.rebuild();
        }
    }

    /** Saved state of one {@link EditBox}: its text, focus, and caret position. */
    private record EditBoxSnapshot(String value, boolean focused, int cursor)
    {
        /** Capture a snapshot of {@code box}, or an empty unfocused snapshot if {@code box} is null. */
        static EditBoxSnapshot of(@Nullable EditBox box)
        {
            // A null box, as on a tab's first build, yields empty text with no focus, so
            // restoreEditBox only sets an empty value.
            return box == null ? new EditBoxSnapshot("", false, 0)
                    : new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    /** Restores {@code snapshot}'s text, and focus/caret if it was focused, onto a freshly-constructed {@code newBox}. */
    private void restoreEditBox(EditBox newBox, EditBoxSnapshot snapshot)
    {
        newBox.m_94144_(snapshot.value());
        if (snapshot.focused())
        {
            newBox.m_93692_(true);
            this.m_7522_(newBox);
            // The saved caret is clamped to the restored text's length so it never points past the
            // end.
            newBox.m_94196_(Math.min(snapshot.cursor(), newBox.m_94155_().length()));
        }
    }

    /** Switch to {@code tab} and rebuild. */
    private void goTo(Tab tab)
    {
        activeTab = tab;
        // Only the list offset is reset. Zone and NPC detail state survives, so returning to Zones
        // or NPCs reopens the same detail view.
        listScroll = 0;
        rebuild();
    }

    /** Add a button to the view and track it. Returns it for style tweaks. */
    private Button addButton(Button button)
    {
        viewButtons.add(button);
        this.m_142416_(button);
        return button;
    }

    /** X of the screen's left edge. */
    private int guiLeft()
    {
        // Example: with f_96543_ at 480, (480 - 220) / 2 = 130. Odd differences round down.
        return (this.f_96543_ - this.f_97726_) / 2;
    }

    /** Y of the screen's top edge. */
    private int guiTop()
    {
        return (this.f_96544_ - this.f_97727_) / 2;
    }

    /**
     * The Y the tab content starts at. The tab bar wraps into three rows
     * ({@link #TAB_COLS} per row), so content starts below all of them plus a small gap.
     */
    private int contentTop()
    {
        // Three rows are hard-coded because nine tabs at TAB_COLS = 3 fill exactly three rows. A
        // tenth tab would add a fourth row that this value overlaps. Example: guiTop() - 2 + 48 +
        // 6 = guiTop() + 52.
        return guiTop() - 2 + 3 * TAB_ROW_HEIGHT + 6;
    }

    /**
     * Adds the tab buttons, wrapping into a new row after every {@link #TAB_COLS} tabs.
     * Clicking a tab switches to it through {@link #goTo(Tab)}.
     */
    private void buildTabBar()
    {
        int x = guiLeft();
        int y = guiTop() - 2;
        Tab[] tabs = Tab.values();
        // With f_97726_ at 220 this is 73. Each button is built 2 pixels narrower (71) to leave a
        // gap, and the three columns span 219.
        int tabWidth = this.f_97726_ / TAB_COLS;
        for (int i = 0; i < tabs.length; i++)
        {
            // The array element is held in a final local so each button's lambda captures its own
            // tab.
            final Tab tab = tabs[i];
            int col = i % TAB_COLS;
            int row = i / TAB_COLS;
            Button tabButton = ThemedButton.themedBuilder(Component.m_237113_(tab.tabLabel), b -> goTo(tab)).bounds(x + col * tabWidth, y + row * TAB_ROW_HEIGHT, tabWidth - 2, TAB_ROW_HEIGHT - 2).build();
            // The active tab is disabled, and so is Edit before any quest is picked.
            boolean editRequiresSelection = tab == Tab.EDIT_QUEST && selectedQuestId == null;
            tabButton.f_93623_ = tab != activeTab && !editRequiresSelection;
            addButton(tabButton);
        }
    }

    /** Select Quest tab: a scrollable quest list, each row a select-and-open-Edit button plus a delete X. */
    private void buildSelectQuestTab()
    {
        int x = guiLeft();
        int contentTop = contentTop();
        List<S2CSyncQuestsPacket.Entry> entries = ClientQuestState.getEntries();
        // Example: 7 entries give maxScroll 2. Clamping listScroll keeps rowsShown non-negative
        // and indexes in range when the list shrinks under a saved offset. With 5 or fewer
        // entries, maxScroll is 0 and no scroll buttons are added.
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        listScroll = Math.min(listScroll, maxScroll);
        int rowY = contentTop + 14;
        // Because listScroll <= maxScroll, this is between 0 and VISIBLE_ROWS. With 7 entries and
        // offset 2 it shows entries 2 to 6.
        int rowsShown = Math.min(VISIBLE_ROWS, entries.size() - listScroll);
        for (int i = 0; i < rowsShown; i++)
        {
            S2CSyncQuestsPacket.Entry entry = entries.get(listScroll + i);
            // Picking a row selects the quest and opens Edit. goTo() also resets listScroll to 0.
            addButton(ThemedButton.themedBuilder(Component.m_237113_(entry.name), b ->
            {
                selectedQuestId = entry.id;
                goTo(Tab.EDIT_QUEST);
            }).bounds(x + 2, rowY, f_97726_ - 40, ROW_HEIGHT - 2).build());
            addButton(ThemedButton.themedBuilder(Component.m_237113_("X"), b ->
            {
                // The delete is followed by a list request. The button does not rebuild, so the
                // row stays until the next rebuild().
                ModNetworking.CHANNEL.sendToServer(new C2SQuestWandDeletePacket(entry.id));
                ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            }).bounds(x + f_97726_ - 36, rowY, 16, ROW_HEIGHT - 2).style(ThemedButton.ButtonStyle.DANGER).build());
            rowY += ROW_HEIGHT;
        }

        if (maxScroll > 0)
        {
            int scrollX = x + f_97726_ - 16;
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b ->
            {
                listScroll = Math.max(0, listScroll - 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14, 12, 12).build();
            up.f_93623_ = listScroll > 0;
            addButton(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b ->
            {
                // maxScroll is the value captured when this button was built. Each click calls
                // rebuild(), which recomputes it.
                listScroll = Math.min(maxScroll, listScroll + 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14 + ROW_HEIGHT * VISIBLE_ROWS - 12, 12, 12).build();
            down.f_93623_ = listScroll < maxScroll;
            addButton(down);
        }
    }

    /** Create Quest tab: a quest-id box, a name box, and a "+ Create" button; the list/X controls already live on the Select tab. */
    private void buildCreateQuestTab()
    {
        int x = guiLeft();
        int rowY = contentTop() + 14 + 10;
        // Snapshots are taken from the old boxes before the fields are replaced, because the new
        // boxes start empty and unfocused. This keeps typed text, focus and caret across
        // rebuild().
        EditBoxSnapshot idSnap = EditBoxSnapshot.of(newQuestIdBox);
        EditBoxSnapshot nameSnap = EditBoxSnapshot.of(newQuestNameBox);
        newQuestIdBox = new EditBox(this.f_96547_, x + 2, rowY, f_97726_ - 4, 14, Component.m_237113_("Quest ID"));
        newQuestIdBox.m_94199_(32);
        newQuestIdBox.m_257771_(Component.m_237113_("no spaces"));
        restoreEditBox(newQuestIdBox, idSnap);
        this.m_142416_(newQuestIdBox);
        rowY += 30;
        newQuestNameBox = new EditBox(this.f_96547_, x + 2, rowY, f_97726_ - 4, 14, Component.m_237113_("Quest name"));
        newQuestNameBox.m_94199_(48);
        newQuestNameBox.m_257771_(Component.m_237113_("optional"));
        restoreEditBox(newQuestNameBox, nameSnap);
        this.m_142416_(newQuestNameBox);
        rowY += 22;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("+ Create Quest"), b ->
        {
            if (newQuestIdBox == null || newQuestNameBox == null)
            {
                return;
            }
            // Surrounding spaces are dropped and a blank id sends nothing. The name may be empty.
            String id = newQuestIdBox.m_94155_().trim();
            if (id.isEmpty())
            {
                return;
            }
            ModNetworking.CHANNEL.sendToServer(new C2SQuestWandCreatePacket(id, newQuestNameBox.m_94155_().trim()));
            ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            // Clearing after sending means the next rebuild snapshots empty boxes, so the form
            // stays blank.
            newQuestIdBox.m_94144_("");
            newQuestNameBox.m_94144_("");
        }).bounds(x + 2, rowY, f_97726_ - 4, ROW_HEIGHT - 2).style(ThemedButton.ButtonStyle.PRIMARY).build());
    }

    /** Edit Quest tab: a description editor, a Save button, an Edit Rewards button, and Start/Stop/Complete for a named player. */
    private void buildEditQuestTab()
    {
        int x = guiLeft();
        if (selectedQuestId == null)
        {
            // goTo() calls rebuild() while this rebuild() is still running. The return right after
            // it is required, so nothing from this tab is added on top of the freshly built Select
            // tab.
            goTo(Tab.SELECT_QUEST);
            return;
        }
        S2CSyncQuestsPacket.Entry entry = findEntry(selectedQuestId);
        if (entry == null)
        {
            // The quest is no longer in ClientQuestState. Dropping the selection also disables the
            // Edit tab button on the rebuilt bar.
            selectedQuestId = null;
            goTo(Tab.SELECT_QUEST);
            return;
        }
        int rowY = contentTop() + 14 + 10;
        // A different quest reseeds the box from entry.description. The same quest keeps the text
        // being typed across any rebuild(), including a tab switch away and back, so unsaved edits
        // are not replaced by the synced copy.
        boolean freshDescription = !Objects.equals(descriptionSeededFor, selectedQuestId);
        // A null snapshot marks a fresh quest, so the else branch below seeds from the synced
        // description.
        EditBoxSnapshot descriptionSnap = freshDescription ? null : EditBoxSnapshot.of(descriptionBox);
        descriptionSeededFor = selectedQuestId;
        descriptionBox = new EditBox(this.f_96547_, x + 2, rowY, f_97726_ - 4, 14, Component.m_237113_("Description"));
        descriptionBox.m_94199_(128);
        if (descriptionSnap != null)
        {
            restoreEditBox(descriptionBox, descriptionSnap);
        }
        else
        {
            descriptionBox.m_94144_(entry.description);
        }
        this.m_142416_(descriptionBox);
        rowY += ROW_HEIGHT;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Save Description"), b ->
        {
            if (descriptionBox == null || selectedQuestId == null)
            {
                return;
            }
            // The description is sent untrimmed, unlike ids and names.
            ModNetworking.CHANNEL.sendToServer(new C2SQuestWandSetDescriptionPacket(selectedQuestId, descriptionBox.m_94155_()));
            ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
        }).bounds(x + 2, rowY, f_97726_ - 4, 14).style(ThemedButton.ButtonStyle.PRIMARY).build());
        rowY += ROW_HEIGHT;
        // Leave room for the rewards hint drawn in m_88315_.
        rowY += 14;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Edit Rewards"), b ->
        {
            if (selectedQuestId == null)
            {
                return;
            }
            ModNetworking.CHANNEL.sendToServer(new C2SOpenQuestRewardsPacket(selectedQuestId));
        }).bounds(x + 2, rowY, f_97726_ - 4, 14).build());
        rowY += 32;
        EditBoxSnapshot playerNameSnap = EditBoxSnapshot.of(playerNameBox);
        playerNameBox = new EditBox(this.f_96547_, x + 2, rowY, f_97726_ - 4, 14, Component.m_237113_("Player name"));
        playerNameBox.m_94199_(32);
        playerNameBox.m_257771_(Component.m_237113_("exact player name"));
        restoreEditBox(playerNameBox, playerNameSnap);
        this.m_142416_(playerNameBox);
        rowY += ROW_HEIGHT;
        // Example: (220 - 8) / 3 = 70, which places the buttons at x + 2, x + 74 and x + 146 with
        // 2-pixel gaps. The last one ends at x + 216.
        int thirdWidth = (f_97726_ - 8) / 3;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Start"), b -> sendStatus("start")).bounds(x + 2, rowY, thirdWidth, 14).build());
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Stop"), b -> sendStatus("stop")).bounds(x + 2 + thirdWidth + 2, rowY, thirdWidth, 14).build());
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Complete"), b -> sendStatus("complete")).bounds(x + 2 + thirdWidth * 2 + 4, rowY, thirdWidth, 14).build());
    }

    /** Sends a Start/Stop/Complete packet for the selected quest and the player name in {@link #playerNameBox}. */
    private void sendStatus(String action)
    {
        // Nothing is sent without a selected quest and a non-empty trimmed player name. The action
        // string is forwarded unchanged.
        if (selectedQuestId == null || playerNameBox == null)
        {
            return;
        }
        String playerName = playerNameBox.m_94155_().trim();
        if (playerName.isEmpty())
        {
            return;
        }
        ModNetworking.CHANNEL.sendToServer(new C2SQuestWandSetStatusPacket(playerName, selectedQuestId, action));
    }

    /** Finds the {@link S2CSyncQuestsPacket.Entry} matching {@code id} in {@link ClientQuestState}, or null if absent. */
    @Nullable
    private S2CSyncQuestsPacket.Entry findEntry(String id)
    {
        for (S2CSyncQuestsPacket.Entry entry : ClientQuestState.getEntries())
        {
            if (entry.id.equals(id))
            {
                return entry;
            }
        }
        return null;
    }

    /** Finds the {@link S2CSyncQuestsPacket.ObjectiveSummary} matching {@code objectiveId} within {@code entry}, or null if absent. */
    @Nullable
    private static S2CSyncQuestsPacket.ObjectiveSummary findObjective(S2CSyncQuestsPacket.Entry entry, String objectiveId)
    {
        for (S2CSyncQuestsPacket.ObjectiveSummary candidate : entry.objectives)
        {
            if (candidate.id.equals(objectiveId))
            {
                return candidate;
            }
        }
        return null;
    }

    /** Objectives tab: the selected quest's objective list with per-row zone/NPC summary and delete, plus a "+ Create Objective" row. */
    private void buildObjectivesTab()
    {
        int x = guiLeft();
        int contentTop = contentTop();
        if (selectedQuestId == null)
        {
            addButton(ThemedButton.themedBuilder(Component.m_237113_("Select a Quest First"), b -> goTo(Tab.SELECT_QUEST)).bounds(x + 2, contentTop + 14, f_97726_ - 4, 16).build());
            return;
        }
        S2CSyncQuestsPacket.Entry entry = findEntry(selectedQuestId);
        // A missing entry counts as having no objectives, so only the create row is built below.
        List<S2CSyncQuestsPacket.ObjectiveSummary> objectives = entry != null ? entry.objectives : List.of();
        int maxScroll = Math.max(0, objectives.size() - VISIBLE_ROWS);
        listScroll = Math.min(listScroll, maxScroll);

        int rowY = contentTop + 14;
        int rowsShown = Math.min(VISIBLE_ROWS, objectives.size() - listScroll);
        for (int i = 0; i < rowsShown; i++)
        {
            S2CSyncQuestsPacket.ObjectiveSummary objective = objectives.get(listScroll + i);
            // Example: an objective with a zone and two NPC bindings gets " [Z] [N x2]". One with
            // neither gets no tag.
            String tag = (objective.hasZone ? " [Z]" : "") + (!objective.npcBindings.isEmpty() ? " [N x" + objective.npcBindings.size() + "]" : "");
            // Label-only here - binding happens from the Zones and NPCs tabs.
            addButton(ThemedButton.themedBuilder(Component.m_237113_(objective.name + tag), b ->
            {})
                    .bounds(x + 2, rowY, f_97726_ - 40, ROW_HEIGHT - 2).build());
            final String objectiveId = objective.id;
            addButton(ThemedButton.themedBuilder(Component.m_237113_("X"), b ->
            {
                // selectedQuestId is read when the button is clicked, not when the row was built.
                ModNetworking.CHANNEL.sendToServer(new C2SDeleteObjectivePacket(selectedQuestId, objectiveId));
                ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            }).bounds(x + f_97726_ - 36, rowY, 16, ROW_HEIGHT - 2).style(ThemedButton.ButtonStyle.DANGER).build());
            rowY += ROW_HEIGHT;
        }
        if (maxScroll > 0)
        {
            int scrollX = x + f_97726_ - 16;
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b ->
            {
                listScroll = Math.max(0, listScroll - 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14, 12, 12).build();
            up.f_93623_ = listScroll > 0;
            addButton(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b ->
            {
                listScroll = Math.min(maxScroll, listScroll + 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14 + ROW_HEIGHT * VISIBLE_ROWS - 12, 12, 12).build();
            down.f_93623_ = listScroll < maxScroll;
            addButton(down);
        }

        // Example: contentTop + 14 + 90 + 6 + 10 = contentTop + 120. This is below the five row
        // slots whether or not they are filled. The name box follows at +150 and the button at
        // +172.
        int createY = contentTop + 14 + ROW_HEIGHT * VISIBLE_ROWS + 6 + 10;
        EditBoxSnapshot idSnap = EditBoxSnapshot.of(newObjectiveIdBox);
        EditBoxSnapshot nameSnap = EditBoxSnapshot.of(newObjectiveNameBox);
        newObjectiveIdBox = new EditBox(this.f_96547_, x + 2, createY, f_97726_ - 4, 14, Component.m_237113_("Objective ID"));
        newObjectiveIdBox.m_94199_(32);
        newObjectiveIdBox.m_257771_(Component.m_237113_("no spaces"));
        restoreEditBox(newObjectiveIdBox, idSnap);
        this.m_142416_(newObjectiveIdBox);
        createY += 30;
        newObjectiveNameBox = new EditBox(this.f_96547_, x + 2, createY, f_97726_ - 4, 14, Component.m_237113_("Objective name"));
        newObjectiveNameBox.m_94199_(48);
        newObjectiveNameBox.m_257771_(Component.m_237113_("optional"));
        restoreEditBox(newObjectiveNameBox, nameSnap);
        this.m_142416_(newObjectiveNameBox);
        createY += 22;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("+ Create Objective"), b ->
        {
            if (newObjectiveIdBox == null || newObjectiveNameBox == null || selectedQuestId == null)
            {
                return;
            }
            String id = newObjectiveIdBox.m_94155_().trim();
            if (id.isEmpty())
            {
                return;
            }
            ModNetworking.CHANNEL.sendToServer(new C2SCreateObjectivePacket(selectedQuestId, id, newObjectiveNameBox.m_94155_().trim()));
            ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            newObjectiveIdBox.m_94144_("");
            newObjectiveNameBox.m_94144_("");
        }).bounds(x + 2, createY, f_97726_ - 4, ROW_HEIGHT - 2).style(ThemedButton.ButtonStyle.PRIMARY).build());
    }

    /** One flattened row of the Zones tab's list: a bound zone within a quest+objective. */
    private record ZoneRow(String questId, String questName, String objectiveId, String objectiveName, String shape, String dimension)
    {
    }

    /** Builds the flattened list of every bound zone across all quests/objectives. */
    private static List<ZoneRow> allZoneRows()
    {
        List<ZoneRow> rows = new ArrayList<>();
        for (S2CSyncQuestsPacket.Entry entry : ClientQuestState.getEntries())
        {
            for (S2CSyncQuestsPacket.ObjectiveSummary objective : entry.objectives)
            {
                if (objective.hasZone)
                {
                    rows.add(new ZoneRow(entry.id, entry.name, objective.id, objective.name, objective.zoneShape, objective.zoneDimension));
                }
            }
        }
        return rows;
    }

    /** Zones tab: a flattened list of every bound zone across all quests/objectives, with a drill-down detail view per row. */
    private void buildZonesTab()
    {
        int x = guiLeft();
        int contentTop = contentTop();

        if (zoneDetailQuestId != null && zoneDetailObjectiveId != null)
        {
            buildZoneDetail(x, contentTop);
            return;
        }

        List<ZoneRow> rows = allZoneRows();
        int maxScroll = Math.max(0, rows.size() - VISIBLE_ROWS);
        listScroll = Math.min(listScroll, maxScroll);
        int rowY = contentTop + 14;
        int rowsShown = Math.min(VISIBLE_ROWS, rows.size() - listScroll);
        for (int i = 0; i < rowsShown; i++)
        {
            final ZoneRow row = rows.get(listScroll + i);
            addButton(ThemedButton.themedBuilder(Component.m_237113_(row.questName() + " / " + row.objectiveName() + " (" + row.shape() + ")"), b ->
            {
                zoneDetailQuestId = row.questId();
                zoneDetailObjectiveId = row.objectiveId();
                rebuild();
            }).bounds(x + 2, rowY, f_97726_ - 20, ROW_HEIGHT - 2).build());
            rowY += ROW_HEIGHT;
        }
        if (maxScroll > 0)
        {
            int scrollX = x + f_97726_ - 16;
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b ->
            {
                listScroll = Math.max(0, listScroll - 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14, 12, 12).build();
            up.f_93623_ = listScroll > 0;
            addButton(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b ->
            {
                listScroll = Math.min(maxScroll, listScroll + 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14 + ROW_HEIGHT * VISIBLE_ROWS - 12, 12, 12).build();
            down.f_93623_ = listScroll < maxScroll;
            addButton(down);
        }

        // Small "bind a zone to an unbound objective" picker for the currently
        // selected quest (at most 2 objectives).
        if (selectedQuestId != null)
        {
            S2CSyncQuestsPacket.Entry entry = findEntry(selectedQuestId);
            if (entry != null)
            {
                // Example: contentTop + 14 + 90 + 8 = contentTop + 112, just below the five row
                // slots.
                int pickerY = contentTop + 14 + ROW_HEIGHT * VISIBLE_ROWS + 8;
                int shown = 0;
                for (S2CSyncQuestsPacket.ObjectiveSummary objective : entry.objectives)
                {
                    // Objectives that already have a zone are skipped. Once two buttons exist the
                    // loop keeps running but adds nothing more.
                    if (objective.hasZone || shown >= 2)
                    {
                        continue;
                    }
                    final String objectiveId = objective.id;
                    addButton(ThemedButton.themedBuilder(Component.m_237113_("+ Zone: " + objective.name), b -> ModNetworking.CHANNEL.sendToServer(new C2SArmQuestWandPacket(selectedQuestId, objectiveId, "zone"))).bounds(x + 2, pickerY, f_97726_ - 4, 14).build());
                    pickerY += 16;
                    shown++;
                }
            }
        }
    }

    /** Zones tab drill-down: a single objective's bound zone details, with Bind Wand / Clear Zone. */
    private void buildZoneDetail(int x, int contentTop)
    {
        addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), b ->
        {
            zoneDetailQuestId = null;
            zoneDetailObjectiveId = null;
            rebuild();
        }).bounds(x + 2, contentTop + 14, 50, 14).build());

        S2CSyncQuestsPacket.Entry entry = findEntry(zoneDetailQuestId);
        S2CSyncQuestsPacket.ObjectiveSummary objective = entry != null ? findObjective(entry, zoneDetailObjectiveId) : null;
        // When the objective or its zone is gone, the state is reset but no rebuild() runs. Only
        // the Back button shows until the next rebuild, which then builds the list.
        if (objective == null || !objective.hasZone)
        {
            zoneDetailQuestId = null;
            zoneDetailObjectiveId = null;
            return;
        }

        // contentTop + 72 leaves room for the three info lines m_88315_ draws at +32, +44 and +56.
        int rowY = contentTop + 72;
        final String questId = zoneDetailQuestId;
        final String objectiveId = zoneDetailObjectiveId;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Bind Wand Here"), b -> ModNetworking.CHANNEL.sendToServer(new C2SArmQuestWandPacket(questId, objectiveId, "zone"))).bounds(x + 2, rowY, f_97726_ - 4, ROW_HEIGHT - 2).build());
        rowY += 20;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Clear Zone"), b ->
        {
            ModNetworking.CHANNEL.sendToServer(new C2SClearZonePacket(questId, objectiveId));
            ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            // No rebuild() happens here. The detail view stays on screen until something else
            // rebuilds, and the list appears then.
            zoneDetailQuestId = null;
            zoneDetailObjectiveId = null;
        }).bounds(x + 2, rowY, f_97726_ - 4, ROW_HEIGHT - 2).style(ThemedButton.ButtonStyle.DANGER).build());
    }

    /** One flattened row of the NPCs tab's list: a bound NPC within a quest+objective. */
    private record NpcRow(String questId, String questName, String objectiveId, String objectiveName, UUID entityId, String role, List<String> offerQuestIds)
    {
    }

    /** Builds the flattened list of every bound NPC across all quests/objectives. */
    private static List<NpcRow> allNpcRows()
    {
        List<NpcRow> rows = new ArrayList<>();
        for (S2CSyncQuestsPacket.Entry entry : ClientQuestState.getEntries())
        {
            for (S2CSyncQuestsPacket.ObjectiveSummary objective : entry.objectives)
            {
                for (S2CSyncQuestsPacket.NpcSummary npc : objective.npcBindings)
                {
                    rows.add(new NpcRow(entry.id, entry.name, objective.id, objective.name, npc.entityId, npc.role, npc.offerQuestIds));
                }
            }
        }
        return rows;
    }

    /** Finds the {@link NpcRow} matching the given ids, or null if absent. */
    @Nullable
    private static NpcRow findNpcRow(@Nullable String questId, @Nullable String objectiveId, @Nullable UUID entityId)
    {
        // Any null id means there is nothing to match, so no list is built.
        if (questId == null || objectiveId == null || entityId == null)
        {
            return null;
        }
        for (NpcRow row : allNpcRows())
        {
            if (row.questId().equals(questId) && row.objectiveId().equals(objectiveId) && row.entityId().equals(entityId))
            {
                return row;
            }
        }
        return null;
    }

    /** NPCs tab: a flattened list of every bound NPC across all quests/objectives, with a drill-down detail view per row. */
    private void buildNpcsTab()
    {
        int x = guiLeft();
        int contentTop = contentTop();

        // Only the entity id is checked here. A missing quest or objective id is caught when
        // findNpcRow returns null in buildNpcDetail.
        if (npcDetailEntityId != null)
        {
            buildNpcDetail(x, contentTop);
            return;
        }

        List<NpcRow> rows = allNpcRows();
        int maxScroll = Math.max(0, rows.size() - VISIBLE_ROWS);
        listScroll = Math.min(listScroll, maxScroll);
        int rowY = contentTop + 14;
        int rowsShown = Math.min(VISIBLE_ROWS, rows.size() - listScroll);
        for (int i = 0; i < rowsShown; i++)
        {
            final NpcRow row = rows.get(listScroll + i);
            String label = row.questName() + " / " + row.objectiveName() + " - " + row.role() + " (" + shortUuid(row.entityId()) + ")";
            addButton(ThemedButton.themedBuilder(Component.m_237113_(label), b ->
            {
                npcDetailQuestId = row.questId();
                npcDetailObjectiveId = row.objectiveId();
                npcDetailEntityId = row.entityId();
                rebuild();
            }).bounds(x + 2, rowY, f_97726_ - 20, ROW_HEIGHT - 2).build());
            rowY += ROW_HEIGHT;
        }
        if (maxScroll > 0)
        {
            int scrollX = x + f_97726_ - 16;
            Button up = ThemedButton.themedBuilder(Component.m_237113_("^"), b ->
            {
                listScroll = Math.max(0, listScroll - 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14, 12, 12).build();
            up.f_93623_ = listScroll > 0;
            addButton(up);
            Button down = ThemedButton.themedBuilder(Component.m_237113_("v"), b ->
            {
                listScroll = Math.min(maxScroll, listScroll + 1);
                rebuild();
            }).bounds(scrollX, contentTop + 14 + ROW_HEIGHT * VISIBLE_ROWS - 12, 12, 12).build();
            down.f_93623_ = listScroll < maxScroll;
            addButton(down);
        }

        // Small "bind an NPC to an objective" picker for the currently
        // selected quest (its first 2 objectives).
        if (selectedQuestId != null)
        {
            S2CSyncQuestsPacket.Entry entry = findEntry(selectedQuestId);
            if (entry != null)
            {
                int pickerY = contentTop + 14 + ROW_HEIGHT * VISIBLE_ROWS + 8;
                int shown = 0;
                for (S2CSyncQuestsPacket.ObjectiveSummary objective : entry.objectives)
                {
                    // Unlike the zone picker, objectives that already have bindings are not
                    // skipped. Only the first two objectives get a button.
                    if (shown >= 2)
                    {
                        break;
                    }
                    final String objectiveId = objective.id;
                    addButton(ThemedButton.themedBuilder(Component.m_237113_("+ NPC: " + objective.name), b -> ModNetworking.CHANNEL.sendToServer(new C2SArmQuestWandPacket(selectedQuestId, objectiveId, "npc"))).bounds(x + 2, pickerY, f_97726_ - 4, 14).build());

                    pickerY += 16;
                    shown++;
                }
            }
        }
    }

    /** NPCs tab drill-down: a single NPC binding's editor (Role cycle, Offer Quest list, Remove Binding). */
    private void buildNpcDetail(int x, int contentTop)
    {
        addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), b ->
        {
            npcDetailQuestId = null;
            npcDetailObjectiveId = null;
            npcDetailEntityId = null;
            rebuild();
        }).bounds(x + 2, contentTop + 14, 50, 14).build());

        NpcRow row = findNpcRow(npcDetailQuestId, npcDetailObjectiveId, npcDetailEntityId);
        // As with zones, the state is reset without a rebuild(), so only Back shows until the next
        // rebuild. A binding the menu just brought is kept, as the quest list requested on open
        // may not hold it yet; the rebuild on its arrival shows it.
        if (row == null && Objects.equals(npcDetailEntityId, f_97732_.pendingNpcEntityId))
        {
            return;
        }
        if (row == null)
        {
            npcDetailQuestId = null;
            npcDetailObjectiveId = null;
            npcDetailEntityId = null;
            return;
        }

        final String questId = row.questId();
        final String objectiveId = row.objectiveId();
        final UUID entityId = row.entityId();
        // contentTop + 60 leaves room for the two info lines m_88315_ draws at +32 and +44.
        int rowY = contentTop + 60;

        // Role cycles giver -> target -> escort -> guard -> vendor -> giver on each click.
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Role: " + row.role()), b ->
        {
            // An unknown role gives indexOf -1, so (-1 + 1) % 5 picks index 0 and the next role is
            // "giver"; a known role steps forward and "vendor" wraps back to "giver". The role
            // comes from the row captured when this view was built, so repeated clicks before the
            // next rebuild() all send the same next role.
            int idx = Arrays.asList(NPC_ROLES).indexOf(row.role());
            String next = NPC_ROLES[(idx + 1) % NPC_ROLES.length];
            ModNetworking.CHANNEL.sendToServer(new C2SSetNpcRolePacket(questId, objectiveId, entityId, next));
            ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
        }).bounds(x + 2, rowY, f_97726_ - 4, ROW_HEIGHT - 2).build());
        rowY += 20;

        // up to 3 offered quests, each with an X to remove
        int shownOffers = Math.min(3, row.offerQuestIds().size());
        for (int i = 0; i < shownOffers; i++)
        {
            final String offerQuestId = row.offerQuestIds().get(i);
            // This is a label-only button; clicking it does nothing.
            addButton(ThemedButton.themedBuilder(Component.m_237113_("Offers: " + offerQuestId), b ->
            {
            }).bounds(x + 2, rowY, f_97726_ - 20, 14).build());
            addButton(ThemedButton.themedBuilder(Component.m_237113_("X"), b ->
            {
                ModNetworking.CHANNEL.sendToServer(new C2SNpcOfferQuestPacket(questId, objectiveId, entityId, offerQuestId, false));
                ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            }).bounds(x + f_97726_ - 18, rowY, 16, 14).style(ThemedButton.ButtonStyle.DANGER).build());
            rowY += 16;
        }

        rowY += 10;
        EditBoxSnapshot offerSnap = EditBoxSnapshot.of(offerQuestIdBox);
        offerQuestIdBox = new EditBox(this.f_96547_, x + 2, rowY, f_97726_ - 4, 14, Component.m_237113_("Offer quest id"));
        offerQuestIdBox.m_94199_(32);
        offerQuestIdBox.m_257771_(Component.m_237113_("quest id to offer"));
        restoreEditBox(offerQuestIdBox, offerSnap);
        this.m_142416_(offerQuestIdBox);
        rowY += 18;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("+ Add Offer Quest"), b ->
        {
            if (offerQuestIdBox == null)
            {
                return;
            }
            String offerQuestId = offerQuestIdBox.m_94155_().trim();
            if (offerQuestId.isEmpty())
            {
                return;
            }
            ModNetworking.CHANNEL.sendToServer(new C2SNpcOfferQuestPacket(questId, objectiveId, entityId, offerQuestId, true));
            ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            offerQuestIdBox.m_94144_("");
        }).bounds(x + 2, rowY, f_97726_ - 4, ROW_HEIGHT - 2).style(ThemedButton.ButtonStyle.PRIMARY).build());

        rowY += 20;
        addButton(ThemedButton.themedBuilder(Component.m_237113_("Remove Binding"), b ->
        {
            ModNetworking.CHANNEL.sendToServer(new C2SRemoveNpcBindingPacket(questId, objectiveId, entityId));
            ModNetworking.CHANNEL.sendToServer(new C2SRequestQuestsPacket());
            // No rebuild() here either. The editor stays until the next rebuild, which shows the
            // list.
            npcDetailQuestId = null;
            npcDetailObjectiveId = null;
            npcDetailEntityId = null;
        }).bounds(x + 2, rowY, f_97726_ - 4, ROW_HEIGHT - 2).style(ThemedButton.ButtonStyle.DANGER).build());
    }

    /** First 8 characters of the UUID, for compact labels. */
    private static String shortUuid(UUID id)
    {
        // UUID.toString() is always 36 characters, so this substring cannot fail. The 8 characters
        // are the group before the first dash.
        return id.toString().substring(0, 8);
    }

    /** Renders the panel background. */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY)
    {
        int x = guiLeft();
        int y = guiTop();
        guiGraphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF23262B);
    }

    /** No-op. The default container-label draw is replaced by {@link #m_88315_}'s own titles. */
    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY)
    {
        // Titles are drawn in m_88315_.
    }

    /** Draws the panel title, the active tab's heading, and (if it has one) its body/summary/placeholder text. */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        int x = guiLeft();
        int y = guiTop();
        // The title sits 14 pixels above the panel's top, above the tab bar, which starts 2 pixels
        // above it.
        GuiText.drawCenteredString(guiGraphics, this.f_96547_, "Quest Wand", x + f_97726_ / 2, y - 14, 0xFFFFFF);
        int tabIndex = activeTab.ordinal();
        int contentTop = contentTop();
        GuiText.drawString(guiGraphics, this.f_96547_, TAB_TITLES[tabIndex], x + 2, contentTop, 0xFFFFFF, false);
        String placeholder = PLACEHOLDER_MESSAGES[tabIndex];
        // Tabs with a placeholder draw only that line. rebuild() builds no widgets for them
        // either, since they fall to its default branch.
        if (placeholder != null)
        {
            GuiText.drawString(guiGraphics, this.f_96547_, placeholder, x + 2, contentTop + 14, 0xA0A0A0, false);
            return;
        }

        // Per-tab contextual text drawn above the live button rows.
        switch (activeTab)
        {
            case SELECT_QUEST ->
            {
                if (ClientQuestState.getEntries().isEmpty())
                {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No quests yet - use Create New Quest.", x + 2, contentTop + 14, 0xE0E0E0, false);
                }
            }
            case CREATE_QUEST ->
            {
                GuiText.drawString(guiGraphics, this.f_96547_, "Quest ID:", x + 2, contentTop + 14, 0xA0A0A0, false);
                GuiText.drawString(guiGraphics, this.f_96547_, "Quest Name:", x + 2, contentTop + 14 + 30, 0xA0A0A0, false);
            }
            case EDIT_QUEST ->
            {
                S2CSyncQuestsPacket.Entry entry = selectedQuestId != null ? findEntry(selectedQuestId) : null;
                GuiText.drawString(guiGraphics, this.f_96547_, "Description:", x + 2, contentTop + 14, 0xA0A0A0, false);
                if (entry != null)
                {
                    int rowY = contentTop + 14 + 10 + ROW_HEIGHT + ROW_HEIGHT;
                    GuiText.drawString(guiGraphics, this.f_96547_, "Rewards: see Edit Rewards below", x + 2, rowY, 0xE0E0E0, false);
                    // The label lands at contentTop() + 96, 10 pixels above the player-name box.
                    // That box sits at contentTop() + 106 (24 + 18 + 18 + 14 + 32) in
                    // buildEditQuestTab.
                    GuiText.drawString(guiGraphics, this.f_96547_, "Player Name:", x + 2, rowY + 14 + 14 + 8, 0xA0A0A0, false);
                }
            }
            case OBJECTIVES ->
            {
                if (selectedQuestId != null)
                {
                    S2CSyncQuestsPacket.Entry entry = findEntry(selectedQuestId);
                    if (entry != null && entry.objectives.isEmpty())
                    {
                        GuiText.drawString(guiGraphics, this.f_96547_, "No objectives yet - use Create Objective below.", x + 2, contentTop + 14, 0xE0E0E0, false);
                    }
                }
            }
            case ZONES ->
            {
                if (zoneDetailQuestId != null && zoneDetailObjectiveId != null)
                {
                    S2CSyncQuestsPacket.Entry entry = findEntry(zoneDetailQuestId);
                    S2CSyncQuestsPacket.ObjectiveSummary objective = entry != null ? findObjective(entry, zoneDetailObjectiveId) : null;
                    if (entry != null && objective != null)
                    {
                        GuiText.drawString(guiGraphics, this.f_96547_, "Quest: " + entry.name, x + 2, contentTop + 32, 0xE0E0E0, false);
                        GuiText.drawString(guiGraphics, this.f_96547_, "Objective: " + objective.name, x + 2, contentTop + 44, 0xE0E0E0, false);
                        GuiText.drawString(guiGraphics, this.f_96547_, objective.zoneShape + " in " + objective.zoneDimension, x + 2, contentTop + 56, 0xA0A0A0, false);
                    }
                }
                else if (allZoneRows().isEmpty())
                {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No zones bound yet.", x + 2, contentTop + 14, 0xE0E0E0, false);
                }
            }
            case NPCS_TRIGGERS ->
            {
                if (npcDetailEntityId != null)
                {
                    NpcRow row = findNpcRow(npcDetailQuestId, npcDetailObjectiveId, npcDetailEntityId);
                    if (row != null)
                    {
                        GuiText.drawString(guiGraphics, this.f_96547_, row.questName() + " / " + row.objectiveName(), x + 2, contentTop + 32, 0xE0E0E0, false);
                        GuiText.drawString(guiGraphics, this.f_96547_, "Entity: " + shortUuid(row.entityId()), x + 2, contentTop + 44, 0xA0A0A0, false);
                    }
                }
                else if (allNpcRows().isEmpty())
                {
                    GuiText.drawString(guiGraphics, this.f_96547_, "No NPCs bound yet.", x + 2, contentTop + 14, 0xE0E0E0, false);
                    GuiText.drawString(guiGraphics, this.f_96547_, "Trigger binding: use /core wand trigger ...", x + 2, contentTop + 24, 0x707070, false);
                }
            }
            default ->
            {
                // No contextual text for any other tab yet.
            }
        }
    }

    /** The game keeps running while this screen is open. */
    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
