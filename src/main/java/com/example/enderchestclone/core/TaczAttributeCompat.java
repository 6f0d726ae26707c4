package com.example.enderchestclone.core;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.slf4j.Logger;

/**
 * Optional integration with TACZ Attribute Add. Everything is resolved by reflection, so this
 * class never hard-references that mod; when it is absent every entry point is a no-op.
 */
public final class TaczAttributeCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    // The registry class, looked up by name at runtime.
    private static Class<?> attributeRegistryClass;

    // Resolution of the registry class is only attempted once.
    private static boolean resolveAttempted = false;
    private static boolean resolveFailed = false;
    // Keyed by field name; a null value means that field didn't resolve to an Attribute.
    private static final Map<String, Attribute> attributeCache = new HashMap<>();

    private TaczAttributeCompat() {}

    public static boolean isLoaded() {
        return resolve();
    }

    private static boolean resolve() {
        if (resolveAttempted) return !resolveFailed;
        resolveAttempted = true;
        try {
            attributeRegistryClass = Class.forName("com.xlxyvergil.taa.attribute.EntityAttributeRegistry");
            LOGGER.info("[enderchestclone] TACZ Attribute Add compat: resolved com.xlxyvergil.taa.attribute.EntityAttributeRegistry - Gun Stats are live.");
            return true;
        } catch (ClassNotFoundException e) {
            resolveFailed = true;
            LOGGER.warn("[enderchestclone] TACZ Attribute Add compat: com.xlxyvergil.taa.attribute.EntityAttributeRegistry not found on classpath - Gun Stats will be stored but have no effect. Is 'TACZ Attribute Add' installed?");
            return false;
        }
    }

    @Nullable
    private static Attribute resolveAttribute(String fieldName) {
        // Null results are cached too, so a field that failed logs its warning only once and is
        // never looked up again.
        if (attributeCache.containsKey(fieldName)) return attributeCache.get(fieldName);
        Attribute result = null;
        // When the mod is absent this is skipped, and null is cached for the field without a
        // warning.
        if (isLoaded() && resolve()) {
            try {
                Object registryObject = attributeRegistryClass.getField(fieldName).get(null);
                // The static field holds a registry holder; its get() yields the Attribute.
                Method getMethod = registryObject.getClass().getMethod("get");
                result = (Attribute) getMethod.invoke(registryObject);
            } catch (ReflectiveOperationException | ClassCastException e) {
                result = null;
                LOGGER.warn("[enderchestclone] TACZ Attribute Add compat: field '{}' didn't resolve to an Attribute ({}) - that Gun Stat will have no effect.", fieldName, e.toString());
            }
        }
        attributeCache.put(fieldName, result);
        return result;
    }

    /**
     * Replaces any existing modifier with the same UUID first, so calling this repeatedly with a
     * fixed per-stat UUID never stacks the modifier. An amount of zero just removes it.
     */
    public static void applyAttributeBonus(LivingEntity entity, String attributeFieldName, UUID modifierId, String name, double amount) {
        Attribute attribute = resolveAttribute(attributeFieldName);
        if (attribute == null) return;
        AttributeInstance instance = entity.m_21051_(attribute);
        // An entity with no instance for this attribute is left unchanged.
        if (instance == null) return;
        // Calling with 5 and then 3 leaves a single +3 ADDITION modifier, not +8.
        instance.m_22120_(modifierId);
        if (amount != 0) {
            instance.m_22118_(new AttributeModifier(
                    modifierId, name, amount, AttributeModifier.Operation.ADDITION));
        }
    }
}
