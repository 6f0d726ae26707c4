package com.example.enderchestclone.client.gui;
import com.example.enderchestclone.client.ClientGlobalTogglesState;
import com.example.enderchestclone.client.ClientMapConfigState;
import com.example.enderchestclone.client.ClientShopCatalogState;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAddTeamPacket;
import com.example.enderchestclone.network.packets.C2SClearBombSitesPacket;
import com.example.enderchestclone.network.packets.C2SClearObjectivePointsPacket;
import com.example.enderchestclone.network.packets.C2SCreateMapPacket;
import com.example.enderchestclone.network.packets.C2SDeleteMapPacket;
import com.example.enderchestclone.network.packets.C2SRemoveTeamPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapConfigsPacket;
import com.example.enderchestclone.network.packets.C2SRequestShopCatalogPacket;
import com.example.enderchestclone.network.packets.C2SSetGlobalTogglesPacket;
import com.example.enderchestclone.network.packets.C2SSetMapConfigPacket;
import com.example.enderchestclone.network.packets.C2SSetShopPricesPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket;
import com.example.enderchestclone.network.packets.S2CSyncShopCatalogPacket;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    private enum OptionsView { MAIN, MAPS_LIST, MAP_CONFIG, AMMO_SETTINGS, WARP_TAB_CONFIG, SERVER_SETTINGS, CLASSIC_CS_SETTINGS, SHOP_PRICES, RANK_OPTIONS, CCS_OPTIONS, RPG_OPTIONS, FPS_OPTIONS, MORPH_CORE, TEXT_FONT, ADVANCED_MAP, TEMPLATES }
    /** Options sub-panel currently shown. */
    private OptionsView optionsView = OptionsView.MAIN;
    /** Map name being configured (Map Config view), or null. */
    @javax.annotation.Nullable
    private String configuringMapName = null;

    // Maps list sub-panel
    private final java.util.List<Button> mapsListButtons = new java.util.ArrayList<>();
    private EditBox newMapNameBox;
    private Button addMapButton;

    // Map config
    private EditBox mapKillLimitBox;
    private EditBox mapTimerBox;
    private EditBox mapMinPlayersBox;
    private EditBox mapMaxPlayersBox;
    private EditBox mapGamemodeBox;

    // Teams
    private EditBox newTeamNameBox;

    // Turn-based config boxes
    private EditBox mapRoundsToWinBox;
    private EditBox mapMaxRoundsBox;
    private EditBox mapPlantSecondsBox;
    private EditBox mapDefuseSecondsBox;
    private EditBox mapBombFuseSecondsBox;
    private EditBox mapCaptureSecondsBox;
    private EditBox mapHardpointRotationBox;

    // Ammo Settings sub-panel
    private boolean ammoBoxesEdited = false;

    // ---- Server settings state (pending edits before save) ----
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
    /** Selected morph block id, or null. */
    @Nullable
    private String pendingMorphBlockId = null;
    /** Selected text font, or null. */
    @Nullable
    private String pendingTextFont = null;
    private int pendingTextScalePercent = 100;
    private boolean pendingGlobalRpgMapEnabled = false;

    // Classic CS Settings sub-panel
    private final java.util.List<Button> classicCsSettingsButtons = new java.util.ArrayList<>();

    // ---- Shop Prices panel ----
    private final java.util.List<Button> shopPricesButtons = new java.util.ArrayList<>();
    private final java.util.List<EditBox> shopPricesBoxes = new java.util.ArrayList<>();
    private int shopPricesScroll = 0;
    private final java.util.Map<String, String> shopPricesEdits = new java.util.HashMap<>();

    /**
     * -1 means no warp tab is selected.
     */
    private int configuringWarpTabIndex = -1;

    /** Captured text, focus and cursor of an edit box, kept across rebuilds. */
    private record EditBoxSnapshot(String value, boolean focused, int cursor) {
        /**
         * A missing box gives an empty, unfocused snapshot with the cursor at 0.
         */
        static EditBoxSnapshot of(@Nullable EditBox box) {
            return box == null ? new EditBoxSnapshot("", false, 0)
                    : new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    private void onToggleGlobalPerksPressed() {
        pendingGlobalPerksEnabled = !pendingGlobalPerksEnabled;
        rebuildAll();
    }

    /**
     * Cycles through 3, 4, 5, 6 and back to 3; only the pending value changes until Save.
     */
    private void onCycleUtilitySlotCountPressed() {
        int next = pendingUtilitySlotCount + 1;
        if (next > 6) next = 3;
        pendingUtilitySlotCount = next;
        rebuildAll();
    }

    /**
     * Sends every pending toggle in the packet's argument order. The win and loss Elo deltas are
     * not edited here and are passed through from ClientGlobalTogglesState, so saving keeps their
     * current values.
     */
    private void onSaveServerSettingsPressed() {
        boolean rpgMap = pendingGlobalRpgMapEnabled;
        boolean classicCs = pendingGlobalClassicCsEnabled;
        boolean fps = pendingGlobalFpsEnabled;
        ModNetworking.CHANNEL.sendToServer(new C2SSetGlobalTogglesPacket(
                pendingGlobalClassesEnabled,
                pendingGlobalRpgLoadoutEnabled,
                pendingGlobalPerksEnabled,
                pendingUtilitySlotCount,
                pendingGlobalHubEnabled,
                pendingGlobalSkillTreeEnabled,
                classicCs,
                fps,
                pendingGlobalQuestsEnabled,
                pendingGlobalBronzeRankEnabled,
                pendingGlobalRankEnabled,
                pendingMorphBlockId,
                pendingTextFont,
                pendingTextScalePercent,
                rpgMap,
                ClientGlobalTogglesState.getWinEloDelta(),
                ClientGlobalTogglesState.getLossEloDelta()
        ));
    }

    private void buildClassicCsSettingsPanel() {
        classicCsSettingsButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop  = (f_96544_ - f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToCcsOptions())
                .bounds(guiLeft, guiTop - 2, 50, 14)
                .build();
        classicCsSettingsButtons.add(backButton);
        m_142416_(backButton);
    }

    private void buildShopPricesPanel() {
        shopPricesButtons.clear();
        for (EditBox box : shopPricesBoxes) m_169411_(box);
        shopPricesBoxes.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop  = (f_96544_ - f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToCcsOptions())
                .bounds(guiLeft, guiTop - 2, 50, 14)
                .build();
        shopPricesButtons.add(backButton);
        m_142416_(backButton);

        Button saveAllButton = ThemedButton.themedBuilder(Component.m_237113_("Save All"), btn -> onSaveShopPricesPressed())
                .bounds(guiLeft + 52, guiTop - 2, f_97726_ - 52, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        shopPricesButtons.add(saveAllButton);
        m_142416_(saveAllButton);

        java.util.List<S2CSyncShopCatalogPacket.Entry> entries = ClientShopCatalogState.getEntries();
        // Five rows are shown, 16 px apart. maxScroll is clamped at 0, e.g. 12 entries give
        // maxScroll 7 (rows 7 to 11 at the bottom), and 3 entries give 0. The offset is clamped
        // again here because the catalog may have shrunk since the last build.
        int maxScroll = Math.max(0, entries.size() - 5);
        shopPricesScroll = Math.min(shopPricesScroll, maxScroll);
        int listY = guiTop + 16;
        // Never negative, since shopPricesScroll is at most max(0, size - 5); with 3 entries this
        // is 3.
        int visible = Math.min(5, entries.size() - shopPricesScroll);

        for (int i = 0; i < visible; i++) {
            S2CSyncShopCatalogPacket.Entry entry = entries.get(shopPricesScroll + i);
            int rowTop = listY + i * 16;
            EditBox box = new EditBox(f_96547_, guiLeft + f_97726_ - 40, rowTop, 38, 14, Component.m_237113_("Price"));
            box.m_94199_(8);
            // Only empty text or plain digits pass this check, so a parse failure on save comes
            // from empty or overflowing text.
            box.m_94153_(s -> s.isEmpty() || s.matches("[0-9]+"));
            // A pending edit for this entry wins over the catalog price, so typed values survive
            // scrolling and rebuilds until saved.
            String existing = shopPricesEdits.get(entry.id);
            box.m_94144_(existing != null ? existing : Integer.toString(entry.price));
            // Captured per row so the callback always writes under this entry's id, not whichever
            // row ends up at this index.
            final String entryId = entry.id;
            box.m_94151_(text -> shopPricesEdits.put(entryId, text));
            shopPricesBoxes.add(box);
            m_142416_(box);
        }

        // With no entries no rows were built and no scroll buttons are added.
        if (entries.isEmpty()) return;
        if (maxScroll > 0) {
            Button scrollUpButton = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> onScrollShopPrices(-1))
                    .bounds(guiLeft + f_97726_ - 16, listY, 12, 12)
                    .build();
            // Set from whether scrolling up is possible, so it is false at the top; the down
            // button below is set the same way at maxScroll.
            scrollUpButton.f_93623_ = shopPricesScroll > 0;
            shopPricesButtons.add(scrollUpButton);
            m_142416_(scrollUpButton);
            Button scrollDownButton = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> onScrollShopPrices(1))
                    .bounds(guiLeft + f_97726_ - 16, listY + 5 * 16 - 12, 12, 12)
                    .build();
            scrollDownButton.f_93623_ = shopPricesScroll < maxScroll;
            shopPricesButtons.add(scrollDownButton);
            m_142416_(scrollDownButton);
        }
    }

    private void onScrollShopPrices(int dir) {
        java.util.List<S2CSyncShopCatalogPacket.Entry> entries = ClientShopCatalogState.getEntries();
        int maxScroll = Math.max(0, entries.size() - 5);
        shopPricesScroll = Math.max(0, Math.min(maxScroll, shopPricesScroll + dir));
        rebuildAll();
    }

    /**
     * Writes the text of every visible price box into shopPricesEdits by its current row index
     * before sending, so the last typed values are included. Only parseable entries are sent:
     * empty text and values beyond int range make parseInt throw and are dropped. The map is then
     * cleared and the catalog re-requested, so rebuilt boxes show the server's prices.
     */
    private void onSaveShopPricesPressed() {
        // Ensure all visible edits are flushed.
        for (int i = 0; i < shopPricesBoxes.size(); i++) {
            EditBox box = shopPricesBoxes.get(i);
            int idx = shopPricesScroll + i;
            java.util.List<S2CSyncShopCatalogPacket.Entry> entries = ClientShopCatalogState.getEntries();
            if (idx < entries.size()) {
                shopPricesEdits.put(entries.get(idx).id, box.m_94155_());
            }
        }
        java.util.List<C2SSetShopPricesPacket.Entry> out = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, String> e : shopPricesEdits.entrySet()) {
            try {
                int price = Integer.parseInt(e.getValue().trim());
                out.add(new C2SSetShopPricesPacket.Entry(e.getKey(), price));
            } catch (NumberFormatException ignored) {
            }
        }
        ModNetworking.CHANNEL.sendToServer(new C2SSetShopPricesPacket(out));
        shopPricesEdits.clear();
        ModNetworking.CHANNEL.sendToServer(new C2SRequestShopCatalogPacket());
    }

    /**
     * Leaving to the main view drops the map and warp tab selection; -1 means no tab.
     */
    private void onBackToOptionsMain() {
        optionsView = OptionsView.MAIN;
        configuringMapName = null;
        configuringWarpTabIndex = -1;
        rebuildAll();
    }

    private void onBackToMapConfig() {
        optionsView = OptionsView.MAP_CONFIG;
        rebuildAll();
    }

    /**
     * Resets the edited flag each time the ammo view is opened.
     */
    private void onOpenMapAmmoSettingsPressed() {
        ammoBoxesEdited = false;
        optionsView = OptionsView.AMMO_SETTINGS;
        rebuildAll();
    }

    /**
     * Names are trimmed and blank names are ignored. The create packet is sent before the refresh
     * request, and the box is emptied only after a name was sent.
     */
    private void onAddMapPressed() {
        if (newMapNameBox == null) return;
        String name = newMapNameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        ModNetworking.CHANNEL.sendToServer(new C2SCreateMapPacket(name));
        newMapNameBox.m_94144_("");
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    private void onDeleteMapPressed(String mapName) {
        ModNetworking.CHANNEL.sendToServer(new C2SDeleteMapPacket(mapName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    private void onConfigureMapPressed(String mapName) {
        configuringMapName = mapName;
        // Cleared so it no longer matches the newly chosen map.
        mapConfigSeededFor = null;
        optionsView = OptionsView.MAP_CONFIG;
        // The refresh request follows so the config view gets current data for this map.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    private void buildMapsListPanel() {
        mapsListButtons.clear();
        int guiLeft = (f_96543_ - f_97726_) / 2;
        int guiTop  = (f_96544_ - f_97727_) / 2;
        int listY   = guiTop + 20;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> onBackToOptionsMain())
                .bounds(guiLeft, guiTop - 2, 50, 14)
                .build();
        mapsListButtons.add(backButton);
        m_142416_(backButton);

        java.util.List<S2CSyncMapConfigsPacket.MapEntry> maps = ClientMapConfigState.getMaps();
        int row = 0;
        for (S2CSyncMapConfigsPacket.MapEntry map : maps) {
            int rowY = listY + row * 14;
            // map.name is captured per row, so each button acts on its own map.
            Button configureButton = ThemedButton.themedBuilder(Component.m_237113_("Settings"), btn -> onConfigureMapPressed(map.name))
                    .bounds(guiLeft + 2, rowY, 70, 12)
                    .build();
            mapsListButtons.add(configureButton);
            m_142416_(configureButton);

            Button deleteButton = ThemedButton.themedBuilder(Component.m_237113_("X"), btn -> onDeleteMapPressed(map.name))
                    .bounds(guiLeft + f_97726_ - 20, rowY, 16, 12)
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .build();
            mapsListButtons.add(deleteButton);
            m_142416_(deleteButton);
            row++;
        }

        // The add row sits 6 px below the last map row, e.g. 3 maps give listY + 48.
        int addY = listY + maps.size() * 14 + 6;
        // Taken before the box is replaced, so typed text, focus and cursor carry over to the new
        // box.
        EditBoxSnapshot newMapNameSnap = EditBoxSnapshot.of(newMapNameBox);
        newMapNameBox = new EditBox(f_96547_, guiLeft + 2, addY, 100, 14, Component.m_237113_("Map name"));
        newMapNameBox.m_94199_(64);
        newMapNameBox.m_257771_(Component.m_237113_("Map name"));
        restoreEditBox(newMapNameBox, newMapNameSnap);
        m_142416_(newMapNameBox);

        addMapButton = ThemedButton.themedBuilder(Component.m_237113_("+ Add Map"), btn -> onAddMapPressed())
                .bounds(guiLeft + 106, addY, 66, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapsListButtons.add(addMapButton);
        m_142416_(addMapButton);
    }

    /**
     * Needs both the team box and a selected map; a blank name is ignored.
     */
    private void onAddTeamPressed() {
        if (newTeamNameBox == null || configuringMapName == null) return;
        String team = newTeamNameBox.m_94155_().trim();
        if (team.isEmpty()) return;
        ModNetworking.CHANNEL.sendToServer(new C2SAddTeamPacket(configuringMapName, team));
        newTeamNameBox.m_94144_("");
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    private void onRemoveTeamPressed(String teamName) {
        if (configuringMapName == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SRemoveTeamPacket(configuringMapName, teamName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
        rebuildAll();
    }

    private boolean pendingTeamSwapValue = false;
    private boolean pendingParcoolValue  = true;
    private String mapConfigSeededFor = null;
    private int mapConfigTeamsY = 0;
    private static final int RANK_ICON_SIZE = 16;

    /**
     * Returns without sending unless a map is selected and every config box exists. Text that does
     * not parse falls back to the defaults below, e.g. an empty kill limit sends 30 and an empty
     * timer 300.
     */
    private void onSaveMapConfigPressed() {
        if (configuringMapName == null || mapKillLimitBox == null || mapTimerBox == null || mapMinPlayersBox == null
                || mapMaxPlayersBox == null || mapGamemodeBox == null || mapRoundsToWinBox == null
                || mapMaxRoundsBox == null || mapPlantSecondsBox == null || mapDefuseSecondsBox == null
                || mapBombFuseSecondsBox == null || mapCaptureSecondsBox == null || mapHardpointRotationBox == null) return;
        int kill = parseIntOrDefault(mapKillLimitBox.m_94155_(), 30);
        int timer = parseIntOrDefault(mapTimerBox.m_94155_(), 300);
        int min = parseIntOrDefault(mapMinPlayersBox.m_94155_(), 2);
        int max = parseIntOrDefault(mapMaxPlayersBox.m_94155_(), 64);
        // Trimmed but sent even when empty.
        String gamemode = mapGamemodeBox.m_94155_().trim();
        int roundsToWin = parseIntOrDefault(mapRoundsToWinBox.m_94155_(), 4);
        int maxRounds = parseIntOrDefault(mapMaxRoundsBox.m_94155_(), 7);
        int plantSeconds = parseIntOrDefault(mapPlantSecondsBox.m_94155_(), 5);
        int defuseSeconds = parseIntOrDefault(mapDefuseSecondsBox.m_94155_(), 7);
        int bombFuseSeconds = parseIntOrDefault(mapBombFuseSecondsBox.m_94155_(), 45);
        int captureSeconds = parseIntOrDefault(mapCaptureSecondsBox.m_94155_(), 8);
        int hardpointRotationSeconds = parseIntOrDefault(mapHardpointRotationBox.m_94155_(), 90);
        // The argument order must match C2SSetMapConfigPacket's constructor; team swap and Parcool
        // come from the pending toggles, not from boxes.
        ModNetworking.CHANNEL.sendToServer(new C2SSetMapConfigPacket(configuringMapName, gamemode, kill, timer, min, max, pendingTeamSwapValue, roundsToWin, maxRounds, plantSeconds, defuseSeconds, bombFuseSeconds, captureSeconds, hardpointRotationSeconds, pendingParcoolValue));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
    }

    private void onToggleParcoolPressed() {
        pendingParcoolValue = !pendingParcoolValue;
        rebuildAll();
    }

    /**
     * Unlike the team actions this neither rebuilds nor changes the view; only a refresh is
     * requested.
     */
    private void onClearBombSitesPressed() {
        if (configuringMapName == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SClearBombSitesPacket(configuringMapName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
    }

    private void onClearObjectivePointsPressed() {
        if (configuringMapName == null) return;
        ModNetworking.CHANNEL.sendToServer(new C2SClearObjectivePointsPacket(configuringMapName));
        ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
    }

    private void onToggleTeamSwapPressed() {
        pendingTeamSwapValue = !pendingTeamSwapValue;
        rebuildAll();
    }

    /**
     * Surrounding whitespace is ignored. "abc", "" or "3000000000" (beyond int range) all return
     * def.
     */
    private static int parseIntOrDefault(String text, int def) {
        try { return Integer.parseInt(text.trim()); } catch (NumberFormatException e) { return def; }
    }
}
