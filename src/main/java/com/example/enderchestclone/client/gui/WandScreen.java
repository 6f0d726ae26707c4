/*
 * Drives a single container screen that switches between several views: a main menu, two live
 * matchmaking lists, map management, per-map detail, a gamemode picker and ammo settings. Button
 * handlers never edit widgets directly; they send C2S packets, change the view or scratch fields,
 * and call rebuild. rebuild wipes the widgets and lets the current view's builder recreate them
 * from the client-side state classes and this screen's fields. Edit boxes survive a rebuild
 * through EditBoxSnapshot, and the ammo view keeps pending values until Save sends them. A
 * countdown in m_181908_ re-requests the shown matchmaking list while one is open.
 */
package com.example.enderchestclone.client.gui;

import com.example.enderchestclone.client.ClientCsMatchmakingState;
import com.example.enderchestclone.client.ClientMapConfigState;
import com.example.enderchestclone.client.ClientMapTeamsState;
import com.example.enderchestclone.client.ClientPlayListState;
import com.example.enderchestclone.core.CoreGamemodes;
import com.example.enderchestclone.menu.WandMenu;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SAddTeamPacket;
import com.example.enderchestclone.network.packets.C2SClearBombSitesPacket;
import com.example.enderchestclone.network.packets.C2SClearObjectivePointsPacket;
import com.example.enderchestclone.network.packets.C2SClearPayloadWaypointsPacket;
import com.example.enderchestclone.network.packets.C2SJoinMatchPacket;
import com.example.enderchestclone.network.packets.C2SOpenInfectedLoadoutPacket;
import com.example.enderchestclone.network.packets.C2SRemoveTeamPacket;
import com.example.enderchestclone.network.packets.C2SRenameTeamPacket;
import com.example.enderchestclone.network.packets.C2SRequestCsMatchmakingPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapConfigsPacket;
import com.example.enderchestclone.network.packets.C2SRequestMapTeamsPacket;
import com.example.enderchestclone.network.packets.C2SRequestPlayListPacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetBombSitePacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetObjectivePacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetPayloadWaypointPacket;
import com.example.enderchestclone.network.packets.C2SWandBeginSetSpawnPacket;
import com.example.enderchestclone.network.packets.C2SWandCreateMapPacket;
import com.example.enderchestclone.network.packets.C2SWandSetAmmoConfigPacket;
import com.example.enderchestclone.network.packets.C2SWandSetGamemodePacket;
import com.example.enderchestclone.network.packets.C2SWandSetObjectiveTimingPacket;
import com.example.enderchestclone.network.packets.C2SWandSetPayloadSpeedPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapConfigsPacket;
import com.example.enderchestclone.network.packets.S2CSyncMapTeamsPacket;
import com.example.enderchestclone.network.packets.S2CSyncPlayListPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.IntConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/**
 * Any new state must be read by a builder to appear, since handlers only change fields and then
 * rebuild.
 */
public class WandScreen extends AbstractContainerScreen<WandMenu> {

	/**
	 * Selects the builder rebuild runs and the title m_88315_ draws; setting it outside goTo skips
	 * the resets goTo performs.
	 */
	private enum View {
		MAIN,
		CS_MATCHMAKING,
		REGULAR_MATCHMAKING,
		MANAGE_MAPS,
		MAP_DETAIL,
		GAMEMODE_PICKER,
		AMMO_SETTINGS
	}

	/**
	 * Rows step down by 16 while their buttons are 14 tall, which leaves a 2-pixel gap; with
	 * VISIBLE_ROWS the list area is 64 tall, and the down arrow and the Manage Maps form are
	 * placed from that height.
	 */
	private static final int ROW_HEIGHT = 16;
	private static final int VISIBLE_ROWS = 4;

	/**
	 * Each id is both the button label and the value sent in C2SWandSetGamemodePacket; eight ids
	 * fill two rows of four in buildGamemodePicker.
	 */
	private static final String[] GAMEMODE_IDS = {"tdm", "ffa", "kc", "snd", "dom", "hp", "inf", "escort"};

	private View view = View.MAIN;
	/**
	 * Set by a row click in either matchmaking list or in Manage Maps; MAP_DETAIL, GAMEMODE_PICKER
	 * and AMMO_SETTINGS send the player back to MANAGE_MAPS while it is null.
	 */
	@Nullable
	private String selectedMapName = null;
	/**
	 * Index of the first list row shown; goTo zeroes it and each list builder lowers it to that
	 * list's maxScroll, because the list may have shrunk since the last build.
	 */
	private int listScroll = 0;
	/**
	 * goTo does not reset it, so returning to a matchmaking list resumes the old count.
	 */
	private int ticksUntilRefresh = 0;
	/**
	 * Gets every button added through addButton and is emptied at each rebuild; edit boxes are
	 * added with m_142416_ directly and are never in it.
	 */
	private final List<Button> viewButtons = new ArrayList<>();

	/**
	 * Recreated on every Manage Maps build; the old instance is kept only long enough to snapshot
	 * its text, focus and cursor.
	 */
	@Nullable
	private EditBox newMapNameBox;
	@Nullable
	private EditBox newTeamNameBox;
	// null = adding a new team; non-null = renaming this existing team.
	@Nullable
	private String renamingTeam = null;
	// Tracks which team the name box was last seeded for so rebuild() can pre-fill
	// the old name once per rename.
	private String teamRenameSeededFor = "\0UNSEEDED";

	// Ammo-settings scratch state, seeded from ClientMapConfigState when AMMO_SETTINGS is opened.
	private int pendingPrimaryStacks = 2;
	/**
	 * These starting values stay in use when no config for the selected map is known, because
	 * seeding requires a non-null config.
	 */
	private int pendingSecondaryStacks = 1;
	private int pendingExplosiveCount = 2;
	private boolean pendingInfiniteAmmo = false;
	/**
	 * Becomes true only on the first edit in AMMO_SETTINGS, not on opening it; goTo clears it
	 * whenever the target view is not AMMO_SETTINGS.
	 */
	private boolean ammoSettingsSeeded = false;

	/**
	 * rebuild restores DEFAULT_HEIGHT before every build and only buildAmmoSettings raises it, so
	 * the panel grows and shrinks as views change.
	 */
	private static final int DEFAULT_HEIGHT = 100;
	private static final int AMMO_SETTINGS_HEIGHT = 136;

	/**
	 * The width of 176 set here is what every builder's button widths and x offsets are laid out
	 * against.
	 */
	public WandScreen(WandMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.f_97726_ = 176;
		this.f_97727_ = DEFAULT_HEIGHT;
	}

	/**
	 * Runs the superclass version first, then builds the widgets of whatever view is current.
	 */
	@Override
	protected void m_7856_() {
		super.m_7856_();
		rebuild();
	}

	/**
	 * Every state change reaches the screen through this method: it starts from m_169413_ and an
	 * empty viewButtons, resets the height, then the view's builder adds all widgets anew.
	 */
	private void rebuild() {
		this.m_169413_();
		viewButtons.clear();
		this.f_97727_ = DEFAULT_HEIGHT;

		switch (view) {
			case MAIN -> buildMain();
			case CS_MATCHMAKING -> buildMatchmakingList(true);
			case REGULAR_MATCHMAKING -> buildMatchmakingList(false);
			case MANAGE_MAPS -> buildManageMaps();
			case MAP_DETAIL -> buildMapDetail();
			case GAMEMODE_PICKER -> buildGamemodePicker();
			case AMMO_SETTINGS -> buildAmmoSettings();
		}
	}

	/**
	 * Static, so code without a reference to the screen can make it re-read the client-side state
	 * classes; nothing happens when another screen is open.
	 */
	public static void refreshIfOpen() {
		if (Minecraft.m_91087_().f_91080_ instanceof WandScreen ws) {
			ws.rebuild();
		}
	}

	/**
	 * Centres the panel horizontally: with f_96543_ of 480 the left edge is (480 - 176) / 2 = 152.
	 */
	private int guiLeft() {
		return (this.f_96543_ - this.f_97726_) / 2;
	}

	/**
	 * Reads f_97727_ at call time, so buildAmmoSettings must set its taller height before calling
	 * this; with f_96544_ of 300 the top is 100 at height 100 and 82 at height 136.
	 */
	private int guiTop() {
		return (this.f_96544_ - this.f_97727_) / 2;
	}

	/**
	 * Routes each button both to viewButtons and to m_142416_ and returns it so callers can chain.
	 */
	private Button addButton(Button button) {
		viewButtons.add(button);
		this.m_142416_(button);
		return button;
	}

	/**
	 * Resets scratch state that belongs to the view being left: the rename target survives only
	 * into MAP_DETAIL and the ammo flag only into AMMO_SETTINGS.
	 */
	private void goTo(View newView) {
		view = newView;
		listScroll = 0;
		if (newView != View.MAP_DETAIL) renamingTeam = null;
		if (newView != View.AMMO_SETTINGS) ammoSettingsSeeded = false;
		// A new view starts with empty name boxes; a rebuild of the same view keeps what is typed.
		newMapNameBox = null;
		newTeamNameBox = null;
		rebuild();
	}

	/**
	 * Linear search of ClientMapConfigState by name; returns null when no map is selected or its
	 * config has not reached the client, and callers then skip every config-driven row.
	 */
	@Nullable
	private S2CSyncMapConfigsPacket.MapEntry currentMapConfig() {
		if (selectedMapName == null) return null;
		for (var m : ClientMapConfigState.getMaps()) {
			if (m.name.equals(selectedMapName)) return m;
		}
		return null;
	}

	
	/**
	 * Three full-width buttons 18 tall, stacked on a 22-pixel step starting 10 below the panel
	 * top.
	 */
	private void buildMain() {
		int x = guiLeft();
		int y = guiTop() + 10;
		// Both f_96541_ and its f_91074_ are null-checked so the build does not fail when either
		// is absent; isOp is then false.
		boolean isOp = f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91074_.m_20310_(2);

		// Each of these buttons sends its data request before calling goTo, so the new view is
		// first built from whatever the client state already holds.
		addButton(ThemedButton.themedBuilder(Component.m_237113_("CS Matchmaking"), btn -> {
				ModNetworking.CHANNEL.sendToServer(new C2SRequestCsMatchmakingPacket());
				goTo(View.CS_MATCHMAKING);
			}).bounds(x + 8, y, this.f_97726_ - 16, 18).build());
		y += 22;
		addButton(ThemedButton.themedBuilder(Component.m_237113_("Regular Matchmaking"), btn -> {
				ModNetworking.CHANNEL.sendToServer(new C2SRequestPlayListPacket());
				goTo(View.REGULAR_MATCHMAKING);
			}).bounds(x + 8, y, this.f_97726_ - 16, 18).build());
		y += 22;
		var manageButton = ThemedButton.themedBuilder(Component.m_237113_("Manage Maps"), btn -> {
				ModNetworking.CHANNEL.sendToServer(new C2SRequestPlayListPacket());
				goTo(View.MANAGE_MAPS);
			}).bounds(x + 8, y, this.f_97726_ - 16, 18).build();
		// The button is built for everyone, and only its f_93623_ follows isOp; the same field is
		// set false on the read-only value buttons elsewhere.
		manageButton.f_93623_ = isOp;
		addButton(manageButton);
	}

	/**
	 * Shared builder for both matchmaking views; cs chooses which client state supplies the
	 * entries and nothing else differs.
	 */
	private void buildMatchmakingList(boolean cs) {
		int x = guiLeft();
		int y = guiTop();
		addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> goTo(View.MAIN))
			.bounds(x, y - 2, 50, 14).build());

		// Both entry types are mapped to MapRow so one loop can draw either list.
		List<MapRow> entries = cs
				? ClientCsMatchmakingState.getEntries().stream().map(e -> new MapRow(e.mapName, e.playerCount)).toList()
				: ClientPlayListState.getEntries().stream().map(e -> new MapRow(e.mapName, e.playerCount)).toList();
		// With 6 entries, maxScroll is 6 - 4 = 2; a listScroll of 3 left from a longer list is
		// lowered to 2, showing entries 2 to 5.
		int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
		listScroll = Math.min(listScroll, maxScroll);

		int rowY = y + 16;
		// Fewer than VISIBLE_ROWS entries shows them all; with an empty list rowsShown is 0 and
		// only the back button remains.
		int rowsShown = Math.min(VISIBLE_ROWS, entries.size() - listScroll);
		for (int i = 0; i < rowsShown; i++) {
			MapRow row = entries.get(listScroll + i);
			// Selects the map and sends a team request and a join request but stays on this view.
			addButton(ThemedButton.themedBuilder(Component.m_237113_(row.mapName() + "  (" + row.playerCount() + " playing)"), btn -> {
				selectedMapName = row.mapName();
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapTeamsPacket(row.mapName()));
				ModNetworking.CHANNEL.sendToServer(new C2SJoinMatchPacket(row.mapName()));
			}).bounds(x + 4, rowY, this.f_97726_ - (maxScroll > 0 ? 24 : 8), 14).build());
			rowY += ROW_HEIGHT;
		}

		addListScrollArrows(x, y, maxScroll);
	}

	/**
	 * Common shape for entries from ClientCsMatchmakingState and ClientPlayListState.
	 */
	private record MapRow(String mapName, int playerCount) {}

	/** The ^ and v arrows beside a list of VISIBLE_ROWS rows scrolled by listScroll; none when it fits. */
	private void addListScrollArrows(int x, int y, int maxScroll) {
		// Both arrows sit in a column at x + 160; the up arrow aligns with the first row at y + 16
		// and the down arrow ends at the bottom of the list area, y + 68.
		if (maxScroll > 0) {
			var up = ThemedButton.themedBuilder(Component.m_237113_("^"), btn -> {
				listScroll = Math.max(0, listScroll - 1);
				rebuild();
			}).bounds(x + this.f_97726_ - 16, y + 16, 12, 12).build();
			// f_93623_ is false on the up arrow at the first position and on the down arrow at
			// maxScroll; each handler also bounds the new index itself.
			up.f_93623_ = listScroll > 0;
			addButton(up);

			var down = ThemedButton.themedBuilder(Component.m_237113_("v"), btn -> {
				listScroll = Math.min(maxScroll, listScroll + 1);
				rebuild();
			}).bounds(x + this.f_97726_ - 16, y + 16 + VISIBLE_ROWS * ROW_HEIGHT - 12, 12, 12).build();
			down.f_93623_ = listScroll < maxScroll;
			addButton(down);
		}
	}

	/**
	 * Lists the play-list maps with the same scrolling as the matchmaking lists, plus a form for
	 * creating a map below the list area.
	 */
	private void buildManageMaps() {
		int x = guiLeft();
		int y = guiTop();
		addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> goTo(View.MAIN))
				.bounds(x, y - 2, 50, 14).build());

		List<S2CSyncPlayListPacket.Entry> entries = ClientPlayListState.getEntries();
		int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
		listScroll = Math.min(listScroll, maxScroll);

		int rowY = y + 16;
		int rowsShown = Math.min(VISIBLE_ROWS, entries.size() - listScroll);
		for (int i = 0; i < rowsShown; i++) {
			S2CSyncPlayListPacket.Entry entry = entries.get(listScroll + i);
			// Sets selectedMapName before goTo, because buildMapDetail sends the player back to
			// Manage Maps when it is null.
			addButton(ThemedButton.themedBuilder(Component.m_237113_(entry.mapName), btn -> {
				selectedMapName = entry.mapName;
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapTeamsPacket(entry.mapName));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
				goTo(View.MAP_DETAIL);
			}).bounds(x + 4, rowY, this.f_97726_ - (maxScroll > 0 ? 24 : 8), 14).build());
			rowY += ROW_HEIGHT;
		}

		addListScrollArrows(x, y, maxScroll);

		// The form always sits just below the full list area, y + 88, whether or not all four rows
		// are filled.
		int formY = y + 16 + VISIBLE_ROWS * ROW_HEIGHT + 4;
		// Snapshots the previous box before replacing it, so text typed before a rebuild (for
		// example an arrow press) is kept; after goTo the box is null and the snapshot is empty.
		EditBoxSnapshot newMapNameSnap = EditBoxSnapshot.of(newMapNameBox);
		newMapNameBox = new EditBox(this.f_96547_, x + 4, formY, 100, 14, Component.m_237113_("Map name"));
		newMapNameBox.m_94199_(64);
		newMapNameBox.m_257771_(Component.m_237113_("New map name"));
		restoreEditBox(newMapNameBox, newMapNameSnap);
		m_142416_(newMapNameBox);

		// Blank or whitespace-only names are ignored; a valid name is followed by a play-list
		// request, and the box keeps its text afterwards.
		addButton(ThemedButton.themedBuilder(Component.m_237113_("+ Create"), btn -> {
				if (newMapNameBox == null) return;
				String name = newMapNameBox.m_94155_().trim();
				if (name.isEmpty()) return;
				ModNetworking.CHANNEL.sendToServer(new C2SWandCreateMapPacket(name));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestPlayListPacket());
			}).bounds(x + 108, formY, 64, 14).style(ThemedButton.ButtonStyle.PRIMARY).build());
	}

	/**
	 * Shows gamemode-specific setup rows for the selected map, then the Ammo Settings button, then
	 * the team rows, and finally a form that either adds a team or renames the one in
	 * renamingTeam.
	 */
	private void buildMapDetail() {
		int x = guiLeft();
		int y = guiTop();
		// The early return matters: goTo has already rebuilt the Manage Maps view, and continuing
		// would add detail widgets on top of it.
		if (selectedMapName == null) {
			goTo(View.MANAGE_MAPS);
			return;
		}

		addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> goTo(View.MANAGE_MAPS))
				.bounds(x, y - 2, 50, 14).build());

		addButton(ThemedButton.themedBuilder(Component.m_237113_("Set Gamemode"), btn -> goTo(View.GAMEMODE_PICKER))
				.bounds(x + 4, y + 14, this.f_97726_ / 2 - 6, 16).build());
		// The lambda needs an effectively final copy because selectedMapName is a mutable field;
		// the id "ccs" is sent directly and is not among GAMEMODE_IDS.
		String finalMapNameForCs = selectedMapName;
		addButton(ThemedButton.themedBuilder(Component.m_237113_("Make CS Map"), btn -> {
				ModNetworking.CHANNEL.sendToServer(new C2SWandSetGamemodePacket(finalMapNameForCs, "ccs"));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + this.f_97726_ / 2 + 2, y + 14, this.f_97726_ / 2 - 6, 16).build());

		// Teams are shown only when the cached team list belongs to the selected map; otherwise
		// the list is empty until a matching sync arrives.
		List<S2CSyncMapTeamsPacket.TeamEntry> teams = ClientMapTeamsState.getMapName().equals(selectedMapName)
				? ClientMapTeamsState.getTeams() : List.of();

		// Starts below the two 16-tall buttons at y + 14, giving y + 34.
		int rowY = y + 14 + 20;

		var config = currentMapConfig();
		String finalMapNameForPoints = selectedMapName;
		// The predicates are tested in this order, so when a gamemode satisfies more than one,
		// only the first matching branch adds its rows.
		if (config != null && CoreGamemodes.isRoundBased(config.gamemode)) {
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Add Bomb Site (" + config.bombSiteCount + ")"), btn ->
					ModNetworking.CHANNEL.sendToServer(new C2SWandBeginSetBombSitePacket(finalMapNameForPoints)))
					.bounds(x + 4, rowY, 116, 16).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> {
				ModNetworking.CHANNEL.sendToServer(new C2SClearBombSitesPacket(finalMapNameForPoints));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + 122, rowY, 50, 16).style(ThemedButton.ButtonStyle.DANGER).build());
			rowY += 18;
		} else if (config != null && (CoreGamemodes.isDomination(config.gamemode) || CoreGamemodes.isHardpoint(config.gamemode))) {
			boolean isDomination = CoreGamemodes.isDomination(config.gamemode);
			String addLabel = isDomination ? "Add Capture Site (" : "Add Hardpoint Site (";
			addButton(ThemedButton.themedBuilder(Component.m_237113_(addLabel + config.objectivePointCount + ")"), btn ->
					ModNetworking.CHANNEL.sendToServer(new C2SWandBeginSetObjectivePacket(finalMapNameForPoints)))
					.bounds(x + 4, rowY, 116, 16).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> {
				ModNetworking.CHANNEL.sendToServer(new C2SClearObjectivePointsPacket(finalMapNameForPoints));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + 122, rowY, 50, 16).style(ThemedButton.ButtonStyle.DANGER).build());
			rowY += 18;
			String timingLabel = isDomination ? "Capture Time: " : "Rotation Time: ";
			// Domination edits captureSeconds within 1 to 300, and hardpoint edits
			// hardpointRotationSeconds within 15 to 600.
			int timingValue = isDomination ? config.captureSeconds : config.hardpointRotationSeconds;
			int timingMin = isDomination ? 1 : 15;
			int timingMax = isDomination ? 300 : 600;
			// The packet carries both timings, so the one not being edited is sent back unchanged
			// from the config.
			int finalCaptureSeconds = config.captureSeconds;
			int finalHardpointRotationSeconds = config.hardpointRotationSeconds;
			var timingValueButton = ThemedButton.themedBuilder(Component.m_237113_(timingLabel + timingValue + "s"), btn -> { })
					.bounds(x + 4, rowY, 116, 16).build();
			timingValueButton.f_93623_ = false;
			addButton(timingValueButton);
			addButton(ThemedButton.themedBuilder(Component.m_237113_("-"), btn -> {
				// Steps from the value captured at build time: a domination capture time of 30
				// makes "-" send 25 with the old hardpoint value, with timingMin and timingMax
				// passed to Mth.m_14045_ alongside.
				int newValue = Mth.m_14045_(timingValue - 5, timingMin, timingMax);
				ModNetworking.CHANNEL.sendToServer(new C2SWandSetObjectiveTimingPacket(finalMapNameForPoints,
						isDomination ? newValue : finalCaptureSeconds,
						isDomination ? finalHardpointRotationSeconds : newValue));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + 122, rowY, 20, 16).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("+"), btn -> {
				int newValue = Mth.m_14045_(timingValue + 5, timingMin, timingMax);
				ModNetworking.CHANNEL.sendToServer(new C2SWandSetObjectiveTimingPacket(finalMapNameForPoints,
						isDomination ? newValue : finalCaptureSeconds,
						isDomination ? finalHardpointRotationSeconds : newValue));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + 148, rowY, 20, 16).build());
			rowY += 18;
		} else if (config != null && CoreGamemodes.isEscort(config.gamemode)) {
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Add Waypoint (" + config.payloadWaypointCount + ")"), btn ->
					ModNetworking.CHANNEL.sendToServer(new C2SWandBeginSetPayloadWaypointPacket(finalMapNameForPoints)))
					.bounds(x + 4, rowY, 116, 16).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Clear"), btn -> {
				ModNetworking.CHANNEL.sendToServer(new C2SClearPayloadWaypointsPacket(finalMapNameForPoints));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + 122, rowY, 50, 16).style(ThemedButton.ButtonStyle.DANGER).build());
			rowY += 18;
			// Speed is shown with one decimal; each press moves it by 0.1, with 0.1 and 5.0 passed
			// as the bounds.
			double speedValue = config.payloadSpeed;
			var speedValueButton = ThemedButton.themedBuilder(Component.m_237113_("Speed: " + String.format("%.1f", speedValue) + " b/s"), btn -> { })
					.bounds(x + 4, rowY, 116, 16).build();
			speedValueButton.f_93623_ = false;
			addButton(speedValueButton);
			addButton(ThemedButton.themedBuilder(Component.m_237113_("-"), btn -> {
				// From a speed of 1.0, "-" sends 0.9 and then requests configs, so the label
				// changes only after a rebuild that sees the new value.
				double newValue = Mth.m_14008_(speedValue - 0.1, 0.1, 5.0);
				ModNetworking.CHANNEL.sendToServer(new C2SWandSetPayloadSpeedPacket(finalMapNameForPoints, newValue));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + 122, rowY, 20, 16).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("+"), btn -> {
				double newValue = Mth.m_14008_(speedValue + 0.1, 0.1, 5.0);
				ModNetworking.CHANNEL.sendToServer(new C2SWandSetPayloadSpeedPacket(finalMapNameForPoints, newValue));
				ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
			}).bounds(x + 148, rowY, 20, 16).build());
			rowY += 18;
		} else if (config != null && CoreGamemodes.isInfected(config.gamemode)) {
			// The two buttons send the same packet and differ only in the boolean, true for the
			// survivor loadout.
			String finalMapNameForLoadout = selectedMapName;
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Survivor Loadout"), btn ->
					ModNetworking.CHANNEL.sendToServer(new C2SOpenInfectedLoadoutPacket(finalMapNameForLoadout, true)))
					.bounds(x + 4, rowY, this.f_97726_ / 2 - 6, 16).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Infected Loadout"), btn ->
					ModNetworking.CHANNEL.sendToServer(new C2SOpenInfectedLoadoutPacket(finalMapNameForLoadout, false)))
					.bounds(x + this.f_97726_ / 2 + 2, rowY, this.f_97726_ / 2 - 6, 16).build());
			rowY += 18;
		}

		// Ammo Settings appears only once the map's config is known, so the ammo view normally
		// opens with values to seed from.
		if (config != null) {
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Ammo Settings"), btn -> goTo(View.AMMO_SETTINGS))
				.bounds(x + 4, rowY, this.f_97726_ - 8, 16).build());
			rowY += 18;
		}

		// Each team row takes 16 pixels: a label button with an empty handler, then Spawn, Rename
		// and remove buttons.
		for (var team : teams) {
			addButton(ThemedButton.themedBuilder(Component.m_237113_(team.name + "  (" + team.playerCount + ")"), btn -> { })
					.bounds(x + 4, rowY, 74, 14).build());
			String finalMapNameForSpawn = selectedMapName;
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Spawn"), btn ->
					ModNetworking.CHANNEL.sendToServer(new C2SWandBeginSetSpawnPacket(finalMapNameForSpawn, team.name)))
					.bounds(x + 80, rowY, 34, 14).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Rename"), btn -> onRenamePressed(team.name))
					.bounds(x + 116, rowY, 34, 14).build());
			addButton(ThemedButton.themedBuilder(Component.m_237113_("X"), btn -> onRemoveTeamPressed(team.name))
					.bounds(x + 152, rowY, 16, 14).style(ThemedButton.ButtonStyle.DANGER).build());
			rowY += 16;
		}

		// The form is pinned 40 above the panel bottom, y + 60, unless the rows run past it; with
		// the Ammo button and two teams rowY is y + 84 and the form moves to y + 86.
		int formY = Math.max(rowY + 2, y + this.f_97727_ - 40);

		// Pre-fill the old name only when the rename target changes; otherwise restore
		// from a snapshot of the previous box.
		boolean freshRename = !Objects.equals(teamRenameSeededFor, renamingTeam);
		EditBoxSnapshot teamNameSnap = freshRename ? null : EditBoxSnapshot.of(newTeamNameBox);
		// Recording the target here makes later rebuilds for the same target restore the typed
		// text instead of seeding the old name again.
		teamRenameSeededFor = renamingTeam;

		newTeamNameBox = new EditBox(this.f_96547_, x + 4, formY, 100, 14, Component.m_237113_("Team name"));
		newTeamNameBox.m_94199_(32);
		if (renamingTeam != null) {
			newTeamNameBox.m_257771_(Component.m_237113_("New name for " + renamingTeam));
		} else {
			newTeamNameBox.m_257771_(Component.m_237113_("New team name"));
		}
		if (teamNameSnap != null) {
			restoreEditBox(newTeamNameBox, teamNameSnap);
		} else if (renamingTeam != null) {
			// A fresh rename fills the box with the current team name for editing; a fresh add
			// leaves it empty.
			newTeamNameBox.m_94144_(renamingTeam);
		}
		m_142416_(newTeamNameBox);

		// The same button submits either an add or a rename depending on renamingTeam.
		addButton(ThemedButton.themedBuilder(Component.m_237113_(renamingTeam != null ? "Rename" : "+ Add Team"), btn ->
				onSubmitTeamNamePressed()).bounds(x + 108, formY, 64, 14).build());

		// Cancel sits 16 above the form at the right edge and appears only while renaming.
		if (renamingTeam != null) {
			addButton(ThemedButton.themedBuilder(Component.m_237113_("Cancel"), btn -> {
				renamingTeam = null;
				rebuild();
			}).bounds(x + this.f_97726_ - 44, formY - 16, 40, 14).build());
		}
	}

	/**
	 * Ignores blank input; a rename clears renamingTeam, and both paths request the map's teams so
	 * the rows refresh.
	 */
	private void onSubmitTeamNamePressed() {
		if (newTeamNameBox == null || selectedMapName == null) return;
		String name = newTeamNameBox.m_94155_().trim();
		if (name.isEmpty()) return;
		if (renamingTeam != null) {
			ModNetworking.CHANNEL.sendToServer(new C2SRenameTeamPacket(selectedMapName, renamingTeam, name));
			renamingTeam = null;
		} else {
			ModNetworking.CHANNEL.sendToServer(new C2SAddTeamPacket(selectedMapName, name));
		}
		// The rebuild that follows keeps the typed text, because the next build sees the same
		// target and restores from a snapshot.
		ModNetworking.CHANNEL.sendToServer(new C2SRequestMapTeamsPacket(selectedMapName));
		rebuild();
	}

	private void onRenamePressed(String teamName) {
		renamingTeam = teamName;
		rebuild();
	}

	/**
	 * Removing the team being renamed also ends that rename, so the form does not keep offering a
	 * rename for a team that was removed.
	 */
	private void onRemoveTeamPressed(String teamName) {
		if (selectedMapName == null) return;
		if (teamName.equals(renamingTeam)) renamingTeam = null;
		ModNetworking.CHANNEL.sendToServer(new C2SRemoveTeamPacket(selectedMapName, teamName));
		ModNetworking.CHANNEL.sendToServer(new C2SRequestMapTeamsPacket(selectedMapName));
		rebuild();
	}

	/**
	 * Each pick sends the gamemode, requests configs and returns to MAP_DETAIL.
	 */
	private void buildGamemodePicker() {
		int x = guiLeft();
		int y = guiTop();
		if (selectedMapName == null) {
			goTo(View.MANAGE_MAPS);
			return;
		}

		addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> goTo(View.MAP_DETAIL))
				.bounds(x, y - 2, 50, 14).build());

		int rowY = y + 16;
		int col = 0;
		// Buttons are 40 wide on a 44-pixel column step, and after every fourth the row moves down
		// 18, so ids 4 to 7 land at y + 34.
		for (String gamemode : GAMEMODE_IDS) {
			String finalMapName = selectedMapName;
			addButton(ThemedButton.themedBuilder(Component.m_237113_(gamemode), btn -> {
					ModNetworking.CHANNEL.sendToServer(new C2SWandSetGamemodePacket(finalMapName, gamemode));
					ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
					goTo(View.MAP_DETAIL);
				}).bounds(x + 4 + col * 44, rowY, 40, 16).build());
			col++;
			if (col >= 4) {
				col = 0;
				rowY += 18;
			}
		}
	}

	/**
	 * Primary and secondary ammo are edited as whole stacks of this size and converted back to
	 * counts on save.
	 */
	private static final int AMMO_STACK_SIZE = 64;

	/**
	 * Edits scratch ammo values that only Save sends to the server.
	 */
	private void buildAmmoSettings() {
		// Must come before guiTop is called, which rebuild's reset of the height to DEFAULT_HEIGHT
		// makes necessary on every visit.
		this.f_97727_ = AMMO_SETTINGS_HEIGHT;
		int x = guiLeft();
		int y = guiTop();
		if (selectedMapName == null) {
			goTo(View.MANAGE_MAPS);
			return;
		}
		addButton(ThemedButton.themedBuilder(Component.m_237113_("< Back"), btn -> goTo(View.MAP_DETAIL))
			.bounds(x, y - 2, 50, 14).build());

		// Until an edit sets ammoSettingsSeeded, every rebuild reads the config again, so a config
		// that arrives later still replaces the defaults; a null config leaves the fields
		// unchanged.
		var config = currentMapConfig();
		// Seed scratch state from the server's last-known values once per visit to this view;
		// after the first edit the pending values are kept across rebuilds.
		if (!ammoSettingsSeeded && config != null) {
			pendingInfiniteAmmo = config.infiniteAmmoEnabled;
		}

		int rowY = y + 14;
		var infiniteAmmoButton = ThemedButton.themedBuilder(
				Component.m_237113_("Infinite Ammo: " + (pendingInfiniteAmmo ? "ON" : "OFF")), btn -> {
					pendingInfiniteAmmo = !pendingInfiniteAmmo;
					ammoSettingsSeeded = true;
					rebuild();
				}).bounds(x + 4, rowY, this.f_97726_ - 8, 16).build();
		addButton(infiniteAmmoButton);
		rowY += 20;

		if (!ammoSettingsSeeded && config != null) {
			// Counts are rounded to stacks: 128 gives 2, and 100 gives 1.5625, which rounds to 2
			// and is saved back as 128; 1 to 5 and 1 to 3 are passed as bounds.
			pendingPrimaryStacks = Mth.m_14045_(Math.round(config.ammoCountPrimary / (float) AMMO_STACK_SIZE), 1, 5);
			pendingSecondaryStacks = Mth.m_14045_(Math.round(config.ammoCountSecondary / (float) AMMO_STACK_SIZE), 1, 3);
			pendingExplosiveCount = Mth.m_14045_(config.ammoCountExplosive, 1, 5);
		}

		// The three rows sit 18 apart starting at y + 34, the same offsets m_88315_ uses for their
		// labels.
		addAmmoStepperRow(x, rowY, "Primary", pendingPrimaryStacks, 1, 5, v -> pendingPrimaryStacks = v);
		rowY += 18;
		addAmmoStepperRow(x, rowY, "Secondary", pendingSecondaryStacks, 1, 3, v -> pendingSecondaryStacks = v);
		rowY += 18;
		addAmmoStepperRow(x, rowY, "Launcher", pendingExplosiveCount, 1, 5, v -> pendingExplosiveCount = v);
		rowY += 22;

		addButton(ThemedButton.themedBuilder(Component.m_237113_("Save"), btn -> onSaveAmmoSettingsPressed())
			.bounds(x + 4, rowY, this.f_97726_ - 8, 16).style(ThemedButton.ButtonStyle.PRIMARY).build());
	}

	/**
	 * value is captured at build time, but each press rebuilds, so the captured value always
	 * matches the pending field; the value button has f_93623_ set false and an empty handler, so
	 * it serves only as a display.
	 */
	private void addAmmoStepperRow(int x, int rowY, String label, int value, int min, int max, IntConsumer setter) {
		// The label itself is drawn in render().
		addButton(ThemedButton.themedBuilder(Component.m_237113_("-"), btn -> {
				ammoSettingsSeeded = true;
				setter.accept(Mth.m_14045_(value - 1, min, max));
				rebuild();
			}).bounds(x + 82, rowY, 16, 14).build());
		var valueButton = ThemedButton.themedBuilder(Component.m_237113_(Integer.toString(value)), btn -> { })
				.bounds(x + 100, rowY, 30, 14).build();
		valueButton.f_93623_ = false;
		addButton(valueButton);
		addButton(ThemedButton.themedBuilder(Component.m_237113_("+"), btn -> {
				ammoSettingsSeeded = true;
				setter.accept(Mth.m_14045_(value + 1, min, max));
				rebuild();
			}).bounds(x + 132, rowY, 16, 14).build());
	}

	/**
	 * Multiplies stacks back to counts, e.g. 3 primary stacks become 192, then requests configs so
	 * the detail view reflects the save.
	 */
	private void onSaveAmmoSettingsPressed() {
		if (selectedMapName == null) return;
		int ammoCountPrimary = pendingPrimaryStacks * AMMO_STACK_SIZE;
		int ammoCountSecondary = pendingSecondaryStacks * AMMO_STACK_SIZE;
		ModNetworking.CHANNEL.sendToServer(new C2SWandSetAmmoConfigPacket(
				selectedMapName, pendingInfiniteAmmo, ammoCountPrimary, ammoCountSecondary, pendingExplosiveCount));
		ModNetworking.CHANNEL.sendToServer(new C2SRequestMapConfigsPacket());
	}

	/**
	 * Sends a refresh request only while a matchmaking list is shown; other views return before
	 * touching the counter.
	 */
	@Override
	protected void m_181908_() {
		super.m_181908_();
		boolean liveList = view == View.CS_MATCHMAKING || view == View.REGULAR_MATCHMAKING;
		if (!liveList) return;

		// From 0 the first call drops to -1 and requests at once; the counter is then set to 20,
		// so later requests come on every 20th call.
		ticksUntilRefresh--;
		if (ticksUntilRefresh > 0) return;
		ticksUntilRefresh = 20;

		switch (view) {
			case CS_MATCHMAKING -> ModNetworking.CHANNEL.sendToServer(new C2SRequestCsMatchmakingPacket());
			case REGULAR_MATCHMAKING -> ModNetworking.CHANNEL.sendToServer(new C2SRequestPlayListPacket());
		}
	}

	/**
	 * Holds a box's text, focus and cursor across the replacement of the box; a null box yields
	 * empty text, no focus and cursor 0.
	 */
	private record EditBoxSnapshot(String value, boolean focused, int cursor) {
		static EditBoxSnapshot of(@Nullable EditBox box) {
			return box == null ? new EditBoxSnapshot("", false, 0)
				: new EditBoxSnapshot(box.m_94155_(), box.m_93696_(), box.m_94207_());
		}
	}

	/**
	 * Focus and cursor are restored only if the old box was focused; the cursor is capped at the
	 * restored text length.
	 */
	private void restoreEditBox(EditBox newBox, EditBoxSnapshot snapshot) {
		newBox.m_94144_(snapshot.value());
		if (snapshot.focused()) {
			newBox.m_93692_(true);
			m_7522_(newBox);
			newBox.m_94196_(Math.min(snapshot.cursor(), newBox.m_94155_().length()));
		}
	}

	/**
	 * Fills the whole panel, using the current height, with one opaque dark colour.
	 */
	@Override
	protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		int x = guiLeft();
		int y = guiTop();
		guiGraphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF23262B);
	}

	/**
	 * Left empty with no super call, so the superclass version does nothing here; all text is
	 * drawn in m_88315_.
	 */
	@Override
	protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
	}

	/**
	 * Draws the view title and the ammo-view labels after the superclass pass.
	 */
	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
		int x = guiLeft();
		int y = guiTop();
		String title = switch (view) {
			case MAIN -> "Matchmaking Wand";
			case CS_MATCHMAKING -> "CS Matchmaking";
			case REGULAR_MATCHMAKING -> "Matchmaking";
			case MANAGE_MAPS -> "Manage Maps";
			case MAP_DETAIL -> "Map: " + selectedMapName;
			case GAMEMODE_PICKER -> "Pick a Gamemode";
			case AMMO_SETTINGS -> "Ammo Settings";
		};
		// The title is centred 12 pixels above the panel top, outside the filled background.
		guiGraphics.m_280137_(this.f_96547_, title, x + this.f_97726_ / 2, y - 12, 0xFFFFFF);

		if (view == View.AMMO_SETTINGS) {
			int rowY = y + 14 + 20; // mirrors buildAmmoSettings's starting y
			guiGraphics.m_280056_(this.f_96547_, "Primary", x + 4, rowY + 3, 0xFFFFFF, false);
			rowY += 18;
			guiGraphics.m_280056_(this.f_96547_, "Secondary", x + 4, rowY + 3, 0xFFFFFF, false);
			rowY += 18;
			guiGraphics.m_280056_(this.f_96547_, "Launcher", x + 4, rowY + 3, 0xFFFFFF, false);

			// Lands 4 below the Save button: the Launcher row at y + 70, plus 22 to Save, plus its
			// 16-pixel height, plus 4, gives y + 112.
			int hintY = rowY + 22 + 16 + 4;
			guiGraphics.m_280056_(this.f_96547_, "Primary/Secondary: stacks", x + 4, hintY, 0xA0A0A0, false);
			guiGraphics.m_280056_(this.f_96547_, "(1-5 / 1-3). Launcher: 1-5.", x + 4, hintY + 10, 0xA0A0A0, false);
		}
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
