package com.example.enderchestclone.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Thin reflective bridge to ParCool's {@code Limitation} API, dependency-free
 * at compile time.
 *
 * <p>All reflective resolution lives in {@link #ensureInit()}, reached only
 * through {@link #setEnabled}. If ParCool isn't installed, or its API can't be
 * resolved, {@link #setEnabled} is a harmless no-op.
 */
public final class ParcoolCompat {
    private static final String MOD_ID = "parcool";

    /**
     * Boxed so null can mean "not checked yet", which means the ModList lookup runs once.
     */
    private static Boolean loadedCache;

    /** Set once resolution has been tried; only touched inside {@link #ensureInit()}. */
    private static boolean initAttempted = false;
    /** True only when the Limitation API resolved; when false, {@link #setEnabled} no-ops. */
    private static boolean initOk = false;

    // ParCool's Limitation API, resolved reflectively at runtime so this file
    // carries no compile-time reference to ParCool's classes.
    private static Object reservedId;    // the enderchestclone:core_match ID
    private static Method getMethod;     // Limitation.get(ServerPlayer, ID) -> Limitation
    private static Method enableMethod;  // Limitation.enable() -> Limitation
    private static Method disableMethod; // Limitation.disable() -> Limitation
    private static Method applyMethod;   // Limitation.apply() -> void

    private ParcoolCompat() {
    }

    /** Cheap presence check: is ParCool installed at all? Safe to call anytime. */
    public static boolean isLoaded() {
        if (loadedCache == null) {
            loadedCache = ModList.get().isLoaded(MOD_ID);
        }
        return loadedCache;
    }

    /** Resolves the reflective bridge once. Returns false if ParCool is absent or its API can't be resolved. */
    private static synchronized boolean ensureInit() {
        // Resolution is tried once per run. After a failure it is never retried, and setEnabled
        // stays a no-op until restart.
        if (initAttempted) {
            return initOk;
        }
        initAttempted = true;
        // Checked before any Class.forName, so ParCool's classes are never looked up when the mod
        // is absent.
        if (!isLoaded()) {
            return false;
        }

        try {
            Class<?> limitationCls = Class.forName("com.alrex.parcool.api.unstable.Limitation");
            Class<?> idCls = Class.forName("com.alrex.parcool.api.unstable.Limitation$ID");

            Constructor<?> idCtor = idCls.getConstructor(String.class, String.class);
            // This reserved ID, built from namespace and path, is the one limitation every
            // setEnabled call toggles.
            reservedId = idCtor.newInstance("enderchestclone", "core_match");

            getMethod = limitationCls.getMethod("get", ServerPlayer.class, idCls);
            enableMethod = limitationCls.getMethod("enable");
            disableMethod = limitationCls.getMethod("disable");
            applyMethod = limitationCls.getMethod("apply");

            // Set only after every lookup succeeds, so a partial resolution leaves initOk false.
            initOk = true;
            return true;
        } catch (ReflectiveOperationException e) {
            initOk = false;
            return false;
        }
    }

    /**
     * Enables or disables this mod's reserved ParCool limitation for the player
     * and applies it.
     */
    public static void setEnabled(ServerPlayer player, boolean enabled) {
        if (!ensureInit()) {
            return;
        }
        try {
            // The null receiver is used because get is invoked as a static method.
            Object limitation = getMethod.invoke(null, player, reservedId);
            // The Limitation returned by enable or disable is the one that gets applied.
            limitation = enabled ? enableMethod.invoke(limitation) : disableMethod.invoke(limitation);
            applyMethod.invoke(limitation);
        } catch (ReflectiveOperationException e) {
            // no-op
        }
    }
}
