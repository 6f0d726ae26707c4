package com.example.enderchestclone.core;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Reflection-only integration with Iron's Spellbooks: the API classes are looked up at runtime
 * instead of being linked against.
 * Every public method here is safe to call unconditionally: if Iron's Spellbooks isn't installed,
 * or its API doesn't match what this class expects, each degrades to a harmless no-op/false/null
 * return instead of throwing, so callers never need to check {@link #isLoaded()} first.
 */
public final class IronsSpellbooksCompat {
    /**
     * Checked through ModList in isLoaded() before any reflection is attempted.
     */
    private static final String MOD_ID = "irons_spellbooks";

    /**
     * Null until the first isLoaded() call; after that the answer is fixed.
     */
    private static Boolean loadedCache;
    /**
     * resolve() runs its lookup only once. A failure is kept for the rest of the session and never
     * retried.
     */
    private static boolean resolveAttempted = false;
    private static boolean resolveFailed = false;

    // ISpellContainer.get(ItemStack) -> spell container; .getSpellAtIndex(0) -> SpellData of slot 0
    private static Method spellContainerGetMethod;
    private static Method getSpellAtIndexMethod;
    // SpellData.getSpell()/getLevel()
    private static Method spellDataGetSpellMethod;
    private static Method spellDataGetLevelMethod;
    // MagicData.getPlayerMagicData(LivingEntity) -> MagicData instance
    private static Method getPlayerMagicDataMethod;
    // Mana accessors - found by name and parameter count (see findMethod), null if absent.
    private static Method magicDataGetManaMethod;
    private static Method magicDataSetManaMethod;
    // CastSource.MOB
    private static Object castSourceMob;

    // Per-spell-class method handles, resolved lazily by name and parameter count (see findMethod).
    private static final Map<Class<?>, Method> checkPreCastByClass = new HashMap<>(); // 4 params: (level, spellLevel, entity, magicData)
    private static final Map<Class<?>, Method> onCastByClass = new HashMap<>();       // 5 params: (level, spellLevel, entity, castSource, magicData)
    private static final Map<Class<?>, Method> onServerCastCompleteByClass = new HashMap<>(); // 5: (level, spellLevel, entity, magicData, false)
    private static final Map<Class<?>, Method> getSpellIdByClass = new HashMap<>();  // 0 params: the spell's registry id

    // SpellRegistry.getSpell(String) - resolves a spell id to a spell instance (see tryCastById).
    private static Class<?> spellRegistryClass;
    private static boolean spellRegistryResolveAttempted = false;
    private static boolean spellRegistryResolveFailed = false;
    private static Method spellRegistryGetSpellMethod;

    private IronsSpellbooksCompat() {
    }

    public static boolean isLoaded() {
        if (loadedCache == null) {
            // ModList is queried only on the first call.
            loadedCache = ModList.get().isLoaded(MOD_ID);
        }
        return loadedCache;
    }

    /** true if the API classes/methods this class needs actually resolved - guards every entry point. */
    private static boolean resolve() {
        // Only the first call does any reflection. Later calls return the cached result.
        if (resolveAttempted) {
            return !resolveFailed;
        }
        resolveAttempted = true;
        try {
            Class<?> spellContainerClass = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer");
            Class<?> spellDataClass = Class.forName("io.redspace.ironsspellbooks.api.spells.SpellData");
            Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> castSourceClass = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");

            spellContainerGetMethod = spellContainerClass.getMethod("get", ItemStack.class);
            getSpellAtIndexMethod = spellContainerClass.getMethod("getSpellAtIndex", int.class);
            spellDataGetSpellMethod = spellDataClass.getMethod("getSpell");
            spellDataGetLevelMethod = spellDataClass.getMethod("getLevel");
            getPlayerMagicDataMethod = magicDataClass.getMethod("getPlayerMagicData", LivingEntity.class);
            // Looked up by name and parameter count, so the mana type need not be known. A missing
            // accessor leaves null without failing resolve(). getPlayerMana and addPlayerMana
            // check for that null.
            magicDataGetManaMethod = findMethod(magicDataClass, "getMana", 0);
            magicDataSetManaMethod = findMethod(magicDataClass, "setMana", 1);

            // asSubclass throws ClassCastException if CastSource isn't an enum, and the catch
            // below turns that into a failed resolve.
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object mobConstant = Enum.valueOf((Class<Enum>) castSourceClass.asSubclass(Enum.class), "MOB");
            castSourceMob = mobConstant;
            return true;
        } catch (ReflectiveOperationException | ClassCastException | IllegalArgumentException e) {
            // Set before logging. Because resolveAttempted is already true, the warning appears
            // only once.
            resolveFailed = true;
            Logger.getLogger("enderchestclone").warning(
                    "[Iron's Spellbooks] Could not resolve the spell-casting API (" + e + ") - the NPC Tool's"
                            + " ranged attack will fall back to a generic magic bolt for spell items.");
            return false;
        }
    }

    /** {@code false} for any stack without a readable bound spell. */
    public static boolean hasSpell(ItemStack stack) {
        // isLoaded() comes first, so no Class.forName lookup happens when the mod is absent.
        return isLoaded() && resolve() && getSpellData(stack) != null;
    }

    /** The SpellData bound to slot 0 of this stack, or null. */
    @Nullable
    private static Object getSpellData(ItemStack stack) {
        try {
            Object container = spellContainerGetMethod.invoke(null, stack);
            if (container == null) {
                return null;
            }
            // Only slot 0 is read. Any other spells in the container are ignored.
            return getSpellAtIndexMethod.invoke(container, 0);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Attempts to cast this stack's bound spell as {@code caster}: {@code checkPreCastConditions}
     * -> {@code onCast} -> {@code onServerCastComplete}, with {@code CastSource.MOB}.
     *
     * <p>Only runs when the caster is in a {@link ServerLevel}.
     *
     * @return {@code true} if a spell was found, its pre-cast conditions passed, and the cast ran;
     *         {@code false} otherwise (the caller should fall back to its normal behavior).
     */
    public static boolean tryCastFromStack(ItemStack stack, LivingEntity caster) {
        if (!isLoaded() || !resolve()) {
            return false;
        }
        Object spellData = getSpellData(stack);
        if (spellData == null) {
            return false;
        }
        try {
            Object spell = spellDataGetSpellMethod.invoke(spellData);
            if (spell == null) {
                return false;
            }
            // An unexpected return type throws ClassCastException, which is caught and gives
            // false.
            int spellLevel = (int) spellDataGetLevelMethod.invoke(spellData);
            return castResolvedSpell(spell, spellLevel, caster);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return false;
        }
    }

    /**
     * Same cast chain as {@link #tryCastFromStack}, but takes the spell registry id directly instead
     * of reading it off an item stack. Shares {@link #castResolvedSpell} with
     * {@link #tryCastFromStack}.
     *
     * @return {@code false} if {@code spellId} is blank or doesn't resolve to a known spell, the
     *         pre-cast conditions weren't met, or this isn't a server-side call.
     */
    public static boolean tryCastById(String spellId, int spellLevel, LivingEntity caster) {
        // The id is checked before anything touches the mod. The registry is resolved separately,
        // so its absence only affects casting by id.
        if (spellId == null || spellId.isBlank() || !isLoaded() || !resolve() || !resolveSpellRegistryClass()) {
            return false;
        }
        try {
            Object spell = spellRegistryGetSpellMethod.invoke(null, spellId);
            if (spell == null) {
                return false;
            }
            return castResolvedSpell(spell, spellLevel, caster);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return false;
        }
    }

    private static boolean castResolvedSpell(Object spell, int spellLevel, LivingEntity caster) {
        // Outside a ServerLevel nothing is invoked and the result is false.
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        try {
            Class<?> spellClass = spell.getClass();
            Method checkPreCast = checkPreCastByClass.computeIfAbsent(spellClass,
                    cls -> findMethod(cls, "checkPreCastConditions", 4));
            Method onCast = onCastByClass.computeIfAbsent(spellClass,
                    cls -> findMethod(cls, "onCast", 5));
            Method onServerCastComplete = onServerCastCompleteByClass.computeIfAbsent(spellClass,
                    cls -> findMethod(cls, "onServerCastComplete", 5));
            // If any one of the three methods is missing, no step of the cast runs, so a cast is
            // never left half done.
            if (checkPreCast == null || onCast == null || onServerCastComplete == null) {
                return false;
            }

            // The caster's own magic data.
            Object magicData = getPlayerMagicDataMethod.invoke(null, caster);

            // The pre-cast check decides. On false, neither onCast nor onServerCastComplete is
            // called.
            boolean canCast = (boolean) checkPreCast.invoke(spell, level, spellLevel, caster, magicData);
            if (!canCast) {
                return false;
            }

            // onCast runs before onServerCastComplete, and the final argument to the latter is
            // always false.
            onCast.invoke(spell, level, spellLevel, caster, castSourceMob, magicData);
            onServerCastComplete.invoke(spell, level, spellLevel, caster, magicData, false);
            return true;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return false;
        }
    }

    /**
     * Kept apart from resolve(), so a missing SpellRegistry doesn't disable tryCastFromStack.
     */
    private static boolean resolveSpellRegistryClass() {
        if (spellRegistryResolveAttempted) {
            return !spellRegistryResolveFailed;
        }
        spellRegistryResolveAttempted = true;
        try {
            spellRegistryClass = Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry");
            spellRegistryGetSpellMethod = spellRegistryClass.getMethod("getSpell", String.class);
            return true;
        } catch (ReflectiveOperationException e) {
            spellRegistryResolveFailed = true;
            return false;
        }
    }

    /**
     * The spell bound to {@code stack}'s slot 0 as registry id + level - {@code null} for any stack
     * without a readable bound spell, a blank id, or when the API is unavailable. Read-only.
     */
    @Nullable
    public static SpellIdAndLevel getBoundSpellIdAndLevel(ItemStack stack) {
        if (!isLoaded() || !resolve()) {
            return null;
        }
        Object spellData = getSpellData(stack);
        if (spellData == null) {
            return null;
        }
        try {
            Object spell = spellDataGetSpellMethod.invoke(spellData);
            if (spell == null) {
                return null;
            }
            int spellLevel = (int) spellDataGetLevelMethod.invoke(spellData);
            Class<?> spellClass = spell.getClass();
            Method getSpellId = getSpellIdByClass.computeIfAbsent(spellClass,
                    cls -> findMethod(cls, "getSpellId", 0));
            if (getSpellId == null) {
                return null;
            }
            String spellId = (String) getSpellId.invoke(spell);
            // A null or blank id is treated the same as having no spell.
            return spellId == null || spellId.isBlank() ? null : new SpellIdAndLevel(spellId, spellLevel);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    /** A spell's registry id plus its level - see {@link #getBoundSpellIdAndLevel}. */
    public record SpellIdAndLevel(String spellId, int level) {
    }

    /**
     * Matches by name + parameter count only (unlike {@link Class#getMethod}, which needs the exact
     * parameter types), returning the first public method that fits, or null if none does.
     */
    @Nullable
    private static Method findMethod(Class<?> cls, String name, int arity) {
        // getMethods() includes inherited public methods in no fixed order. If several overloads
        // share the name and arity, whichever comes first is used.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == arity) {
                return m;
            }
        }
        return null;
    }

    // AttributeRegistry: attributes are read from its static fields by name; each field holds a
    // registry object whose no-arg get() returns the Attribute.
    private static Class<?> attributeRegistryClass;
    private static boolean attributeRegistryResolveAttempted = false;
    private static boolean attributeRegistryResolveFailed = false;

    /**
     * Its own attempted/failed flags, so a missing AttributeRegistry affects only the attribute
     * helpers.
     */
    private static boolean resolveAttributeRegistryClass() {
        if (attributeRegistryResolveAttempted) {
            return !attributeRegistryResolveFailed;
        }
        attributeRegistryResolveAttempted = true;
        try {
            attributeRegistryClass = Class.forName("io.redspace.ironsspellbooks.api.registry.AttributeRegistry");
            return true;
        } catch (ClassNotFoundException e) {
            attributeRegistryResolveFailed = true;
            return false;
        }
    }

    // Caches failed lookups (null) too, so each field name is resolved only once.
    private static final Map<String, Attribute> attributeCache = new HashMap<>();

    @Nullable
    private static Attribute resolveAttribute(String fieldName) {
        // containsKey tells a cached null apart from a name that was never looked up.
        if (attributeCache.containsKey(fieldName)) {
            return attributeCache.get(fieldName);
        }
        Attribute result = null;
        // When the mod isn't loaded, null is still cached below, so the result for that name stays
        // null.
        if (isLoaded() && resolveAttributeRegistryClass()) {
            try {
                Object registryObject = attributeRegistryClass.getField(fieldName).get(null);
                Method getMethod = registryObject.getClass().getMethod("get");
                // A registry value that isn't an Attribute throws ClassCastException and is cached
                // as null.
                result = (Attribute) getMethod.invoke(registryObject);
            } catch (ReflectiveOperationException | ClassCastException e) {
                result = null;
            }
        }
        attributeCache.put(fieldName, result);
        return result;
    }

    /**
     * Gives {@code entity}'s {@code attributeFieldName} attribute (an AttributeRegistry static field
     * name, e.g. {@code "MAX_MANA"}) exactly one {@code modifierId}-backed additive modifier of
     * {@code amount} - any existing modifier with the same id is removed first, so calling this again
     * replaces the value instead of stacking. An {@code amount} of {@code 0} only removes it.
     */
    public static void applyAttributeBonus(LivingEntity entity, String attributeFieldName, UUID modifierId, String name, double amount) {
        Attribute attribute = resolveAttribute(attributeFieldName);
        if (attribute == null) {
            return;
        }
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        // The modifier is removed before it is added, so repeated calls replace the bonus. For
        // example, 10 then 5 gives 5, not 15.
        instance.m_22120_(modifierId);
        // An amount of zero only removes the modifier.
        if (amount != 0) {
            instance.m_22118_(new AttributeModifier(modifierId, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * The entity's current value for {@code attributeFieldName}. {@code null} if the attribute can't
     * be resolved or the entity doesn't have it.
     */
    @Nullable
    public static Double getAttributeValue(LivingEntity entity, String attributeFieldName) {
        Attribute attribute = resolveAttribute(attributeFieldName);
        if (attribute == null) {
            return null;
        }
        AttributeInstance instance = entity.m_21051_(attribute);
        return instance == null ? null : instance.m_22135_();
    }

    /** The entity's current mana - {@code null} when the API isn't available or reflection failed. */
    @Nullable
    public static Double getPlayerMana(LivingEntity entity) {
        if (!isLoaded() || !resolve() || magicDataGetManaMethod == null) {
            return null;
        }
        try {
            Object magicData = getPlayerMagicDataMethod.invoke(null, entity);
            if (magicData == null) {
                return null;
            }
            Object mana = magicDataGetManaMethod.invoke(magicData);
            // Any Number is accepted, so a getter returning float or double both work.
            return mana instanceof Number number ? number.doubleValue() : null;
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    /** Adds {@code amount} (may be negative) to the entity's current mana, clamped to
     * [0, MAX_MANA attribute value]; a no-op when the API isn't available. */
    public static void addPlayerMana(LivingEntity entity, double amount) {
        if (!isLoaded() || !resolve() || magicDataGetManaMethod == null || magicDataSetManaMethod == null) {
            return;
        }
        try {
            Object magicData = getPlayerMagicDataMethod.invoke(null, entity);
            if (magicData == null) {
                return;
            }
            Object currentObj = magicDataGetManaMethod.invoke(magicData);
            if (!(currentObj instanceof Number currentNumber)) {
                return;
            }
            // If MAX_MANA can't be read, the upper bound is Double.MAX_VALUE and only the floor of
            // 0 applies.
            Double max = getAttributeValue(entity, "MAX_MANA");
            double newValue = currentNumber.doubleValue() + amount;
            // For example, with max 100: 80 + 50 gives 100, and 80 - 200 gives 0.
            newValue = Math.max(0, Math.min(max != null ? max : Double.MAX_VALUE, newValue));
            try {
                // The float value is tried first. If invoke rejects that argument, the double is
                // passed instead, and a second rejection falls to the outer catch.
                magicDataSetManaMethod.invoke(magicData, (float) newValue);
            } catch (IllegalArgumentException floatMismatch) {
                magicDataSetManaMethod.invoke(magicData, newValue);
            }
        } catch (ReflectiveOperationException | ClassCastException | IllegalArgumentException ignored) {
            // Reflection mismatch - leave the mana unchanged.
        }
    }
}
