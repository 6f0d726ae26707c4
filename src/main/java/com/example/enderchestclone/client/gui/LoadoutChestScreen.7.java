package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientCustomTabsState;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAddWarpPacket;
import com.example.enderchestclone.network.packets.C2SRequestCustomTabsPacket;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Container screen for LoadoutChestMenu whose panels are rebuilt from scratch on each state change
 * via rebuildAll(). Any typed text or staged toggle that must survive a rebuild is therefore kept
 * in fields (the pending* values, EditBox snapshots) rather than in the widgets themselves.
 */
public class LoadoutChestScreen extends AbstractContainerScreen<LoadoutChestMenu> {

    @Nullable private String configuringMapName = null;
    private final List<Button> mapConfigTeamButtons = new ArrayList<>();

    private EditBox mapKillLimitBox;
    private EditBox mapTimerBox;
    private EditBox mapMinPlayersBox;
    private EditBox mapMaxPlayersBox;
    private EditBox mapGamemodeBox;
    private EditBox newTeamNameBox;
    private Button  saveMapConfigButton;
    private Button  addTeamButton;
    // SnD-specific config/round fields used by buildMapConfigPanel.
    private EditBox mapRoundsToWinBox;
    private EditBox mapMaxRoundsBox;
    private EditBox mapPlantSecondsBox;
    private EditBox mapDefuseSecondsBox;
    private EditBox mapBombFuseSecondsBox;
    // Domination/Hardpoint timing fields shown instead of SnD bomb fields for other modes.
    private EditBox mapCaptureSecondsBox;
    private EditBox mapHardpointRotationBox;
    // Pending ammo allocations staged by the +/- steppers in the Ammo Settings view.
    // Seeded from the loaded MapEntry while ammoBoxesEdited is false; it flips true on any
    // +/- press or infinite-ammo toggle so a later rebuild never wipes local edits.
    private int pendingPrimaryStacks = 2;
    private int pendingSecondaryStacks = 1;
    private int pendingExplosiveCount = 2;
    private boolean pendingInfiniteAmmo = false;
    private boolean ammoBoxesEdited = false;

    // Index of the tab currently being configured for warps (-1 = none).
    private int configuringWarpTabIndex = -1;
    // Named warp fields for adding a new named warp to a tab.
    private EditBox newWarpNameBox;
    private EditBox newWarpCommandBox;
    // Scroll offset for the named warps list in the warp tab config view.
    private int warpTabConfigScroll = 0;

    /**
     * Snapshot of an {@link EditBox}'s value/focus/cursor. Used to carry user input across
     * a full widget rebuild so a click elsewhere doesn't wipe whatever the user was typing.
     */
    private record EditBoxSnapshot(String value, boolean focused, int cursor) {
        /**
         * A null box, as on the very first build, yields an empty, unfocused snapshot at cursor 0.
         */
        static EditBoxSnapshot of(@Nullable EditBox box) {
            return box == null ? new EditBoxSnapshot("", false, 0)
                : new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
        }
    }

    // Pending "Swap mid-match" toggle staged by the map config panel.
    // Seeded from the current MapEntry whenever the panel is first built for a given map
    // (tracked via mapConfigSeededFor so a later rebuild doesn't clobber an edit in progress).
    private boolean pendingTeamSwapValue = false;
    // Pending parkour toggle for the map currently being configured; same staging flow as
    // pendingTeamSwapValue above. Defaults to true.
    private boolean pendingParcoolValue = true;
    private String mapConfigSeededFor = null;
    // Y origin of the team list in the map config panel.
    private int mapConfigTeamsY = 0;

    private void buildMapConfigPanel() {
        mapConfigTeamButtons.clear();
        if (configuringMapName == null) { onBackToOptionsMain(); return; }

        com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.MapEntry map = null;
        for (com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.MapEntry entry
                : com.example.enderchestclone.client.ClientMapConfigState.getMaps()) {
            if (entry.name.equals(configuringMapName)) { map = entry; break; }
        }
        if (map == null) { onBackToOptionsMain(); return; }

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop  = (this.f_96544_ - this.f_97727_) / 2;
        int panelY  = guiTop + 26;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onBackToOptionsMain())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        mapConfigTeamButtons.add(backButton);
        this.m_142416_(backButton);

        // Objects.equals because mapConfigSeededFor starts as null. A true result means the boxes
        // and toggles are seeded from the loaded MapEntry, and false means they are restored from
        // the snapshots below.
        boolean freshMapOpen = !java.util.Objects.equals(mapConfigSeededFor, configuringMapName);

        // Snapshot everything currently being typed BEFORE rebuilding, so a click elsewhere
        // (e.g. the team-swap toggle) doesn't erase whatever the user was in the middle of
        // entering. On a fresh map open the boxes are seeded from the loaded config instead.
        EditBoxSnapshot gamemodeSnap = EditBoxSnapshot.of(mapGamemodeBox);
        // These snapshots must be taken before the fields are reassigned to new boxes below;
        // taking them afterwards would capture the fresh, empty boxes.
        EditBoxSnapshot killLimitSnap = EditBoxSnapshot.of(mapKillLimitBox);
        EditBoxSnapshot timerSnap = EditBoxSnapshot.of(mapTimerBox);
        EditBoxSnapshot minPlayersSnap = EditBoxSnapshot.of(mapMinPlayersBox);
        EditBoxSnapshot maxPlayersSnap = EditBoxSnapshot.of(mapMaxPlayersBox);
        EditBoxSnapshot roundsToWinSnap = EditBoxSnapshot.of(mapRoundsToWinBox);
        EditBoxSnapshot maxRoundsSnap = EditBoxSnapshot.of(mapMaxRoundsBox);
        EditBoxSnapshot plantSecondsSnap = EditBoxSnapshot.of(mapPlantSecondsBox);
        EditBoxSnapshot defuseSecondsSnap = EditBoxSnapshot.of(mapDefuseSecondsBox);
        EditBoxSnapshot bombFuseSecondsSnap = EditBoxSnapshot.of(mapBombFuseSecondsBox);
        EditBoxSnapshot captureSecondsSnap = EditBoxSnapshot.of(mapCaptureSecondsBox);
        EditBoxSnapshot hardpointRotationSnap = EditBoxSnapshot.of(mapHardpointRotationBox);

        // "Gamemode" box is the first field in row 1.
        mapGamemodeBox = new EditBox(this.f_96547_, guiLeft + 2, panelY, 50, 14, Component.m_237113_("Gamemode"));
        mapGamemodeBox.m_94199_(24);
        if (freshMapOpen) mapGamemodeBox.m_94144_(map.gamemode);
        else restoreEditBox(mapGamemodeBox, gamemodeSnap);
        this.m_142416_(mapGamemodeBox);

        mapKillLimitBox = new EditBox(this.f_96547_, guiLeft + 54, panelY, 30, 14, Component.m_237113_("Kills"));
        mapKillLimitBox.m_94199_(4);
        if (freshMapOpen) mapKillLimitBox.m_94144_(Integer.toString(map.killLimit));
        else restoreEditBox(mapKillLimitBox, killLimitSnap);
        this.m_142416_(mapKillLimitBox);

        mapTimerBox = new EditBox(this.f_96547_, guiLeft + 86, panelY, 34, 14, Component.m_237113_("Seconds"));
        mapTimerBox.m_94199_(4);
        if (freshMapOpen) mapTimerBox.m_94144_(Integer.toString(map.timerSeconds));
        else restoreEditBox(mapTimerBox, timerSnap);
        this.m_142416_(mapTimerBox);

        // Player count limits: min/max number of players for this map.
        int row2Y = panelY + 26;
        mapMinPlayersBox = new EditBox(this.f_96547_, guiLeft + 2, row2Y, 24, 14, Component.m_237113_("Min"));
        mapMinPlayersBox.m_94199_(2);
        if (freshMapOpen) mapMinPlayersBox.m_94144_(Integer.toString(map.minPlayers));
        else restoreEditBox(mapMinPlayersBox, minPlayersSnap);
        this.m_142416_(mapMinPlayersBox);

        mapMaxPlayersBox = new EditBox(this.f_96547_, guiLeft + 28, row2Y, 24, 14, Component.m_237113_("Max"));
        mapMaxPlayersBox.m_94199_(2);
        if (freshMapOpen) mapMaxPlayersBox.m_94144_(Integer.toString(map.maxPlayers));
        else restoreEditBox(mapMaxPlayersBox, maxPlayersSnap);
        this.m_142416_(mapMaxPlayersBox);

        if (freshMapOpen) {
            pendingTeamSwapValue = map.allowTeamSwap;
            pendingParcoolValue = map.parcoolEnabled;
            // Recorded only after every box and toggle has been seeded, so later rebuilds for the
            // same map take the restore path and keep edits.
            mapConfigSeededFor = configuringMapName;
        }

        // "Swap mid-match" toggle button: reflects the current pending value.
        Button teamSwapButton = ThemedButton.themedBuilder(
                Component.m_237113_("Swap mid-match: " + (pendingTeamSwapValue ? "ON" : "OFF")),
                b -> onToggleTeamSwapPressed()
        ).bounds(guiLeft + 56, row2Y, 90, 14).build();
        mapConfigTeamButtons.add(teamSwapButton);
        this.m_142416_(teamSwapButton);

        saveMapConfigButton = ThemedButton.themedBuilder(Component.m_237113_("Save"), b -> onSaveMapConfigPressed())
                .bounds(guiLeft + this.f_97726_ - 30, panelY, 28, row2Y + 14 - panelY)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapConfigTeamButtons.add(saveMapConfigButton);
        this.m_142416_(saveMapConfigButton);

        // Mode-specific controls start below the Min/Max player count row.
        boolean isSnd = "snd".equalsIgnoreCase(map.gamemode);
        boolean isDom = "dom".equalsIgnoreCase(map.gamemode);
        boolean isHp = "hp".equalsIgnoreCase(map.gamemode);
        int extraY = row2Y + 20;

        // SnD-specific rounds-to-win, max-rounds, and timing fields -- only added to the
        // screen when this map is actually a Search & Destroy map.
        mapRoundsToWinBox = new EditBox(this.f_96547_, guiLeft + 2, extraY, 26, 14, Component.m_237113_("Rounds to win"));
        mapRoundsToWinBox.m_94199_(2);
        if (freshMapOpen) mapRoundsToWinBox.m_94144_(Integer.toString(map.roundsToWin));
        else restoreEditBox(mapRoundsToWinBox, roundsToWinSnap);
        mapMaxRoundsBox = new EditBox(this.f_96547_, guiLeft + 30, extraY, 26, 14, Component.m_237113_("Max rounds"));
        mapMaxRoundsBox.m_94199_(2);
        if (freshMapOpen) mapMaxRoundsBox.m_94144_(Integer.toString(map.maxRounds));
        else restoreEditBox(mapMaxRoundsBox, maxRoundsSnap);
        mapPlantSecondsBox = new EditBox(this.f_96547_, guiLeft + 58, extraY, 26, 14, Component.m_237113_("Plant sec"));
        mapPlantSecondsBox.m_94199_(2);
        if (freshMapOpen) mapPlantSecondsBox.m_94144_(Integer.toString(map.plantSeconds));
        else restoreEditBox(mapPlantSecondsBox, plantSecondsSnap);
        mapDefuseSecondsBox = new EditBox(this.f_96547_, guiLeft + 86, extraY, 26, 14, Component.m_237113_("Defuse sec"));
        mapDefuseSecondsBox.m_94199_(2);
        if (freshMapOpen) mapDefuseSecondsBox.m_94144_(Integer.toString(map.defuseSeconds));
        else restoreEditBox(mapDefuseSecondsBox, defuseSecondsSnap);
        mapBombFuseSecondsBox = new EditBox(this.f_96547_, guiLeft + 114, extraY, 30, 14, Component.m_237113_("Fuse sec"));
        mapBombFuseSecondsBox.m_94199_(3);
        if (freshMapOpen) mapBombFuseSecondsBox.m_94144_(Integer.toString(map.bombFuseSeconds));
        else restoreEditBox(mapBombFuseSecondsBox, bombFuseSecondsSnap);

        // Domination-only capture timing field.
        mapCaptureSecondsBox = new EditBox(this.f_96547_, guiLeft + 2, extraY, 26, 14, Component.m_237113_("Capture sec"));
        mapCaptureSecondsBox.m_94199_(2);
        if (freshMapOpen) mapCaptureSecondsBox.m_94144_(Integer.toString(map.captureSeconds));
        else restoreEditBox(mapCaptureSecondsBox, captureSecondsSnap);

        // Hardpoint-only rotation timing field, in the same spot as Domination's
        // capture-seconds field above.
        mapHardpointRotationBox = new EditBox(this.f_96547_, guiLeft + 2, extraY, 34, 14, Component.m_237113_("Rotation sec"));
        mapHardpointRotationBox.m_94199_(3);
        if (freshMapOpen) mapHardpointRotationBox.m_94144_(Integer.toString(map.hardpointRotationSeconds));
        else restoreEditBox(mapHardpointRotationBox, hardpointRotationSnap);

        // Number of 16px rows below extraY taken by the mode-specific controls.
        int extraRows = 0;
        if (isSnd) {
            extraRows = 2;
            this.m_142416_(mapRoundsToWinBox);
            this.m_142416_(mapMaxRoundsBox);
            this.m_142416_(mapPlantSecondsBox);
            this.m_142416_(mapDefuseSecondsBox);
            this.m_142416_(mapBombFuseSecondsBox);

            // Clear Bomb Sites button, on the second extra row.
            Button clearSites = ThemedButton.themedBuilder(
                    Component.m_237113_("Clear Bomb Sites (" + map.bombSiteCount + ")"),
                    b -> onClearBombSitesPressed()
            ).bounds(guiLeft + 2, extraY + 16, 130, 14)
             .style(ThemedButton.ButtonStyle.DANGER)
             .build();
            mapConfigTeamButtons.add(clearSites);
            this.m_142416_(clearSites);
        } else if (isDom || isHp) {
            extraRows = 1;
            if (isDom) this.m_142416_(mapCaptureSecondsBox);
            else this.m_142416_(mapHardpointRotationBox);

            // Clear Points button for objective points, on the same extra row.
            Button clearPoints = ThemedButton.themedBuilder(
                    Component.m_237113_("Clear Points (" + map.objectivePointCount + ")"),
                    b -> onClearObjectivePointsPressed()
            ).bounds(guiLeft + (isDom ? 32 : 40), extraY, 110, 14)
             .style(ThemedButton.ButtonStyle.DANGER)
             .build();
            mapConfigTeamButtons.add(clearPoints);
            this.m_142416_(clearPoints);
        }

        // Per-map parkour toggle (only shown when parkour is available at all), placed in
        // its own row below the mode-specific controls.
        if (com.example.enderchestclone.client.ClientGlobalTogglesState.isParcoolAvailable()) {
            // Each extra row is 16 px. For SnD (extraRows = 2) the toggle sits at extraY + 32; for
            // Dom/HP at extraY + 16; otherwise at extraY.
            int parcoolY = extraY + extraRows * 16;
            Button parcoolButton = ThemedButton.themedBuilder(
                    Component.m_237113_("Parkour: " + (pendingParcoolValue ? "ON" : "OFF")),
                    b -> onToggleParcoolPressed()
            ).bounds(guiLeft + 2, parcoolY, 85, 14).build();
            mapConfigTeamButtons.add(parcoolButton);
            this.m_142416_(parcoolButton);
            extraRows++;
        }

        // Entry point into the Ammo Settings view (infinite-ammo toggle + per-weapon
        // ammo allocation), shown in its own row below any SnD/parcool controls so it
        // doesn't collide with them.
        int ammoButtonY = extraY + extraRows * 16;
        Button ammoSettingsButton = ThemedButton.themedBuilder(
                Component.m_237113_("Ammo Settings"),
                b -> onOpenMapAmmoSettingsPressed()
        ).bounds(guiLeft + 2, ammoButtonY, 130, 14).build();
        mapConfigTeamButtons.add(ammoSettingsButton);
        this.m_142416_(ammoSettingsButton);
        extraRows++;

        // Worked example for SnD with parkour available: extraRows = 2 + 1 + 1 = 4, so the teams
        // start at extraY + 66, each team row is 14 px below the previous one.
        int teamsY = extraY + extraRows * 16 + 2;
        mapConfigTeamsY = teamsY;
        int row = 0;
        for (com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.TeamEntry team : map.teams) {
            int rowY = teamsY + row * 14;
            Button removeButton = ThemedButton.themedBuilder(Component.m_237113_("X"), b -> onRemoveTeamPressed(team.name))
                    .bounds(guiLeft + this.f_97726_ - 20, rowY, 16, 12)
                    .style(ThemedButton.ButtonStyle.DANGER)
                    .build();
            mapConfigTeamButtons.add(removeButton);
            this.m_142416_(removeButton);
            row++;
        }

        // "Add team" row.
        int addTeamY = teamsY + row * 14 + 4;
        // The new-team name is restored on every build, including a fresh map open, so text typed
        // for one map carries over to the next.
        EditBoxSnapshot newTeamNameSnap = EditBoxSnapshot.of(newTeamNameBox);
        newTeamNameBox = new EditBox(this.f_96547_, guiLeft + 2, addTeamY, 100, 14, Component.m_237113_("Team name"));
        newTeamNameBox.m_94199_(32);
        newTeamNameBox.m_257771_(Component.m_237113_("Team name"));
        restoreEditBox(newTeamNameBox, newTeamNameSnap);
        this.m_142416_(newTeamNameBox);
        addTeamButton = ThemedButton.themedBuilder(Component.m_237113_("+ Add Team"), b -> onAddTeamPressed())
                .bounds(guiLeft + 106, addTeamY, 66, 14)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapConfigTeamButtons.add(addTeamButton);
        this.m_142416_(addTeamButton);
    }

    /**
     * Per-map Ammo Settings view: an infinite-ammo toggle plus +/- steppers for the ammo
     * allocation (Primary stacks, Secondary stacks, Explosive count).
     * Primary and secondary ammo display in stacks of 64 but are committed to the server
     * as raw counts.
     */
    private void buildMapAmmoSettingsPanel() {
        // Clear and rebuild with every visit.
        mapConfigTeamButtons.clear();
        if (configuringMapName == null) { onBackToOptionsMain(); return; }

        int guiLeft = (this.f_96543_ - this.f_97726_) / 2;
        int guiTop  = (this.f_96544_ - this.f_97727_) / 2;

        Button backButton = ThemedButton.themedBuilder(Component.m_237113_("< Back"), b -> onBackToMapConfig())
                .bounds(guiLeft, guiTop - 2, 50, 14).build();
        mapConfigTeamButtons.add(backButton);
        this.m_142416_(backButton);

        // Seed the pending values from the loaded MapEntry until the user has edited them,
        // so in-progress edits aren't lost on rebuild.
        com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket.MapEntry config = null;
        // A map missing from the client state leaves config null. The pending values then keep
        // whatever they already hold (2/1/2 and OFF before any load).
        for (var entry : com.example.enderchestclone.client.ClientMapConfigState.getMaps()) {
            if (entry.name.equals(configuringMapName)) { config = entry; break; }
        }
        if (!ammoBoxesEdited && config != null) {
            pendingInfiniteAmmo = config.infiniteAmmoEnabled;
            // The raw count is shown as 64-item stacks, rounded to the nearest stack and clamped
            // to 1..5. For example, 96 becomes 2, 0 becomes 1, and 400 becomes 6, which is clamped
            // to 5.
            pendingPrimaryStacks = Mth.m_14045_(Math.round(config.ammoCountPrimary / 64.0f), 1, 5);
            pendingSecondaryStacks = Mth.m_14045_(Math.round(config.ammoCountSecondary / 64.0f), 1, 3);
            // Explosives are a plain count clamped to 1..5, with no stack conversion.
            pendingExplosiveCount = Mth.m_14045_(config.ammoCountExplosive, 1, 5);
        }

        // Infinite Ammo toggle: flips the pending value, marks the view as edited and
        // rebuilds so the label updates.
        Button infiniteAmmoButton = ThemedButton.themedBuilder(
                Component.m_237113_("Infinite Ammo: " + (pendingInfiniteAmmo ? "ON" : "OFF")),
                b -> {
                    pendingInfiniteAmmo = !pendingInfiniteAmmo;
                    ammoBoxesEdited = true;
                    rebuildAll();
                }
        ).bounds(guiLeft + 2, guiTop + 16, f_97726_ - 4, 16).build();
        mapConfigTeamButtons.add(infiniteAmmoButton);
        this.m_142416_(infiniteAmmoButton);

        int rowY = guiTop + 36;
        // Each row's bounds here must match what the clamp at load time uses (1..5, 1..3, 1..5).
        // Otherwise a loaded value could show outside the stepper's range.
        addAmmoStepperRow(guiLeft, rowY, pendingPrimaryStacks, 1, 5, v -> pendingPrimaryStacks = v);
        rowY += 18;
        addAmmoStepperRow(guiLeft, rowY, pendingSecondaryStacks, 1, 3, v -> pendingSecondaryStacks = v);
        rowY += 18;
        addAmmoStepperRow(guiLeft, rowY, pendingExplosiveCount, 1, 5, v -> pendingExplosiveCount = v);

        rowY += 22;
        Button saveButton = ThemedButton.themedBuilder(Component.m_237113_("Save"), b -> onSaveMapAmmoSettingsPressed())
                .bounds(guiLeft + 2, rowY, f_97726_ - 4, 16)
                .style(ThemedButton.ButtonStyle.PRIMARY)
                .build();
        mapConfigTeamButtons.add(saveButton);
        this.m_142416_(saveButton);
    }

    /**
     * Adds one "- value +" stepper row for the ammo panel, committing a new in-memory
     * value (and triggering a visual rebuild) on each click without sending anything to
     * the server until Save.
     */
    private void addAmmoStepperRow(int guiLeft, int rowY, int value, int min, int max, java.util.function.IntConsumer setter) {
        Button decButton = ThemedButton.themedBuilder(Component.m_237113_("-"), b -> {
            // The value is the one captured when this row was built, not the current field. This
            // is correct only because every click rebuilds the row with the new value. Pressing
            // "-" at the minimum still marks the view as edited and rebuilds.
            int next = Mth.m_14045_(value - 1, min, max);
            setter.accept(next);
            ammoBoxesEdited = true;
            rebuildAll();
        }).bounds(guiLeft + 82, rowY, 16, 14).build();
        mapConfigTeamButtons.add(decButton);
        this.m_142416_(decButton);

        // This button only displays the number, and its click handler does nothing.
        Button valueButton = ThemedButton.themedBuilder(Component.m_237113_(Integer.toString(value)), b -> {})
                .bounds(guiLeft + 100, rowY, 30, 14).build();
        valueButton.f_93623_ = false;
        mapConfigTeamButtons.add(valueButton);
        this.m_142416_(valueButton);

        Button incButton = ThemedButton.themedBuilder(Component.m_237113_("+"), b -> {
            int next = Mth.m_14045_(value + 1, min, max);
            setter.accept(next);
            ammoBoxesEdited = true;
            rebuildAll();
        }).bounds(guiLeft + 132, rowY, 16, 14).build();
        mapConfigTeamButtons.add(incButton);
        this.m_142416_(incButton);
    }

    /**
     * Stacks are converted back to raw counts here, so 3 primary stacks are sent as 192. A loaded
     * count that is not a multiple of 64 (say 100) is saved back as a whole number of stacks
     * (128).
     */
    private void onSaveMapAmmoSettingsPressed() {
        if (configuringMapName == null) return;
        com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                new com.example.enderchestclone.network.packets.C2SWandSetAmmoConfigPacket(
                        configuringMapName,
                        pendingInfiniteAmmo,
                        pendingPrimaryStacks * 64,
                        pendingSecondaryStacks * 64,
                        pendingExplosiveCount
                ));
        // The config is re-requested right after the set packet so the client's map state reflects
        // what the server stored.
        com.example.enderchestclone.network.ModNetworking.CHANNEL.sendToServer(
                new com.example.enderchestclone.network.packets.C2SRequestMapConfigsPacket());
    }

    // ----------------------------------------------------------------------------------
    //  Warp Tab Config mode
    // ----------------------------------------------------------------------------------

    private void onScrollWarpTabConfig(int direction) {
        java.util.List<com.example.enderchestclone.data.CustomTab> tabs = ClientCustomTabsState.getTabs();
        // The tab list can change under the screen, so the stored index is checked against its
        // current size before use.
        if (configuringWarpTabIndex < 0 || configuringWarpTabIndex >= tabs.size()) return;
        int count = tabs.get(configuringWarpTabIndex).warps.size();
        // The scroll range is count - 4, floored at 0. For example, 6 warps allow offsets 0..2,
        // and 4 or fewer allow no scrolling; each call moves by direction and is clamped into that
        // range.
        int maxScroll = Math.max(0, count - 4);
        warpTabConfigScroll = Math.max(0, Math.min(maxScroll, warpTabConfigScroll + direction));
        rebuildAll();
    }

    private void onAddWarpPressed() {
        // This only works while a tab is being configured and both warp boxes exist.
        if (newWarpNameBox == null || newWarpCommandBox == null || configuringWarpTabIndex < 0) return;
        String name = newWarpNameBox.m_94155_().trim();
        // A blank or whitespace-only name sends nothing.
        if (name.isEmpty()) return;
        String command = newWarpCommandBox.m_94155_().trim();
        // An empty command defaults to "warp " plus the name, so a name of "spawn" gives the
        // command "warp spawn".
        if (command.isEmpty()) command = "warp " + name;
        ModNetworking.CHANNEL.sendToServer(new C2SAddWarpPacket(configuringWarpTabIndex, name, command));
        // The boxes are cleared before rebuildAll so the rebuilt warp view starts empty instead of
        // offering the same name again.
        newWarpNameBox.m_94144_("");
        newWarpCommandBox.m_94144_("");
        // The tabs are re-requested so the new warp shows up once the server replies.
        ModNetworking.CHANNEL.sendToServer(new C2SRequestCustomTabsPacket());
        rebuildAll();
    }

}
