package com.example.enderchestclone.core;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Compatibility shim for Easy NPC items - everything here is reflective and guarded by an
 * {@code isLoaded()} check, so there's no compile-time dependency on Easy NPC and it stays
 * optional.
 * <p>
 * The method names and NBT keys below are candidates tried in order, not a known layout
 * of Easy NPC's items.
 */
public final class EasyNpcCompat {

    private static final String MOD_ID = "easy_npc";
    /**
     * Null means the mod list hasn't been checked yet; the first answer is kept for the run.
     */
    private static Boolean loadedCache;

    /**
     * Candidate method names to try, in order, when resolving an Easy NPC item's
     * underlying {@link EntityType}. {@link #tryGetEntityType} uses the first one that
     * exists on the item class at runtime and returns an {@link EntityType}.
     */
    private static final String[] ENTITY_TYPE_METHOD_CANDIDATES = {
            "getEntityType",
            "getSpawnEntityType",
            "getNpcEntityType",
            "getType",
    };

    /**
     * Candidate NBT keys to try, in order, when extracting spawn-time configuration data
     * from an Easy NPC item's root tag. {@link #trySpawnDataTag} returns a copy of the first
     * compound subtag found (or of the whole root tag if none exists).
     */
    private static final String[] SPAWN_DATA_TAG_KEY_CANDIDATES = {
            "EntityData",
            "EasyNPCData",
            "EasyNpcData",
            "Preset",
            "SkinData",
            "Profile",
    };

    /** Resolved lazily and cached per item class; classes without a usable method are
     *  remembered so the lookup isn't repeated. */
    private static final Map<Class<?>, Method> entityTypeMethodByItemClass = new HashMap<>();
    private static final Set<Class<?>> entityTypeLookupFailed = new HashSet<>();

    private EasyNpcCompat() {
    }

    public static boolean isLoaded() {
        if (loadedCache == null) {
            loadedCache = ModList.get().isLoaded(MOD_ID);
        }
        return loadedCache;
    }

    public static boolean isEasyNpcItem(Item item) {
        if (!isLoaded()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Any item registered under the easy_npc namespace counts, whatever its class.
        return id != null && id.m_135827_().equals(MOD_ID);
    }

    /**
     * Best-effort resolution of the {@link EntityType} an Easy NPC item represents, via
     * whichever of {@link #ENTITY_TYPE_METHOD_CANDIDATES} actually exists on that item's
     * class (cached per class after first try). Returns null - not an exception - if
     * Easy NPC isn't loaded, the stack isn't an Easy NPC item, none of the candidate
     * methods match, or the call fails.
     */
    @Nullable
    public static EntityType<?> tryGetEntityType(ItemStack stack) {
        if (stack.m_41619_() || !isEasyNpcItem(stack.m_41720_())) {
            return null;
        }
        Item item = stack.m_41720_();
        Class<?> itemClass = item.getClass();
        Method method = entityTypeMethodByItemClass.get(itemClass);
        if (method == null) {
            // A class that failed once is never retried for the rest of the run. The warning below
            // is therefore logged at most once per class.
            if (entityTypeLookupFailed.contains(itemClass)) {
                return null;
            }
            method = findEntityTypeMethod(itemClass);
            if (method == null) {
                entityTypeLookupFailed.add(itemClass);
                Logger.getLogger("enderchestclone").warning(
                        "[Easy NPC] Could not find an EntityType lookup method on " + itemClass.getName()
                                + " (" + String.join(", ", ENTITY_TYPE_METHOD_CANDIDATES)
                                + " all missing/mismatched); this item can't be used to configure a custom spawner yet.");
                return null;
            }
            // After the first successful lookup, later calls for the same class skip the search.
            entityTypeMethodByItemClass.put(itemClass, method);
        }

        try {
            Object result = invokeEntityTypeMethod(method, item, stack);
            // Anything other than an EntityType, including null, comes back as null.
            return result instanceof EntityType<?> type ? type : null;
        } catch (ReflectiveOperationException notWorthCrashingTheServerOver) {
            // A failing reflective call is treated like a missing method.
            return null;
        }
    }

    @Nullable
    private static Method findEntityTypeMethod(Class<?> itemClass) {
        for (String name : ENTITY_TYPE_METHOD_CANDIDATES) {
            // For each name, the ItemStack overload is preferred over the no-arg one. Names are
            // tried in array order, so an earlier name wins even if a later one also matches.
            Method method = tryFindMethod(itemClass, name, ItemStack.class);
            if (method == null) {
                method = tryFindMethod(itemClass, name); // no-arg variant
            }
            // The return type must be EntityType or a subtype. A candidate like "getType" that
            // returns something else is skipped, and the search moves on to the next name.
            if (method != null && EntityType.class.isAssignableFrom(method.getReturnType())) {
                return method;
            }
        }
        return null;
    }

    @Nullable
    private static Method tryFindMethod(Class<?> itemClass, String name, Class<?>... params) {
        try {
            // getMethod only sees public methods, including inherited ones.
            return itemClass.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object invokeEntityTypeMethod(Method method, Item item, ItemStack stack)
            throws ReflectiveOperationException {
        // The parameter count picks the call form. findEntityTypeMethod only ever yields a no-arg
        // method or one taking a single ItemStack.
        return method.getParameterCount() == 1 ? method.invoke(item, stack) : method.invoke(item);
    }

    /**
     * Best-effort extraction of an Easy NPC item's spawn-time configuration tag. Returns
     * null if Easy NPC isn't loaded, the stack isn't an Easy NPC item, or it has no tag.
     * Otherwise returns a copy of the first compound subtag under
     * {@link #SPAWN_DATA_TAG_KEY_CANDIDATES}, or a copy of the root tag itself if none exists.
     */
    @Nullable
    public static CompoundTag trySpawnDataTag(ItemStack stack) {
        if (stack.m_41619_() || !isEasyNpcItem(stack.m_41720_()) || !stack.m_41782_()) {
            return null;
        }
        CompoundTag root = stack.m_41783_();
        if (root == null) {
            return null;
        }
        for (String key : SPAWN_DATA_TAG_KEY_CANDIDATES) {
            // 10 = compound tag type
            if (root.m_128425_(key, 10)) {
                // A copy is returned, so changes made by the caller don't reach the item's own
                // tag.
                return root.m_128469_(key).m_6426_();
            }
        }
        // With no candidate key present, the whole root tag is returned as a copy.
        return root.m_6426_();
    }
}
