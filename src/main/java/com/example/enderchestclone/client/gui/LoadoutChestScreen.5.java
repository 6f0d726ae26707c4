package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SCreateRpgLoadoutPresetPacket;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client screen for the loadout chest. Most panels edit local "pending" settings, which only leave
 * this screen through onSaveServerSettingsPressed. The exception is the RPG preset button, which
 * sends its own packet.
 */
public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {
    private EditBox rpgLoadoutTabNameBox;

    private enum OptionsView {
        MAIN, MAPS_LIST, MAP_CONFIG, AMMO_SETTINGS, WARP_TAB_CONFIG, SERVER_SETTINGS, CLASSIC_CS_SETTINGS, SHOP_PRICES, RANK_OPTIONS, CCS_OPTIONS, RPG_OPTIONS, FPS_OPTIONS, MORPH_CORE, TEXT_FONT, ADVANCED_MAP, TEMPLATES
    }

    /**
     * Top-level panel selector. Back buttons restore the parent view and rebuild, so panels nest:
     * Advanced Map returns to RPG_OPTIONS, and the other panels shown return to SERVER_SETTINGS.
     */
    private OptionsView optionsView = OptionsView.MAIN;
    private final List<Button> serverSettingsButtons = new ArrayList<>();
    /**
     * Pending values start from these defaults. FPS and Ranks start ON, utility slots start at 3,
     * and the flask tab starts at 1.
     */
    private boolean pendingGlobalClassesEnabled = false;
    private boolean pendingGlobalRpgLoadoutEnabled = false;
    private boolean pendingGlobalPerksEnabled = false;
    private int pendingUtilitySlotCount = 3;
    private boolean pendingGlobalHubEnabled = false;
    private boolean pendingGlobalSkillTreeEnabled = false;
    private boolean pendingGlobalClassicCsEnabled = false;
    private boolean pendingGlobalFpsEnabled = true;
    private boolean pendingGlobalQuestsEnabled = false;
    private boolean pendingGlobalBronzeRankEnabled = false;
    private boolean pendingGlobalRankEnabled = true;
    /**
     * Null means no morph block is chosen. Clear sets it back to null, and then no list entry
     * counts as selected.
     */
    private @Nullable String pendingMorphBlockId = null;
    /**
     * This outlives morphBlockSearchBox. Each rebuild makes a new box seeded from it, so the typed
     * query survives rebuildAll.
     */
    private String morphBlockSearch = "";
    private EditBox morphBlockSearchBox;
    /**
     * Index of the first visible match. refreshMorphBlockEntries clamps it to 0..max(0, matches -
     * 6).
     */
    private int morphBlockScroll = 0;
    /**
     * Holds the list rows and the ^/v buttons. Every refresh removes all of them from the screen
     * before adding new ones, so none pile up.
     */
    private final List<Button> morphBlockEntryButtons = new ArrayList<>();

    private enum MorphCoreView {
        CHOICE, ALL, SINGULAR
    }

    /**
     * Sub-view inside the morph core panel. Its own Back buttons return to CHOICE rather than
     * leaving the panel.
     */
    private MorphCoreView morphCoreView = MorphCoreView.CHOICE;
    private int pendingFlaskTabValue = 1;
    private boolean pendingGlobalRpgMapEnabled = false;

    /**
     * Holds the value, focus and cursor of a box that is about to be replaced on rebuild. A null
     * box gives an empty, unfocused snapshot at cursor 0, so the first build starts blank.
     */
    private record EditBoxSnapshot(String value, boolean focused, int cursor) {
        static EditBoxSnapshot of(@Nullable EditBox box) {
            return box == null ? new EditBoxSnapshot("", false, 0)
                    : new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    private void buildFpsOptionsPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.SERVER_SETTINGS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button fpsButton = ThemedButton
                .themedBuilder(Component.m_237113_("FPS: " + (pendingGlobalFpsEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalFpsPressed())
                .bounds(guiLeft + 2, panelY, 176, 14).build();

        serverSettingsButtons.add(fpsButton);
        this.m_142416_(fpsButton);

        Button perksButton = ThemedButton
                .themedBuilder(Component.m_237113_("Perks: " + (pendingGlobalPerksEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalPerksPressed())
                .bounds(guiLeft + 2, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(perksButton);
        this.m_142416_(perksButton);

        Button utilityButton = ThemedButton.themedBuilder(
                Component.m_237113_("Utility Slots: " + pendingUtilitySlotCount),
                btn -> onCycleUtilitySlotCountPressed()).bounds(guiLeft + 89, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(utilityButton);
        this.m_142416_(utilityButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + 2, panelY + 36, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    private void buildMorphCoreChoicePanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.SERVER_SETTINGS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button allButton = ThemedButton.themedBuilder(Component.m_237113_("Morph All"), btn -> {
            morphCoreView = MorphCoreView.ALL;
            rebuildAll();
        }).bounds(guiLeft + 2, guiTop + 34, this.f_97726_ - 4, 18).build();

        serverSettingsButtons.add(allButton);
        this.m_142416_(allButton);

        Button singularButton = ThemedButton.themedBuilder(Component.m_237113_("Singular Morph"), btn -> {
            morphCoreView = MorphCoreView.SINGULAR;
            rebuildAll();
        }).bounds(guiLeft + 2, guiTop + 56, this.f_97726_ - 4, 18).build();

        serverSettingsButtons.add(singularButton);
        this.m_142416_(singularButton);
    }

    private void buildMorphAllPanel() {
        serverSettingsButtons.clear();
        // Rows left from an earlier build are removed here, because refreshMorphBlockEntries only
        // removes what is still in this list.
        for (Button button : morphBlockEntryButtons) {
            this.m_169411_(button);
        }
        morphBlockEntryButtons.clear();
        morphBlockSearchBox = null;

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            morphCoreView = MorphCoreView.CHOICE;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button clearButton = ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> {
            pendingMorphBlockId = null;
            rebuildAll();
        }).style(ThemedButton.ButtonStyle.DANGER).bounds(guiLeft + this.f_97726_ - 50, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(clearButton);
        this.m_142416_(clearButton);

        morphBlockSearchBox = new EditBox(this.f_96547_, guiLeft, guiTop + 32, this.f_97726_, 14,
                Component.m_237113_("Search blocks"));
        morphBlockSearchBox.m_94199_(64);
        morphBlockSearchBox.m_94144_(morphBlockSearch);
        // A new query changes the match list, so the scroll resets to the top before the rows are
        // rebuilt.
        morphBlockSearchBox.m_94151_(text -> {
            morphBlockSearch = text;
            morphBlockScroll = 0;
            refreshMorphBlockEntries();
        });
        this.m_142416_(morphBlockSearchBox);
        this.m_264313_(morphBlockSearchBox);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + this.f_97726_ - 60, guiTop + 32, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);

        // This refresh runs after the search box and Save exist, so only the rows and arrows are
        // redone when scrolling or typing.
        refreshMorphBlockEntries();
    }

    private void refreshMorphBlockEntries() {
        for (Button button : morphBlockEntryButtons) {
            this.m_169411_(button);
        }
        morphBlockEntryButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        // The match is a case-insensitive substring test on the full key string. A blank or
        // all-space query matches every block.
        String query = morphBlockSearch.trim().toLowerCase(Locale.ROOT);
        List<ResourceLocation> matches = new ArrayList<>();
        for (ResourceLocation key : ForgeRegistries.BLOCKS.getKeys()) {
            if (query.isEmpty() || key.toString().toLowerCase(Locale.ROOT).contains(query)) {
                matches.add(key);
            }
        }
        // Sorting by key string makes the row order, and so each scroll offset, depend only on the
        // keys.
        matches.sort(Comparator.comparing(ResourceLocation::toString));

        // Six rows fit. For example, 20 matches give maxScroll 14. With 3 matches maxScroll is 0,
        // so a stale scroll of 10 is clamped to 0 and 3 rows are shown.
        int maxScroll = Math.max(0, matches.size() - 6);
        morphBlockScroll = Math.min(morphBlockScroll, maxScroll);

        int listTop = guiTop + 52;
        int lineH = 14;
        // This is at most 6, and it is never negative because the scroll was just clamped. With no
        // matches the loop draws nothing.
        int rowsShown = Math.min(6, matches.size() - morphBlockScroll);
        for (int i = 0; i < rowsShown; i++) {
            ResourceLocation key = matches.get(morphBlockScroll + i);
            String keyString = key.toString();
            int rowY = listTop + i * lineH;
            Button entryButton = ThemedButton.themedBuilder(Component.m_237113_(keyString), btn -> {
                // keyString is a fresh local each pass, so each row's handler picks its own key.
                pendingMorphBlockId = keyString;
                rebuildAll();
            }).bounds(guiLeft, rowY, this.f_97726_ - 20, lineH - 1).build();
            // The row for the current pending block is the only one with f_93623_ false.
            entryButton.f_93623_ = !keyString.equals(pendingMorphBlockId);
            morphBlockEntryButtons.add(entryButton);
            this.m_142416_(entryButton);
        }

        // The arrows appear only when there are more than 6 matches.
        if (maxScroll > 0) {
            Button upButton = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> {
                // Arrows call refresh rather than rebuildAll, so the search box is not rebuilt.
                morphBlockScroll = Math.max(0, morphBlockScroll - 1);
                refreshMorphBlockEntries();
            }).bounds(guiLeft + this.f_97726_ - 18, listTop, 18, lineH).build();
            upButton.f_93623_ = morphBlockScroll > 0;
            morphBlockEntryButtons.add(upButton);
            this.m_142416_(upButton);

            Button downButton = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> {
                // This uses the maxScroll captured by this refresh. That is valid because the
                // arrows are recreated on every refresh.
                morphBlockScroll = Math.min(maxScroll, morphBlockScroll + 1);
                refreshMorphBlockEntries();
            }).bounds(guiLeft + this.f_97726_ - 18, listTop + 6 * lineH - lineH, 18, lineH).build();
            downButton.f_93623_ = morphBlockScroll < maxScroll;
            morphBlockEntryButtons.add(downButton);
            this.m_142416_(downButton);
        }
    }

    private void buildSingularMorphPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            morphCoreView = MorphCoreView.CHOICE;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);
    }

    private void buildRpgOptionsPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.SERVER_SETTINGS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();

        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button classesButton = ThemedButton
                .themedBuilder(Component.m_237113_("Classes: " + (pendingGlobalClassesEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalClassesPressed())
                .bounds(guiLeft + 2, panelY, 85, 14).build();

        serverSettingsButtons.add(classesButton);
        this.m_142416_(classesButton);

        Button rpgButton = ThemedButton
                .themedBuilder(Component.m_237113_("RPG Loadout: " + (pendingGlobalRpgLoadoutEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalRpgLoadoutPressed())
                .bounds(guiLeft + 89, panelY, 85, 14).build();

        serverSettingsButtons.add(rpgButton);
        this.m_142416_(rpgButton);

        Button skillTreeButton = ThemedButton
                .themedBuilder(Component.m_237113_("Skill Tree: " + (pendingGlobalSkillTreeEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalSkillTreePressed())
                .bounds(guiLeft + 2, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(skillTreeButton);
        this.m_142416_(skillTreeButton);

        Button questsButton = ThemedButton
                .themedBuilder(Component.m_237113_("Quests: " + (pendingGlobalQuestsEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalQuestsPressed())
                .bounds(guiLeft + 89, panelY + 18, 85, 14).build();

        serverSettingsButtons.add(questsButton);
        this.m_142416_(questsButton);

        Button flaskTabBackButton = ThemedButton.themedBuilder(Component.m_237113_("< Flask Tab"),
                btn -> onCycleFlaskTabValuePressed(-1)).bounds(guiLeft + 2, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(flaskTabBackButton);
        this.m_142416_(flaskTabBackButton);

        Button flaskTabForthButton = ThemedButton.themedBuilder(Component.m_237113_(pendingFlaskTabValue + " >"),
                btn -> onCycleFlaskTabValuePressed(1)).bounds(guiLeft + 89, panelY + 36, 85, 14).build();
        serverSettingsButtons.add(flaskTabForthButton);
        this.m_142416_(flaskTabForthButton);

        Button advancedMapButton = ThemedButton.themedBuilder(Component.m_237113_("Advanced Map"), btn -> onManageAdvancedMapPressed()).bounds(guiLeft + 2, panelY + 54, 85, 14).build();
        serverSettingsButtons.add(advancedMapButton);
        this.m_142416_(advancedMapButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + 2, panelY + 72, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);

        // The snapshot is taken before the field is overwritten, so a half-typed preset name
        // survives the rebuild that every toggle on this panel triggers.
        EditBoxSnapshot rpgLoadoutTabNameSnapshot = EditBoxSnapshot.of(rpgLoadoutTabNameBox);
        rpgLoadoutTabNameBox = new EditBox(this.f_96547_, guiLeft + 2, panelY + 90, 120, 14,
                Component.m_237113_("Preset name"));
        rpgLoadoutTabNameBox.m_94199_(64);
        rpgLoadoutTabNameBox.m_257771_(Component.m_237113_("RPG Loadout preset name"));
        restoreEditBox(rpgLoadoutTabNameBox, rpgLoadoutTabNameSnapshot);
        this.m_142416_(rpgLoadoutTabNameBox);

        Button createRpgLoadoutButton = ThemedButton.themedBuilder(Component.m_237113_("Create RPG Loadout"),
                btn -> onCreateRpgLoadoutPressed()).bounds(guiLeft + 124, panelY + 90, 85, 14).build();
        serverSettingsButtons.add(createRpgLoadoutButton);
        this.m_142416_(createRpgLoadoutButton);
    }

    private void onCreateRpgLoadoutPressed() {
        // The box is null until the RPG panel has been built.
        if (rpgLoadoutTabNameBox == null) return;
        String name = rpgLoadoutTabNameBox.m_94155_().trim();
        // Blank or all-space names are never sent.
        if (name.isEmpty()) return;
        ModNetworking.CHANNEL.sendToServer(new C2SCreateRpgLoadoutPresetPacket(name));
        // The box is cleared only after the packet is queued, so a rejected name (empty or too
        // short) keeps its text.
        rpgLoadoutTabNameBox.m_94144_("");
    }

    private void onManageAdvancedMapPressed() {
        optionsView = OptionsView.ADVANCED_MAP;
        rebuildAll();
    }

    private void buildAdvancedMapPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> {
            optionsView = OptionsView.RPG_OPTIONS;
            rebuildAll();
        }).bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        // This toggles inline instead of through an onToggle method, and it also rebuilds so the
        // label updates.
        Button rpgMapButton = ThemedButton.themedBuilder(Component.m_237113_("RPG Map: " + (pendingGlobalRpgMapEnabled ? "ON" : "OFF")), btn -> {
            pendingGlobalRpgMapEnabled = !pendingGlobalRpgMapEnabled;
            rebuildAll();
        }).bounds(guiLeft + 2, panelY, this.f_97726_ - 4, 14).build();
        serverSettingsButtons.add(rpgMapButton);
        this.m_142416_(rpgMapButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"), btn -> onSaveServerSettingsPressed())
                .bounds(guiLeft + 2, panelY + 18, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    /**
     * Cycles through 1..5 with wrap-around. For example, 5 + 1 gives 1 and 1 - 1 gives 5. Any step
     * that lands outside the range snaps to the opposite end rather than wrapping by modulo, so 3
     * + 4 gives 1.
     */
    private void onCycleFlaskTabValuePressed(int direction) {
        int next = pendingFlaskTabValue + direction;
        if (next < 1)
            next = 5;
        else if (next > 5)
            next = 1;

        pendingFlaskTabValue = next;

        rebuildAll();
    }

    private void buildRankOptionsPanel() {
        serverSettingsButtons.clear();

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop = (this.f_96544_ - this.f_97727_) / 2;
        int panelY = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToCcsOptions())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        serverSettingsButtons.add(backButton);
        this.m_142416_(backButton);

        Button rankToggle = ThemedButton
                .themedBuilder(Component.m_237113_("Ranks: " + (pendingGlobalRankEnabled ? "ON" : "OFF")),
                        btn -> onToggleGlobalRankPressed())
                .bounds(guiLeft + 2, panelY, 176, 14).build();
        serverSettingsButtons.add(rankToggle);
        this.m_142416_(rankToggle);

        Button bronzeRankButton = ThemedButton.themedBuilder(
                Component.m_237113_("Bronze Rank: " + (pendingGlobalBronzeRankEnabled ? "ON" : "OFF")),
                btn -> onToggleGlobalBronzeRankPressed()).bounds(guiLeft + 2, panelY + 18, 176, 14).build();
        // Bronze rank follows the master Ranks toggle. Its own pending value is kept while Ranks
        // is OFF. The toggle below rebuilds the panel, so this line is re-evaluated.
        bronzeRankButton.f_93623_ = pendingGlobalRankEnabled;
        serverSettingsButtons.add(bronzeRankButton);
        this.m_142416_(bronzeRankButton);

        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"),
                btn -> onSaveServerSettingsPressed()).bounds(guiLeft + 2, panelY + 36, 60, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY).build();
        serverSettingsButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    /**
     * Each toggle flips one pending flag and then rebuilds, because the labels are fixed when a
     * button is built.
     */
    private void onToggleGlobalRankPressed() {
        pendingGlobalRankEnabled = !pendingGlobalRankEnabled;
        rebuildAll();
    }

    private void onToggleGlobalHubPressed() {
        pendingGlobalHubEnabled = !pendingGlobalHubEnabled;
        rebuildAll();
    }

    private void onToggleGlobalSkillTreePressed() {
        pendingGlobalSkillTreeEnabled = !pendingGlobalSkillTreeEnabled;
        rebuildAll();
    }

    private void onToggleGlobalClassicCsPressed() {
        pendingGlobalClassicCsEnabled = !pendingGlobalClassicCsEnabled;
        rebuildAll();
    }

    private void onToggleGlobalFpsPressed() {
        pendingGlobalFpsEnabled = !pendingGlobalFpsEnabled;
        rebuildAll();
    }

    private void onToggleGlobalQuestsPressed() {
        pendingGlobalQuestsEnabled = !pendingGlobalQuestsEnabled;
        rebuildAll();
    }

    private void onToggleGlobalBronzeRankPressed() {
        pendingGlobalBronzeRankEnabled = !pendingGlobalBronzeRankEnabled;
        rebuildAll();
    }

    private void onToggleGlobalClassesPressed() {
        pendingGlobalClassesEnabled = !pendingGlobalClassesEnabled;
        rebuildAll();
    }

    private void onToggleGlobalRpgLoadoutPressed() {
        pendingGlobalRpgLoadoutEnabled = !pendingGlobalRpgLoadoutEnabled;
        rebuildAll();
    }

}
