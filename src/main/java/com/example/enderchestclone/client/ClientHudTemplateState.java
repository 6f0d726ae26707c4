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

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Persistent store of named HUD module "templates" — a reusable saved layout
 * (either captured from a scope or given as JSON). Applying one appends its
 * modules to the target scope on top of whatever's already there.
 */
public final class ClientHudTemplateState {
	/**
	 * json holds a module list in exportScope's format. It defaults to an empty array.
	 */
	public static final class Template {
		public String name;
		public String json = "[]";
	}

	private static final Gson GSON = new GsonBuilder().create();
	private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("enderchestclone_hud_templates.json");

	@Nullable
	private static List<Template> templates;

	private ClientHudTemplateState() {
	}

	/**
	 * Loaded once on first use; later calls return the same mutable list.
	 */
	private static List<Template> templates() {
		if (templates == null) {
			templates = load();
		}
		return templates;
	}

	/**
	 * A missing, unreadable or malformed file gives an empty list.
	 */
	private static List<Template> load() {
		if (!Files.exists(FILE)) {
			return new ArrayList<>();
		}
		try (BufferedReader reader = Files.newBufferedReader(FILE)) {
			List<Template> loaded = GSON.fromJson(reader, new TypeToken<List<Template>>() {}.getType());
			return loaded != null ? loaded : new ArrayList<>();
		} catch (IOException | JsonParseException e) {
			return new ArrayList<>();
		}
	}

	/**
	 * Write errors are ignored; the in-memory change stays.
	 */
	private static void save() {
		try {
			Files.createDirectories(FILE.getParent());
			try (BufferedWriter writer = Files.newBufferedWriter(FILE)) {
				GSON.toJson(templates(), writer);
			}
		} catch (IOException ignored) {
		}
	}

	public static List<String> getTemplateNames() {
		List<String> names = new ArrayList<>();
		for (Template t : templates()) {
			names.add(t.name);
		}
		return names;
	}

	public static int count() {
		return templates().size();
	}

	/**
	 * Returns the first template with this name, or null. Both save methods overwrite an existing
	 * name instead of adding, so names stay unique.
	 */
	private static Template find(String name) {
		for (Template t : templates()) {
			if (t.name.equals(name)) {
				return t;
			}
		}
		return null;
	}

	/** Number of modules the named template contains, or 0 if missing/unparsable. */
	public static int moduleCount(String name) {
		Template t = find(name);
		if (t == null) {
			return 0;
		}
		try {
			// Parsed only as a raw list to count elements. Entries are not checked, so the count
			// can include ones importScope later skips.
			List<?> parsed = GSON.fromJson(t.json, List.class);
			return parsed != null ? parsed.size() : 0;
		} catch (JsonParseException e) {
			return 0;
		}
	}

	/** Saves `scope`'s current modules as (or overwrites) the named template. */
	public static void saveFromScope(String name, String scope) {
		// Takes a snapshot of the scope now; later edits to that scope do not change the template.
		String json = ClientHudModuleState.exportScope(scope);
		Template existing = find(name);
		if (existing != null) {
			existing.json = json;
		} else {
			Template t = new Template();
			t.name = name;
			t.json = json;
			templates().add(t);
		}
		save();
	}

	/** Saves `json` as (or overwrites) the named template. Returns false if it isn't a valid JSON list. */
	public static boolean saveFromJson(String name, String json) {
		try {
			// A null result, such as from empty input, is rejected like a parse error. A JSON
			// object instead of an array fails to parse as a List.
			if (GSON.fromJson(json, List.class) == null) {
				return false;
			}
		} catch (JsonParseException e) {
			return false;
		}
		Template existing = find(name);
		if (existing != null) {
			existing.json = json;
		} else {
			Template t = new Template();
			t.name = name;
			t.json = json;
			templates().add(t);
		}
		save();
		return true;
	}

	public static boolean delete(String name) {
		// Removes every template with this name and writes the file only if one was removed.
		boolean removed = templates().removeIf(t -> t.name.equals(name));
		if (removed) {
			save();
		}
		return removed;
	}

	/**
	 * Appends the named template's modules onto `scope` (does not clear existing
	 * ones first). Returns the number of entries in the template, or -1 if the
	 * template doesn't exist or its JSON is malformed.
	 */
	public static int applyToScope(String name, String scope) {
		Template t = find(name);
		if (t == null) {
			return -1;
		}
		// Also returns -1 when the stored JSON no longer parses, through importScope.
		return ClientHudModuleState.importScope(scope, t.json);
	}
}
