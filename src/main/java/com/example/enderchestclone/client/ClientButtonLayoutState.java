/*
 * Keeps x and y offsets per button id in a map, read from a JSON file in the config directory on
 * first access and rewritten whole after every change. All access goes through offsets(), which
 * triggers the load, so getters and setters work in any order. Read and write failures are
 * swallowed: a bad or unreadable file yields an empty map, and a failed save is silently dropped.
 */
package com.example.enderchestclone.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Per-button position offsets, lazily loaded from and saved to a JSON file in the config directory.
 */
public final class ClientButtonLayoutState {

    private static final Gson GSON = new Gson();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("enderchestclone_layout.json");

    @Nullable
    private static Map<String, int[]> offsets;

    private ClientButtonLayoutState() {}

    private static Map<String, int[]> offsets() {
        if (offsets == null) offsets = load();
        return offsets;
    }

    private static Map<String, int[]> load() {
        // With no file there are no saved offsets; the empty map becomes the cache and is written
        // out on the first change.
        if (!Files.exists(FILE)) return new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(FILE)) {
            Map<String, int[]> loaded = GSON.fromJson(reader, new TypeToken<Map<String, int[]>>() {}.getType());
            // Gson returns null for an empty file, so that case also falls back to an empty map.
            return loaded != null ? loaded : new HashMap<>();
        } catch (IOException | JsonParseException e) {
            return new HashMap<>();
        }
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(offsets(), writer);
            }
        } catch (IOException ignored) {
        }
    }

    public static int getOffsetX(String id) {
        int[] offset = offsets().get(id);
        // An id with no entry reads as 0 on both axes, the same as a button that was never moved.
        return offset != null ? offset[0] : 0;
    }

    public static int getOffsetY(String id) {
        int[] offset = offsets().get(id);
        return offset != null ? offset[1] : 0;
    }

    public static void setOffset(String id, int dx, int dy) {
        // A zero offset is removed rather than stored, so the file only lists buttons that have
        // actually moved.
        if (dx == 0 && dy == 0) {
            offsets().remove(id);
        } else {
            offsets().put(id, new int[]{dx, dy});
        }
        // Every change rewrites the whole file synchronously.
        save();
    }

    public static void resetAll() {
        offsets().clear();
        save();
    }
}
