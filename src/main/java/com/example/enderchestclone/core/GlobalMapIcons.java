package com.example.enderchestclone.core;

/**
 * The two separate icon lists (vanilla items vs custom textures) - see
 * {@link GlobalMapButton.IconSource} - plus helpers that wrap an icon index into either list.
 */
public final class GlobalMapIcons {
    /** Registry ids of the vanilla items usable as icons. */
    public static final String[] VANILLA_ICON_ITEM_IDS = {"minecraft:compass", "minecraft:map",
            "minecraft:filled_map", "minecraft:nether_star", "minecraft:end_crystal",
            "minecraft:beacon", "minecraft:diamond", "minecraft:emerald", "minecraft:gold_ingot",
            "minecraft:iron_ingot", "minecraft:redstone", "minecraft:ender_pearl",
            "minecraft:blaze_rod", "minecraft:totem_of_undying", "minecraft:dragon_egg",
            "minecraft:nether_wart", "minecraft:spyglass", "minecraft:grass_block",
            "minecraft:stone", "minecraft:barrier"};

    /** Texture paths ({@code namespace:textures/...png}) of the custom icons. */
    public static final String[] CUSTOM_ICON_PATHS = {"enderchestclone:textures/gui/advanced_map/icons/point_location.png"};

    /** Pixel width/height of each {@link #CUSTOM_ICON_PATHS} texture, same order by index. */
    public static final int[] CUSTOM_ICON_WIDTHS = {85};
    /**
     * Parallel to CUSTOM_ICON_PATHS. Both size arrays must keep the same length and order as the
     * paths.
     */
    public static final int[] CUSTOM_ICON_HEIGHTS = {86};

    private GlobalMapIcons() {
    }

    /** Wraps any index, including negative ones, into the vanilla list. */
    public static String vanillaIdFor(int index) {
        // VANILLA_ICON_ITEM_IDS must stay non-empty, because floorMod by zero throws
        // ArithmeticException. With 20 entries, index -1 gives 19 and index 21 gives 1.
        return VANILLA_ICON_ITEM_IDS[Math.floorMod(index, VANILLA_ICON_ITEM_IDS.length)];
    }

    /** Wraps any index into the custom list; {@code 0} when that list is empty. */
    public static int customIndexFor(int index) {
        // The length check avoids floorMod by zero. With the single custom icon, every index maps
        // to 0.
        return CUSTOM_ICON_PATHS.length == 0 ? 0 : Math.floorMod(index, CUSTOM_ICON_PATHS.length);
    }
}
