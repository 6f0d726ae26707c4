package com.example.enderchestclone.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Optional, reflection-based bridge to TACZ ({@code tacz:}, com.tacz.guns).
 *
 * TACZ classes are only looked up by reflection, lazily, so there is no compile dependency.
 * Everything here degrades gracefully: if TACZ is absent or its API can't be resolved, every
 * method returns false / null / an empty stack.
 */
public final class TaczCompat {
    private static final String MOD_ID = "tacz";
    private static final String MATCH_WEAPON_TAG = "EccMatchWeapon";
    /**
     * Null means the mod list has not been asked yet; after the first call the answer is reused.
     */
    private static Boolean loadedCache = null;

    private TaczCompat() {}

    /** Tags a gun stack as a registered match weapon (no-op for non-guns). */
    public static ItemStack markAsRegisteredWeapon(ItemStack stack) {
        // The stack passed in is changed and the same instance returned; non-guns come back
        // untouched.
        if (!stack.m_41619_() && isGun(stack)) {
            stack.m_41784_().m_128379_(MATCH_WEAPON_TAG, true);
        }
        return stack;
    }

    /** True only for gun stacks tagged by markAsRegisteredWeapon. */
    public static boolean isRegisteredWeapon(ItemStack stack) {
        // isGun runs last, so the reflective lookup happens only for stacks that already carry the
        // tag.
        return !stack.m_41619_() && stack.m_41782_()
            && stack.m_41783_().m_128471_(MATCH_WEAPON_TAG)
            && isGun(stack);
    }

    public static boolean isLoaded() {
        if (loadedCache == null) {
            loadedCache = ModList.get().isLoaded(MOD_ID);
        }
        return loadedCache;
    }

    // Resolved once via ensureInit().
    private static boolean initAttempted = false;
    private static boolean initOk = false;
    private static Method getIGunOrNull;
    private static Method getIAttachmentOrNull;
    private static Method installAttachment;
    private static Method allowAttachmentType;
    private static Method attachmentGetType;
    /** AttachmentType enum constants, looked up by name. */
    private static Object[] attachmentTypeValues;

    private static synchronized boolean ensureInit() {
        if (initAttempted) {
            return initOk;
        }
        // The flag is set before the mod check and the lookups, so a missing mod or a failed
        // resolution is decided once and never retried.
        initAttempted = true;
        if (!isLoaded()) {
            return false;
        }
        try {
            Class<?> iGun = Class.forName("com.tacz.guns.api.item.IGun");
            Class<?> iAttachment = Class.forName("com.tacz.guns.api.item.IAttachment");
            Class<?> attachmentType = Class.forName("com.tacz.guns.api.item.attachment.AttachmentType");

            getIGunOrNull = iGun.getMethod("getIGunOrNull", ItemStack.class);
            getIAttachmentOrNull = iAttachment.getMethod("getIAttachmentOrNull", ItemStack.class);
            installAttachment = iGun.getMethod("installAttachment", ItemStack.class, ItemStack.class);
            allowAttachmentType = iGun.getMethod("allowAttachmentType", ItemStack.class, attachmentType);
            attachmentGetType = iAttachment.getMethod("getType", ItemStack.class);
            // values() is static, so it is invoked with a null receiver; the constants are kept
            // for name lookup in findTypeConstant.
            attachmentTypeValues = (Object[]) attachmentType.getMethod("values").invoke(null);
            initOk = true;
        } catch (ReflectiveOperationException e) {
            initOk = false;
        }
        return initOk;
    }

    /** True if the stack is a TACZ gun. */
    public static boolean isGun(ItemStack stack) {
        if (!ensureInit() || stack.m_41619_()) {
            return false;
        }
        try {
            return getIGunOrNull.invoke(null, stack) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** True if the stack is a TACZ attachment item. */
    public static boolean isAttachment(ItemStack stack) {
        if (!ensureInit() || stack.m_41619_()) {
            return false;
        }
        try {
            return getIAttachmentOrNull.invoke(null, stack) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Returns the attachment type name, or null if not an attachment. */
    @Nullable
    public static String getAttachmentTypeName(ItemStack attachmentStack) {
        if (!ensureInit() || attachmentStack.m_41619_()) {
            return null;
        }
        try {
            Object attachment = getIAttachmentOrNull.invoke(null, attachmentStack);
            if (attachment == null) {
                return null;
            }
            Object type = attachmentGetType.invoke(attachment, attachmentStack);
            return type != null ? type.toString() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** True if the gun slot for the given attachment type name is allowed on this gun. */
    public static boolean allowsAttachmentType(ItemStack gunStack, String typeName) {
        if (!ensureInit() || gunStack.m_41619_() || typeName == null) {
            return false;
        }
        try {
            Object gun = getIGunOrNull.invoke(null, gunStack);
            if (gun == null) {
                return false;
            }
            Object typeConst = findTypeConstant(typeName);
            if (typeConst == null) {
                return false;
            }
            return (Boolean) allowAttachmentType.invoke(gun, gunStack, typeConst);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Installs the given attachment item stack onto the gun stack using TACZ's own logic.
     * @return true if it was a gun
     */
    public static boolean installAttachment(ItemStack gunStack, ItemStack attachmentStack) {
        if (!ensureInit() || gunStack.m_41619_() || attachmentStack.m_41619_()) {
            return false;
        }
        try {
            Object gun = getIGunOrNull.invoke(null, gunStack);
            if (gun == null) {
                return false;
            }
            // Whatever TACZ does with the attachment is not checked; true means only that the
            // stack was a gun.
            installAttachment.invoke(gun, gunStack, attachmentStack);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Nullable
    private static Object findTypeConstant(String name) {
        if (attachmentTypeValues == null) {
            return null;
        }
        for (Object value : attachmentTypeValues) {
            // Names are matched against each constant's toString ignoring case, so the string from
            // getAttachmentTypeName can be passed straight back in here.
            if (value.toString().equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }

    // ===================== Ammo auto-resolution =====================

    private static boolean ammoInitAttempted = false;
    private static boolean ammoInitOk = false;
    private static Method getIAmmoOrNull;
    private static Method ammoGetAmmoId;
    private static Method ammoIsAmmoOfGun;
    private static Method gunGetGunId;
    /** AmmoId(String) -> a representative ammo stack TACZ recognizes as that id. */
    private static final Map<String, ItemStack> ammoTemplateByAmmoId = new HashMap<>();
    /** GunId(String) -> AmmoId(String), or "" if TACZ knows none. */
    private static final Map<String, String> gunAmmoIdByGunId = new HashMap<>();

    private static synchronized boolean ensureAmmoInit() {
        if (ammoInitAttempted) {
            return ammoInitOk;
        }
        // Set before anything else, so the warning below is logged at most once, however often the
        // ammo helpers are called.
        ammoInitAttempted = true;
        // The ammo helpers also rely on getIGunOrNull from the main init, so they stay off
        // whenever that init failed.
        if (!ensureInit()) {
            return false;
        }
        try {
            Class<?> iAmmo = Class.forName("com.tacz.guns.api.item.IAmmo");
            getIAmmoOrNull = iAmmo.getMethod("getIAmmoOrNull", ItemStack.class);
            ammoGetAmmoId = iAmmo.getMethod("getAmmoId", ItemStack.class);
            ammoIsAmmoOfGun = iAmmo.getMethod("isAmmoOfGun", ItemStack.class, ItemStack.class);

            Class<?> iGun = Class.forName("com.tacz.guns.api.item.IGun");
            gunGetGunId = iGun.getMethod("getGunId", ItemStack.class);
            ammoInitOk = true;
        } catch (ReflectiveOperationException e) {
            ammoInitOk = false;
        }
        // The gun->ammo lookup in getGunAmmoId() needs both IGun.getGunId and
        // IAmmo.isAmmoOfGun; say so when it is unavailable rather than silently doing nothing.
        if (!ammoInitOk || ammoIsAmmoOfGun == null) {
            Logger.getLogger("enderchestclone").warning(
                "[TACZ ammo] Could not resolve TACZ's ammo-lookup API (gun->ammo auto-detection "
                + "unavailable); falling back to WeaponRegistry's manually-configured ammo item per "
                + "weapon (see /core weapon setammo). This does not affect gun/attachment support.");
        }
        return ammoInitOk;
    }

    /** True if the stack is a TACZ ammo item. */
    public static boolean isAmmo(ItemStack stack) {
        if (!ensureAmmoInit() || getIAmmoOrNull == null || stack.m_41619_()) {
            return false;
        }
        try {
            return getIAmmoOrNull.invoke(null, stack) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Returns the AmmoId of an ammo stack, or null if it isn't TACZ ammo. */
    @Nullable
    public static String getAmmoId(ItemStack ammoStack) {
        if (!ensureAmmoInit() || getIAmmoOrNull == null || ammoStack.m_41619_()) {
            return null;
        }
        try {
            Object ammo = getIAmmoOrNull.invoke(null, ammoStack);
            if (ammo == null) {
                return null;
            }
            Object id = ammoGetAmmoId.invoke(ammo, ammoStack);
            return id != null ? id.toString() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Asks TACZ which ammo id this gun uses: tries the known ammo ids first, then every
     * ammo-capable item, taking the first one {@code IAmmo.isAmmoOfGun(gun, ammo)} accepts.
     * Cached per gun id.
     *
     * @return the AmmoId string (e.g. "tacz:rpg_rocket"), or null if TACZ doesn't recognize any.
     */
    @Nullable
    public static String getGunAmmoId(ItemStack gunStack) {
        if (!ensureAmmoInit() || ammoIsAmmoOfGun == null || gunGetGunId == null || gunStack.m_41619_()) {
            return null;
        }
        String gunId = gunIdOf(gunStack);
        if (gunId == null) {
            return null;
        }
        // The lookup uses containsKey rather than a null check on get, because a cached miss is
        // stored as "" and must still count as a hit; the line below turns it back into null for
        // callers.
        if (gunAmmoIdByGunId.containsKey(gunId)) {
            String cached = gunAmmoIdByGunId.get(gunId);
            return cached.isEmpty() ? null : cached;
        }
        String found = null;
        // Primary: the known list of ammo ids.
        for (String candidate : KNOWN_AMMO_IDS) {
            // The template may be null when the id does not resolve; isAmmoOfGun treats null as a
            // non-match, so the loop simply moves on.
            ItemStack template = resolveAmmoTemplate(candidate);
            if (isAmmoOfGun(gunStack, template)) {
                // The first accepted id wins, so the order of KNOWN_AMMO_IDS decides the answer
                // when several ids fit the same gun.
                found = candidate;
                break;
            }
        }
        // Fallback: scan every ammo-capable item.
        if (found == null) {
            for (Item item : ammoCapableItems()) {
                ItemStack ammo = new ItemStack(item);
                String ammoId = getAmmoId(ammo);
                if (ammoId != null && isAmmoOfGun(gunStack, ammo)) {
                    found = ammoId;
                    break;
                }
            }
        }
        // An empty string marks a gun TACZ matched to no ammo, so a miss is cached too and the
        // known-id loop and the full registry scan run at most once per gun id.
        gunAmmoIdByGunId.put(gunId, found == null ? "" : found);
        return found;
    }

    @Nullable
    private static String gunIdOf(ItemStack gunStack) {
        try {
            Object iGun = getIGunOrNull.invoke(null, gunStack);
            if (iGun == null) {
                return null;
            }
            Object id = gunGetGunId.invoke(iGun, gunStack);
            return id != null ? id.toString() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static boolean isAmmoOfGun(ItemStack gunStack, @Nullable ItemStack ammoCandidate) {
        if (ammoCandidate == null) {
            return false;
        }
        try {
            Object ammo = getIAmmoOrNull.invoke(null, ammoCandidate);
            if (ammo == null) {
                return false;
            }
            // TACZ is asked with the gun stack first and the candidate ammo stack second, on the
            // ammo object the candidate itself resolved to.
            Object result = ammoIsAmmoOfGun.invoke(ammo, gunStack, ammoCandidate);
            // A null or non-Boolean result counts as false instead of failing on an unboxing cast.
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /**
     * Builds a stack carrying the given TACZ AmmoId from its resolved template.
     *
     * @return a copy (safe to hand out, not shared) with {@code count} applied, or
     *         {@link ItemStack#EMPTY} if no constructible ammo was found.
     */
    public static ItemStack createAmmoStack(@Nullable String ammoId, int count) {
        if (ammoId == null || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack template = resolveAmmoTemplate(ammoId);
        if (template == null) {
            return ItemStack.f_41583_;
        }
        // The template is the instance held in the cache, so the count is set on a copy; changing
        // the template itself would alter every later stack built for that id.
        ItemStack copy = template.m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    /** Items TACZ reports as ammo, enumerated once from the item registry. */
    private static List<Item> ammoCapableItemsCache = null;

    private static List<Item> ammoCapableItems() {
        if (ammoCapableItemsCache == null) {
            List<Item> found = new ArrayList<>();
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                // The list is built once and never refreshed; if ammo init failed, isAmmo is false
                // for every item and the cached list stays empty.
                if (isAmmo(new ItemStack(item))) {
                    found.add(item);
                }
            }
            ammoCapableItemsCache = found;
        }
        return ammoCapableItemsCache;
    }

    /** AmmoId(String) -> a representative ammo stack TACZ recognizes as that id, or null. */
    @Nullable
    private static ItemStack resolveAmmoTemplate(String ammoId) {
        if (!ensureAmmoInit() || getIAmmoOrNull == null) {
            return null;
        }
        // Only resolved templates are stored, never misses, so an id that fails to resolve repeats
        // the known-id check and both registry scans on every call.
        ItemStack cached = ammoTemplateByAmmoId.get(ammoId);
        if (cached != null) {
            return cached;
        }
        // Fast path: a known id, resolved directly with no item enumeration.
        ItemStack knownTemplate = knownAmmoTemplate(ammoId);
        if (knownTemplate != null) {
            ammoTemplateByAmmoId.put(ammoId, knownTemplate);
            return knownTemplate;
        }
        // 1) Prefer a plain stack TACZ itself reports as this id.
        for (Item item : ammoCapableItems()) {
            ItemStack candidate = new ItemStack(item);
            if (ammoId.equals(getAmmoId(candidate))) {
                ammoTemplateByAmmoId.put(ammoId, candidate);
                return candidate;
            }
        }
        // 2) Fall back to writing the AmmoId tag onto each ammo item.
        for (Item item : ammoCapableItems()) {
            ItemStack built = new ItemStack(item);
            // The same AmmoId tag as the known-id path, tried on each ammo item in turn; the first
            // item whose id TACZ reports back as a match becomes the template.
            built.m_41784_().m_128359_("AmmoId", ammoId);
            if (ammoId.equals(getAmmoId(built))) {
                ammoTemplateByAmmoId.put(ammoId, built);
                return built;
            }
        }
        return null;
    }

    /** Ammo ids tried first, each resolved directly against the {@code tacz:ammo} item. */
    private static final String[] KNOWN_AMMO_IDS = {"tacz:545x39", "tacz:556x45", "tacz:762x39", "tacz:308",
            "tacz:57x28", "tacz:762x54", "tacz:338", "tacz:30_06", "tacz:792x57", "tacz:40mm", "tacz:762x25",
            "tacz:68x51fury", "tacz:357mag", "tacz:50ae", "tacz:58x42", "tacz:12g", "tacz:500mag", "tacz:45acp",
            "tacz:45_70", "tacz:50bmg", "tacz:rpg_rocket", "tacz:46x30", "tacz:9mm", "emxarms:339x57fmj",
            "emxarms:339x57", "emxarms:402x31rip", "emxarms:410x57ap", "ea:950jdj", "ea:408cheytac", "ea:27kolibri",
            "ea:300winmag", "ea:75fk", "ea:58x21", "ea:366magnum", "ea:556x30", "ea:22hornet", "ea:300blk",
            "ea:127x108", "ea:792x33", "ea:380auto", "ea:32acp", "ea:6arc", "ea:127x55", "ea:65creedmoor", "ea:68tvcm",
            "ea:50beowulf", "ea:20x102", "ea:22lr", "ea:9x18", "ea:86blk", "ea:30mauser", "ea:10mm", "ea:9x39",
            "z:545x39", "z:300blk", "murasamet:powder_and_bullet", "murasamet:762x38r", "murasamet:22mag",
            "murasamet:90mm", "glockvar:357sig", "glockvar:m39", "mk16:602x41", "mk16:545x39", "ronmc:300blk",
            "ronmc:10mm", "ronmc:65x48", "cib:8x22", "cib:65x50", "cib:58x21", "cib:9x39mm", "cib:127x108", "cib:32acp",
            "cib:battery", "the_continental:9x18pm", "the_continental:5821", "the_continental:40sw",
            "the_continental:10mmauto", "lradd:m993", "lradd:545x39", "bf1:fuel"};

    /** The generic TACZ ammo item; a stack of it carrying an {@code AmmoId} tag names its ammo. */
    private static final ResourceLocation TACZ_AMMO_ITEM_ID = new ResourceLocation(MOD_ID, "ammo");

    /** Resolves a known id directly against the tacz:ammo entry, or null. */
    @Nullable
    private static ItemStack knownAmmoTemplate(String ammoId) {
        boolean isKnown = false;
        for (String known : KNOWN_AMMO_IDS) {
            if (known.equals(ammoId)) {
                isKnown = true;
                break;
            }
        }
        if (!isKnown) {
            return null;
        }
        Item ammoItem = ForgeRegistries.ITEMS.getValue(TACZ_AMMO_ITEM_ID);
        if (ammoItem == null) {
            return null;
        }
        ItemStack built = new ItemStack(ammoItem);
        built.m_41784_().m_128359_("AmmoId", ammoId);
        // Verify with TACZ rather than trusting the manually-written tag alone.
        return ammoId.equals(getAmmoId(built)) ? built : null;
    }

    /**
     * Builds a stack of the given registered item id (any mod) with optional NBT, or
     * {@link ItemStack#EMPTY} if the id is null, unknown or air, or count is not positive.
     */
    public static ItemStack createStackById(@Nullable String itemId, int count, @Nullable CompoundTag nbt) {
        if (itemId == null || count <= 0) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        // An unknown id is expected to come back as air from the item registry rather than null,
        // so both checks are kept.
        if (item == null || item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = new ItemStack(item, count);
        if (nbt != null) {
            stack.m_41751_(nbt.m_6426_());
        }
        return stack;
    }

    // ===================== Headshot detection =====================

    /**
     * Candidate names of the boolean headshot flag on TACZ bullet entities. Every candidate
     * is tried, and a miss is cached per class so the lookup never retries per hit.
     */
    private static final String[] HEADSHOT_METHOD_CANDIDATES = {"isHeadShot", "isHeadshot", "headShot"};

    private static final Map<Class<?>, Method> headshotMethodByBulletClass = new HashMap<>();
    private static final Set<Class<?>> headshotLookupFailed = new HashSet<>();

    /** Shallow check by class NAME only. */
    public static boolean isTaczBullet(@Nullable Entity entity) {
        return entity != null && isLoaded()
            && entity.getClass().getName().startsWith("com.tacz.guns");
    }

    /**
     * Reads TACZ's own headshot determination off a bullet entity. Returns null (not
     * false) when this is not a TACZ bullet at all, or when the flag could not be read —
     * callers must distinguish "definitely not a headshot per TACZ" from "TACZ didn't
     * say", and a null return means the latter.
     */
    @Nullable
    public static Boolean isHeadshotHit(Entity directEntity) {
        if (!isTaczBullet(directEntity)) {
            return null;
        }
        Class<?> cls = directEntity.getClass();
        Method method = headshotMethodByBulletClass.get(cls);
        if (method == null) {
            // Classes with no usable flag are remembered, so the method search and the warning
            // happen once per bullet class, not once per hit.
            if (headshotLookupFailed.contains(cls)) {
                return null;
            }
            for (String candidate : HEADSHOT_METHOD_CANDIDATES) {
                try {
                    Method found = cls.getMethod(candidate);
                    // A candidate counts only if it is public, takes no arguments and returns a
                    // boolean or Boolean; anything else falls through to the next name.
                    if (found.getReturnType() == boolean.class || found.getReturnType() == Boolean.class) {
                        method = found;
                        break;
                    }
                } catch (NoSuchMethodException ignored) {
                    // next candidate
                }
            }
            if (method == null) {
                headshotLookupFailed.add(cls);
                Logger.getLogger("enderchestclone").warning(
                    "[TACZ headshot] Could not find a headshot flag method on " + cls.getName()
                    + " (" + String.join(", ", HEADSHOT_METHOD_CANDIDATES) + " all missing); "
                    + "falling back to the position-based headshot heuristic for this bullet type.");
                return null;
            }
            headshotMethodByBulletClass.put(cls, method);
        }
        try {
            Object result = method.invoke(directEntity);
            // A Boolean result passes through as is; anything else becomes null, meaning TACZ gave
            // no answer, not that the hit missed the head.
            return result instanceof Boolean b ? b : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // ===================== Match-loadout gun ammo =====================

    /**
     * Grants ammo for a TACZ gun, resolved from TACZ's own gun -> ammo id mapping first and
     * the given fallback item id (with its NBT) otherwise. Does nothing if {@code gunStack}
     * isn't a TACZ gun, or if neither path produces a usable stack.
     *
     * @return true if ammo was granted, false otherwise (not a gun, count <= 0, or no
     *         resolvable ammo).
     */
    public static boolean giveAmmoFor(ServerPlayer player, ItemStack gunStack,
                                       int count, @Nullable String fallbackAmmoItemId,
                                       @Nullable CompoundTag fallbackAmmoNbt) {
        if (!isGun(gunStack) || count <= 0) {
            return false;
        }
        // A null ammo id or an unresolvable template both give an empty stack, which is what
        // triggers the configured fallback below.
        ItemStack ammo = createAmmoStack(getGunAmmoId(gunStack), count);
        if (ammo.m_41619_()) {
            ammo = createStackById(fallbackAmmoItemId, count, fallbackAmmoNbt);
        }
        if (ammo.m_41619_()) {
            return false;
        }
        giveAmmoStack(player, ammo);
        return true;
    }

    /**
     * Grants an already-built stack (any item) by merging into existing matching stacks
     * first, then filling empty main-inventory slots, dropping any overflow rather than
     * deleting it.
     */
    public static void giveAmmoStack(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        Inventory inv = player.m_150109_();
        // Pass 1: merge into the player's existing stacks of the same item+nbt, up to their max size.
        for (int slot = 0; slot < inv.f_35974_.size() && !stack.m_41619_(); slot++) {
            ItemStack existing = inv.f_35974_.get(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack)
                    && existing.m_41613_() < existing.m_41741_()) {
                // The move is the smaller of what is left to give and the room left in the
                // existing stack; for example, 40 to give onto 50 of a 64 max moves 14, leaving 64
                // there and 26 to place.
                int move = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        // Pass 2: empty main-inventory slots only (from 9 on); hotbar slots are left alone.
        for (int slot = 9; slot < inv.f_35974_.size() && !stack.m_41619_(); slot++) {
            if (inv.f_35974_.get(slot).m_41619_()) {
                // Each empty slot takes at most one full stack split off the remainder, so a
                // large remainder is spread over several slots.
                inv.f_35974_.set(slot, stack.m_41620_(stack.m_41741_()));
            }
        }
        if (!stack.m_41619_()) {
            // Whatever neither pass could place is dropped for the player instead of being
            // discarded.
            player.m_36176_(stack, false);
        }
    }
}
