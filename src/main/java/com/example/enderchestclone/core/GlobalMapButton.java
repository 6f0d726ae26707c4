package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * One button/icon placed on a Global Map grid.
 *
 * <p>Instances live inside {@link GlobalMapSavedData}, which is shared by every player, so creating,
 * editing, or removing a button affects all of them.
 *
 * <h3>Coordinates and scaling</h3>
 *
 * {@link #x} / {@link #y} are the button's grid coordinates; {@link #iconScale} is a size multiplier
 * (1.0 = default size).
 *
 * <h3>Nested maps</h3>
 *
 * A non-empty {@link #nestedMapId} names the child grid this button belongs to (see
 * {@link GlobalMapSavedData#get(net.minecraft.server.level.ServerLevel, String)}).
 *
 * <h3>Compatibility note</h3>
 *
 * {@link #load} reads every optional key with a default, so records saved without
 * {@code iconSource}, {@code iconScale} or {@code nestedMapId} still load; a missing
 * {@code iconSource} falls back to {@link IconSource#VANILLA}.
 */
public final class GlobalMapButton {
    /**
     * Which list {@link #iconIndex} indexes into - the vanilla item list or the custom texture list,
     * kept as two separate lists in {@link GlobalMapIcons}.
     */
    public enum IconSource {
        VANILLA,
        CUSTOM
    }

    /**
     * Final and used as the key in GlobalMapSavedData's button map, so a button's id stays the
     * same for its whole life.
     */
    public final int id;
    public IconSource iconSource = IconSource.VANILLA;
    /**
     * Not range-checked here. GlobalMapIcons.vanillaIdFor and customIndexFor wrap any value,
     * including negative ones.
     */
    public int iconIndex = 0;
    /**
     * Uniform size multiplier (1.0 = default size). Saved on every {@link #save()}.
     */
    public float iconScale = 1.0f;
    public int x = 0;
    public int y = 0;
    public String name = "";
    public String description = "";
    public final List<String> commands = new ArrayList<>();
    /**
     * Id of the nested grid (see {@link GlobalMapSavedData#get(net.minecraft.server.level.ServerLevel, String)}),
     * or empty for none.
     */
    public String nestedMapId = "";

    public GlobalMapButton(int id) {
        this.id = id;
    }

    /**
     * Always writes every key, including the ones load treats as optional.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        tag.m_128359_("iconSource", iconSource.name());
        tag.m_128405_("iconIndex", iconIndex);
        tag.m_128350_("iconScale", iconScale);
        tag.m_128405_("x", x);
        tag.m_128405_("y", y);
        tag.m_128359_("name", name);
        tag.m_128359_("description", description);
        ListTag commandList = new ListTag();
        for (String command : commands) {
            commandList.add(StringTag.m_129297_(command));
        }
        tag.m_128365_("commands", commandList);
        tag.m_128359_("nestedMapId", nestedMapId);
        return tag;
    }

    public static GlobalMapButton load(CompoundTag tag) {
        // The id is read first because it is final and has to go to the constructor.
        GlobalMapButton button = new GlobalMapButton(tag.m_128451_("id"));
        try {
            // valueOf is case-sensitive and matches the name() written by save. An unknown name is
            // caught below and becomes VANILLA.
            button.iconSource = tag.m_128441_("iconSource")
                    ? IconSource.valueOf(tag.m_128461_("iconSource"))
                    : IconSource.VANILLA;
        } catch (IllegalArgumentException ignored) {
            // Unknown value - default rather than crash.
            button.iconSource = IconSource.VANILLA;
        }
        button.iconIndex = tag.m_128451_("iconIndex");
        button.iconScale = tag.m_128441_("iconScale") ? tag.m_128457_("iconScale") : 1.0f;
        button.x = tag.m_128451_("x");
        button.y = tag.m_128451_("y");
        button.name = tag.m_128461_("name");
        button.description = tag.m_128461_("description");
        // Commands are appended in stored order, and GlobalMapCommands runs them in that order.
        ListTag commandList = tag.m_128437_("commands", 8);
        for (int i = 0; i < commandList.size(); i++) {
            button.commands.add(commandList.m_128778_(i));
        }
        // A missing key means the button has no nested grid.
        button.nestedMapId = tag.m_128441_("nestedMapId") ? tag.m_128461_("nestedMapId") : "";
        return button;
    }
}
