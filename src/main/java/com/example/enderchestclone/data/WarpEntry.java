package com.example.enderchestclone.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * One warp button inside a WARP-type CustomTab: a display name plus the
 * exact command to run for it.
 */
public final class WarpEntry {
    public final String name;
    /** Command string to run when this warp's button is clicked. */
    public final String command;

    public WarpEntry(String name, String command) {
        this.name = name;
        this.command = command;
    }

    /**
     * Creates a warp with the "warp &lt;name&gt;" command format.
     */
    public static WarpEntry ofWarpName(String name) {
        return new WarpEntry(name, "warp " + name);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(name, 64);
        buf.m_130072_(command, 256);
    }

    public static WarpEntry read(FriendlyByteBuf buf) {
        return new WarpEntry(buf.m_130136_(64), buf.m_130136_(256));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("name", name);
        tag.m_128359_("command", command);
        return tag;
    }

    public static WarpEntry load(CompoundTag tag) {
        return new WarpEntry(tag.m_128461_("name"), tag.m_128461_("command"));
    }
}
