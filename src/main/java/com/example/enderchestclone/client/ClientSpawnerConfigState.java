/*
 * Stores a spawner configuration as last passed to this client, including entity type, power,
 * anchor, required block, time-of-day mode, exit point, room bounds, gate, custom name and viewer
 * binding. update overwrites every field in one call without validating anything, and each getter
 * returns the stored value. The optional positions come with separate flags (anchorOverridden,
 * hasExitPoint, hasRoom, hasGate), and each position field keeps whatever was passed whatever its
 * flag says.
 */
package com.example.enderchestclone.client;

import net.minecraft.core.BlockPos;

/** Client-side spawner config state. */
public final class ClientSpawnerConfigState {
    private ClientSpawnerConfigState() {}

    /**
     * entityTypeId, requiredBlockId and customName start as null and stay null if update passes
     * null, so readers must handle null for all three.
     */
    private static String entityTypeId = null;
    private static boolean powered = false;
    private static boolean anchorOverridden = false;
    /**
     * Every position field starts from the BlockPos.f_121853_ constant instead of null, so
     * position getters have a value before the first update.
     */
    private static net.minecraft.core.BlockPos anchor = net.minecraft.core.BlockPos.f_121853_;
    private static String requiredBlockId = null;
    /**
     * A plain int that defaults to 0. Its meaning comes from the code that calls update, not from
     * this class.
     */
    private static int timeOfDayMode = 0;
    private static boolean hasExitPoint = false;
    private static net.minecraft.core.BlockPos exitPoint = net.minecraft.core.BlockPos.f_121853_;
    /**
     * roomMin and roomMax are stored exactly as given, with no swapping or ordering of their
     * coordinates.
     */
    private static boolean hasRoom = false;
    private static net.minecraft.core.BlockPos roomMin = net.minecraft.core.BlockPos.f_121853_;
    private static net.minecraft.core.BlockPos roomMax = net.minecraft.core.BlockPos.f_121853_;
    private static boolean hasGate = false;
    private static net.minecraft.core.BlockPos gatePos = net.minecraft.core.BlockPos.f_121853_;
    private static String customName = null;
    private static boolean boundToViewer = false;

    /**
     * Takes fifteen values by position, and several neighbouring parameters share a type
     * (booleans, Strings, BlockPos pairs). The argument order must therefore match the parameter
     * order exactly, or a value lands in the wrong field without any error.
     */
    public static void update(String entityTypeId, boolean powered, boolean anchorOverridden, net.minecraft.core.BlockPos anchor,
                              String requiredBlockId, int timeOfDayMode, boolean hasExitPoint, net.minecraft.core.BlockPos exitPoint,
                              boolean hasRoom, net.minecraft.core.BlockPos roomMin, net.minecraft.core.BlockPos roomMax,
                              boolean hasGate, net.minecraft.core.BlockPos gatePos, String customName, boolean boundToViewer) {
        ClientSpawnerConfigState.entityTypeId = entityTypeId;
        ClientSpawnerConfigState.powered = powered;
        ClientSpawnerConfigState.anchorOverridden = anchorOverridden;
        ClientSpawnerConfigState.anchor = anchor;
        ClientSpawnerConfigState.requiredBlockId = requiredBlockId;
        ClientSpawnerConfigState.timeOfDayMode = timeOfDayMode;
        ClientSpawnerConfigState.hasExitPoint = hasExitPoint;
        ClientSpawnerConfigState.exitPoint = exitPoint;
        ClientSpawnerConfigState.hasRoom = hasRoom;
        ClientSpawnerConfigState.roomMin = roomMin;
        ClientSpawnerConfigState.roomMax = roomMax;
        ClientSpawnerConfigState.hasGate = hasGate;
        ClientSpawnerConfigState.gatePos = gatePos;
        ClientSpawnerConfigState.customName = customName;
        ClientSpawnerConfigState.boundToViewer = boundToViewer;
    }

    public static String getEntityTypeId() { return entityTypeId; }
    public static boolean isPowered() { return powered; }
    public static boolean isAnchorOverridden() { return anchorOverridden; }
    public static net.minecraft.core.BlockPos getAnchor() { return anchor; }
    public static String getRequiredBlockId() { return requiredBlockId; }
    public static int getTimeOfDayMode() { return timeOfDayMode; }
    public static boolean hasExitPoint() { return hasExitPoint; }
    public static net.minecraft.core.BlockPos getExitPoint() { return exitPoint; }
    public static boolean hasRoom() { return hasRoom; }
    public static net.minecraft.core.BlockPos getRoomMin() { return roomMin; }
    public static net.minecraft.core.BlockPos getRoomMax() { return roomMax; }
    public static boolean hasGate() { return hasGate; }
    public static net.minecraft.core.BlockPos getGatePos() { return gatePos; }
    public static String getCustomName() { return customName; }
    public static boolean isBoundToViewer() { return boundToViewer; }
}
