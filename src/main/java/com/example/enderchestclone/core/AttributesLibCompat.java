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
 * Optional Combat Stats bridge for AttributesLib.
 *
 * <p>
 * AttributesLib's attributes are only ever reached through reflection, so the mod
 * stays a soft dependency. When AttributesLib is absent, {@link #applyAttributeBonus}
 * simply does nothing.
 */
public final class AttributesLibCompat {

	/**
	 * Holds the reflected class only after resolve() has succeeded; resolveAttribute reads it only
	 * after resolve() returns true.
	 */
	private static final Logger LOGGER = LogUtils.getLogger();

	private static Class<?> attributesClass;
	/**
	 * Together these flags make the classpath probe run once. A failed probe is never retried, so
	 * its warning is logged only once.
	 */
	private static boolean resolveAttempted = false;
	private static boolean resolveFailed = false;

	/** Resolved attributes per field name; failed lookups are cached as null so
	 *  the reflective lookup runs only once per field. */
	private static final Map<String, Attribute> attributeCache = new HashMap<>();

	private AttributesLibCompat() {}

	public static boolean isLoaded() {
		return resolve();
	}

	/**
	 * Probes for the AttributesLib class on the first call and remembers the outcome for every
	 * later call.
	 */
	private static boolean resolve() {
		if (resolveAttempted) {
			return !resolveFailed;
		}
		resolveAttempted = true;
		try {
			attributesClass = Class.forName("dev.shadowsoffire.attributeslib.api.ALObjects$Attributes");
			LOGGER.info("[enderchestclone] AttributesLib compat: resolved ALObjects$Attributes - Combat Stats are live.");
			return true;
		} catch (ClassNotFoundException e) {
			resolveFailed = true;
			LOGGER.warn("[enderchestclone] AttributesLib compat: ALObjects$Attributes not found on classpath - "
					+ "Combat Stats will be stored but have no effect. Is 'AttributesLib' installed?");
			return false;
		}
	}

	/**
	 * Resolves an AttributesLib attribute by the name of its static field in
	 * {@code ALObjects$Attributes}, calling {@code get()} on the object held there.
	 * Returns null if AttributesLib is missing or the field does not resolve.
	 */
	@Nullable
	private static Attribute resolveAttribute(String fieldName) {
		// Uses containsKey rather than a null check, because failed lookups are cached as null and
		// must not be retried.
		if (attributeCache.containsKey(fieldName)) {
			return attributeCache.get(fieldName);
		}
		Attribute result = null;
		if (resolve()) {
			try {
				// The field is static, hence the null receiver. The object it holds supplies the
				// Attribute through its get() method.
				Object registryObject = attributesClass.getField(fieldName).get(null);
				Method getMethod = registryObject.getClass().getMethod("get");
				result = (Attribute) getMethod.invoke(registryObject);
			} catch (ReflectiveOperationException | ClassCastException e) {
				result = null;
				LOGGER.warn("[enderchestclone] AttributesLib compat: field '{}' didn't resolve to an Attribute "
						+ "({}) - that Combat Stat will have no effect.", fieldName, e.toString());
			}
		}
		// Cached even when null, including when AttributesLib itself is absent.
		attributeCache.put(fieldName, result);
		return result;
	}

	/**
	 * (Re)applies an additive modifier {@code modifierId} to the attribute named by
	 * {@code attributeFieldName}. Any existing modifier with the same UUID is removed
	 * first, so this is safe to call repeatedly; an amount of zero just removes it.
	 */
	public static void applyAttributeBonus(LivingEntity entity, String attributeFieldName, UUID modifierId,
			String name, double amount) {
		Attribute attribute = resolveAttribute(attributeFieldName);
		if (attribute == null) return;
		AttributeInstance instance = entity.m_21051_(attribute);
		// Entities that lack this attribute are skipped.
		if (instance == null) return;
		
		// Removing first keeps at most one modifier per UUID, so repeated calls replace the bonus
		// instead of stacking it.
		instance.m_22120_(modifierId);
		// A zero amount leaves the modifier removed rather than adding an empty one.
		if (amount != 0.0) {
			instance.m_22118_(new AttributeModifier(modifierId, name, amount, AttributeModifier.Operation.ADDITION));
		}
	}
}
