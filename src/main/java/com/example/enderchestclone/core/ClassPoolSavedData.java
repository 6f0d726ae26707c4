package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide store of the registered classes: each is a named binding to a
 * spellbook item stack (see {@link CoreClass}), kept in insertion order.
 *
 * <p>Classes are opt-in server-wide: {@code classesEnabled} defaults to false and
 * must be switched on explicitly.
 */
public class ClassPoolSavedData extends SavedData {

    private static final String DATA_NAME = "enderchestclone_class_pool";

    private boolean classesEnabled = false;
    /**
     * LinkedHashMap keeps insertion order for classNames, orderedClasses and the saved list. Keys
     * equal CoreClass.name.
     */
    private final Map<String, CoreClass> classes = new LinkedHashMap<>();

    public boolean isClassesEnabled() { return classesEnabled; }

    public void setClassesEnabled(boolean enabled) {
        this.classesEnabled = enabled;
        m_77762_();
    }

    /** Returns false (and does nothing) if a class with this name already exists. */
    public boolean createClass(String name, CoreClass coreClass) {
        if (classes.containsKey(name)) return false;
        classes.put(name, coreClass);
        m_77762_();
        return true;
    }

    /** Removes a class by name. Returns false if no such class exists. */
    public boolean deleteClass(String name) {
        boolean removed = classes.remove(name) != null;
        if (removed) m_77762_();
        return removed;
    }

    public CoreClass getCoreClass(String name) {
        return classes.get(name);
    }

    /** Class names in insertion order. */
    public List<String> classNames() {
        // A new list each call, so callers cannot change the map through it.
        return new ArrayList<>(classes.keySet());
    }

    /** The registered classes in insertion order. */
    public List<CoreClass> orderedClasses() {
        return new ArrayList<>(classes.values());
    }

    /**
     * For callers that change a CoreClass in place, such as setspellbook replacing the spellbook.
     */
    public void markDirty() {
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("classesEnabled", classesEnabled);
        ListTag classList = new ListTag();
        // Written in map order, so a reload restores the same ordering.
        for (CoreClass coreClass : classes.values()) classList.add(coreClass.save());
        tag.m_128365_("classes", classList);
        return tag;
    }

    private static ClassPoolSavedData load(CompoundTag tag) {
        ClassPoolSavedData data = new ClassPoolSavedData();
        data.classesEnabled = tag.m_128471_("classesEnabled"); // absent -> false
        ListTag classList = tag.m_128437_("classes", 10);
        for (int i = 0; i < classList.size(); i++) {
            CoreClass coreClass = CoreClass.load(classList.m_128728_(i));
            // Keyed by the saved name. If a name appears twice, the later entry's value wins but
            // the first entry's position is kept.
            data.classes.put(coreClass.name, coreClass);
        }
        return data;
    }

    /**
     * Callers pass the overworld, so every caller sees one shared instance.
     */
    public static ClassPoolSavedData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                ClassPoolSavedData::load, ClassPoolSavedData::new, DATA_NAME);
    }
}
