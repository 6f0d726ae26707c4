/*
 * Keeps a client-side list of HUD modules (shape and text boxes with position, size and style),
 * each tagged with a string scope, and persists the whole list as JSON in the config directory.
 * The list loads lazily on the first call to modules(). Every mutating method changes that shared
 * list in place and then rewrites the entire file through save(). Entries are found by a random
 * UUID string assigned when they are created or imported. exportScope and importScope turn one
 * scope's entries into a JSON array and back, and imported entries get fresh ids and the target
 * scope.
 */
package com.example.enderchestclone.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

public final class ClientHudModuleState {
	public enum ModuleType { SHAPE, TEXT }

	/**
	 * Gson reads and writes these public fields directly. The class has an implicit no-arg
	 * constructor, so fields missing from a JSON object keep the initial values below: empty scope
	 * and text, and an opaque background.
	 */
	public static final class ModuleEntry {
		public String id;
		public ModuleType type;
		public String scope = "";
		public int x;
		public int y;
		public int width;
		public int height;
		public int color;
		public boolean outline;
		public String text = "";
		public boolean transparentBackground = false;
	}

	private static final Gson GSON = new GsonBuilder().create();
	private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("enderchestclone_hud_modules.json");

	/**
	 * Stays null until the first modules() call. After that, every method shares this same list
	 * instance, so changes made through one method are seen by all the others.
	 */
	@Nullable
	private static List<ModuleEntry> modules;

	private ClientHudModuleState() {
	}

	private static List<ModuleEntry> modules() {
		if (modules == null) {
			modules = load();
		}
		return modules;
	}

	/**
	 * A missing file, an unreadable file, malformed JSON or a top-level JSON null all yield an
	 * empty list instead of an exception. The bad file is then overwritten by the next save().
	 */
	private static List<ModuleEntry> load() {
		if (!Files.exists(FILE)) {
			return new ArrayList<>();
		}
		try (BufferedReader reader = Files.newBufferedReader(FILE)) {
			List<ModuleEntry> loaded = GSON.fromJson(reader, new TypeToken<List<ModuleEntry>>() {}.getType());
			return loaded != null ? loaded : new ArrayList<>();
		} catch (IOException | JsonParseException e) {
			return new ArrayList<>();
		}
	}

	/**
	 * Rewrites the whole list, creating the config directory first if it is absent. I/O errors are
	 * swallowed, so in-memory changes still hold for the session even when the file is not
	 * updated.
	 */
	private static void save() {
		try {
			Files.createDirectories(FILE.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(FILE)) {
				GSON.toJson(modules(), writer);
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * The list is a copy, but its elements are the same ModuleEntry objects. Mutating them changes
	 * stored state without triggering a save.
	 */
	public static List<ModuleEntry> getModules() {
		return new ArrayList<>(modules());
	}

	/**
	 * Matches by exact string equality, so entries whose scope was set to null in loaded JSON
	 * never match.
	 */
	public static List<ModuleEntry> getModules(String scope) {
		List<ModuleEntry> result = new ArrayList<>();
		for (ModuleEntry entry : modules()) {
			if (scope.equals(entry.scope)) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * Returns the new id, which callers need for the setters and for remove(). The text field
	 * stays empty and the background stays opaque.
	 */
	public static String addShape(String scope, int x, int y, int width, int height, int color, boolean outline) {
		ModuleEntry entry = new ModuleEntry();
		entry.id = UUID.randomUUID().toString();
		entry.type = ModuleType.SHAPE;
		entry.scope = scope;
		entry.x = x;
		entry.y = y;
		entry.width = width;
		entry.height = height;
		entry.color = color;
		entry.outline = outline;
		modules().add(entry);
		save();
		return entry.id;
	}

	/**
	 * Color stays 0 and outline stays false; only position, size and later text describe a text
	 * module.
	 */
	public static String addText(String scope, int x, int y, int width, int height) {
		ModuleEntry entry = new ModuleEntry();
		entry.id = UUID.randomUUID().toString();
		entry.type = ModuleType.TEXT;
		entry.scope = scope;
		entry.x = x;
		entry.y = y;
		entry.width = width;
		entry.height = height;
		modules().add(entry);
		save();
		return entry.id;
	}

	/**
	 * Only the first entry with this id changes. An unknown id changes nothing and skips the save.
	 */
	public static void setBounds(String id, int x, int y, int width, int height) {
		for (ModuleEntry entry : modules()) {
			if (entry.id.equals(id)) {
				entry.x = x;
				entry.y = y;
				entry.width = width;
				entry.height = height;
				save();
				return;
			}
		}
	}

	public static void setText(String id, String text) {
		for (ModuleEntry entry : modules()) {
			if (entry.id.equals(id)) {
				entry.text = text;
				save();
				return;
			}
		}
	}

	public static void setTransparentBackground(String id, boolean transparentBackground) {
		for (ModuleEntry entry : modules()) {
			if (entry.id.equals(id)) {
				entry.transparentBackground = transparentBackground;
				save();
				return;
			}
		}
	}

	/**
	 * Saves even when no entry matched the id.
	 */
	public static void remove(String id) {
		modules().removeIf(entry -> entry.id.equals(id));
		save();
	}

	public static void clearAll() {
		modules().clear();
		save();
	}

	/**
	 * Exported entries still carry their ids and scope, but importScope replaces both.
	 */
	public static String exportScope(String scope) {
		return GSON.toJson(getModules(scope));
	}

	/**
	 * Returns -1 when the JSON is malformed or parses to null. Otherwise it returns the full array
	 * length, including entries skipped for lacking a type. For example, an array of 3 objects
	 * where one has no "type" adds 2 modules and returns 3.
	 */
	public static int importScope(String scope, String json) {
		List<ModuleEntry> parsed;
		try {
			parsed = GSON.fromJson(json, new TypeToken<List<ModuleEntry>>() {}.getType());
		} catch (JsonParseException e) {
			return -1;
		}
		if (parsed == null) {
			return -1;
		}
		for (ModuleEntry entry : parsed) {
			if (entry.type == null) {
				continue;
			}
			// New ids let the same JSON be imported repeatedly without producing entries that
			// share an id with existing ones.
			entry.id = UUID.randomUUID().toString();
			entry.scope = scope;
			modules().add(entry);
		}
		save();
		return parsed.size();
	}
}
