package com.example.enderchestclone.menu;

import com.example.enderchestclone.core.GlobalMapButton;
import com.example.enderchestclone.core.GlobalMapIcons;
import com.example.enderchestclone.core.GlobalMapSavedData;
import com.example.enderchestclone.network.packets.S2CSyncGlobalMapPacket;
import com.example.enderchestclone.registry.ModMenuTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Client<->server bridge for the map editor screen. The menu holds a list of
 * buttons mirrored from the player's CURRENT map - the root map by default,
 * or a drilled-into nested map after clicking an enter arrow (see
 * parentStack). Navigation is stack-based so nesting can go any depth.
 * The button-click handler is the sole server-side mutation entry point -
 * add, remove, send-to-back, cycle icon (within the button's own icon
 * source), toggle grid/bg color, clear, enter/back navigation, and refresh.
 * Operators only (permission level 2). After a mutation the menu rescans
 * and resyncs the client.
 *
 * Button id encoding: constants (>= 999990) are global actions; everything else
 * is {@code action * 1000 + entryIndex} per buttonIdFor* below.
 */
public class AdvancedMapEditorMenu extends AbstractContainerMenu {
    private List<GlobalMapButton> entries = List.of();
    private String currentMapId = "";
    /** Maps the editor has drilled INTO, most recent on top - pushed on enter,
     * popped on the back button. Empty = currently viewing the root map. */
    private final Deque<String> parentStack = new ArrayDeque<>();

    public AdvancedMapEditorMenu(int containerId) {
        super(ModMenuTypes.ADVANCED_MAP_EDITOR_MENU.get(), containerId);
    }

    public String getCurrentMapId() {
        return currentMapId;
    }

    public boolean canGoBack() {
        return !parentStack.isEmpty();
    }

    /** Which map id this player's Map Editor is currently showing, or "" if the
     * player's open container isn't a map editor. */
    public static String resolveMapId(ServerPlayer player) {
        return player.f_36096_ instanceof AdvancedMapEditorMenu menu ? menu.currentMapId : "";
    }

    /** Whether this player's open Map Editor is viewing a nested map (so back
     * would do something). False for any non-editor container. */
    public static boolean resolveCanGoBack(ServerPlayer player) {
        return player.f_36096_ instanceof AdvancedMapEditorMenu menu && menu.canGoBack();
    }

    private static final int ACTION_STRIDE = 1000;

    private static final int ACTION_CYCLE_ICON = 0;
    private static final int ACTION_REMOVE = 1;
    private static final int ACTION_SEND_TO_BACK = 2;
    private static final int ACTION_ENTER_NESTED = 3;

    private static final int ACTION_ADD_BUTTON = 999998;
    private static final int ACTION_REFRESH = 999999;
    private static final int ACTION_ADD_CUSTOM_BUTTON = 999997;
    private static final int ACTION_CLEAR_ALL = 999996;
    private static final int ACTION_TOGGLE_GRID = 999995;
    private static final int ACTION_CYCLE_COLOR = 999994;
    private static final int ACTION_BACK = 999993;

    public static int buttonIdForAdd() {
        return ACTION_ADD_BUTTON;
    }

    public static int buttonIdForAddCustom() {
        return ACTION_ADD_CUSTOM_BUTTON;
    }

    public static int buttonIdForRefresh() {
        return ACTION_REFRESH;
    }

    public static int buttonIdForClearAll() {
        return ACTION_CLEAR_ALL;
    }

    public static int buttonIdForToggleGrid() {
        return ACTION_TOGGLE_GRID;
    }

    public static int buttonIdForCycleColor() {
        return ACTION_CYCLE_COLOR;
    }

    public static int buttonIdForBack() {
        return ACTION_BACK;
    }

    public static int buttonIdForCycleIcon(int index) {
        return ACTION_CYCLE_ICON * ACTION_STRIDE + index;
    }

    public static int buttonIdForRemove(int index) {
        return ACTION_REMOVE * ACTION_STRIDE + index;
    }

    public static int buttonIdForSendToBack(int index) {
        return ACTION_SEND_TO_BACK * ACTION_STRIDE + index;
    }

    public static int buttonIdForEnterNested(int index) {
        return ACTION_ENTER_NESTED * ACTION_STRIDE + index;
    }

    public void rescan(ServerPlayer player) {
        GlobalMapSavedData data = GlobalMapSavedData.get(
                player.m_284548_().m_7654_().m_129783_(), currentMapId);
        entries = new ArrayList<>(data.getButtons().values());
        S2CSyncGlobalMapPacket.sendTo(player, entries, currentMapId, canGoBack());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (!(player instanceof ServerPlayer sp) || !sp.m_20310_(2)) return false;
        // Bail if the player's level isn't a ServerLevel.
        if (!(sp.m_9236_() instanceof ServerLevel level)) return false;
        GlobalMapSavedData data = GlobalMapSavedData.get(level.m_7654_().m_129783_(), currentMapId);

        if (id == ACTION_REFRESH) {
            rescan(sp);
            return true;
        }
        if (id == ACTION_ADD_BUTTON) {
            data.addButton();
            rescan(sp);
            return true;
        }
        if (id == ACTION_ADD_CUSTOM_BUTTON) {
            GlobalMapButton b = data.addButton();
            // Same as add, but the new button starts with its icon source set
            // to CUSTOM, so cycling goes through the custom icon list.
            b.iconSource = GlobalMapButton.IconSource.CUSTOM;
            data.markDirty();
            rescan(sp);
            return true;
        }
        if (id == ACTION_CLEAR_ALL) {
            data.clearAll();
            rescan(sp);
            return true;
        }
        if (id == ACTION_TOGGLE_GRID) {
            data.setShowGrid(!data.isShowGrid());
            rescan(sp);
            return true;
        }
        if (id == ACTION_CYCLE_COLOR) {
            data.cycleBackgroundColor();
            rescan(sp);
            return true;
        }
        if (id == ACTION_BACK) {
            // Go back up one level. No-op if already at the root.
            if (!parentStack.isEmpty()) {
                currentMapId = parentStack.pop();
                rescan(sp);
            }
            return true;
        }

        int action = id / ACTION_STRIDE;
        int index = id % ACTION_STRIDE;
        if (index < 0 || index >= entries.size()) return false;
        GlobalMapButton target = entries.get(index);
        // Verify by id this entry is still live before mutating - a stale client
        // clicking a row after the underlying button changed shouldn't touch the
        // wrong one.
        if (data.getButtons().get(target.id) == null) {
            rescan(sp);
            return true;
        }

        switch (action) {
            case ACTION_CYCLE_ICON -> {
                // Wrap count depends on this button's own source: custom cycles
                // CUSTOM_ICON_PATHS, vanilla cycles VANILLA_ICON_ITEM_IDS.
                int count = target.iconSource == GlobalMapButton.IconSource.CUSTOM
                        ? GlobalMapIcons.CUSTOM_ICON_PATHS.length
                        : GlobalMapIcons.VANILLA_ICON_ITEM_IDS.length;
                if (count > 0) {
                    target.iconIndex = (target.iconIndex + 1) % count;
                }
            }
            case ACTION_REMOVE -> data.removeButton(target.id);
            case ACTION_SEND_TO_BACK -> data.sendToBack(target.id);
            case ACTION_ENTER_NESTED -> {
                if (target.nestedMapId.isEmpty()) {
                    target.nestedMapId = UUID.randomUUID().toString();
                    data.markDirty();
                }
                parentStack.push(currentMapId);
                currentMapId = target.nestedMapId;
            }
            default -> {
                return false;
            }
        }
        data.markDirty();
        rescan(sp);
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
