/*
 * Holds the admin guide's text as fixed, read-only data. The text is grouped into named
 * categories, and each category is an ordered list of usage/description pairs. No logic runs here
 * beyond building the single static list when the class is first initialised. Any code that shows
 * the guide only needs to walk CATEGORIES, then each category's commands(), in list order. Both
 * records are plain value carriers with generated accessors, equals and hashCode.
 */
package com.example.enderchestclone.core;

/**
 * Static in-game guide content (commands and tools), grouped by category.
 */
public final class CoreGuideData {

    /**
     * The private constructor, together with the final class, means no instance can exist.
     * Everything useful is the static CATEGORIES constant, reached through the class name.
     */
    private CoreGuideData() {}

    /**
     * One row of the guide. usage() is the left-hand label and description() is the explanatory
     * text. usage() does not always hold a runnable command. Several entries use it for a plain
     * heading instead, such as "Room Tool (item)", "Step 1 - Give yourself the wand" or "PvE Zones
     * vs Instances". Code that reads it must not assume it starts with "/core" or can be parsed as
     * a command. The record constructor does no checks, so null or empty strings are accepted
     * here. Whatever renders the row has to cope with them.
     */
    public record CommandEntry(String usage, String description) {}
    /**
     * A named group of rows. The canonical record constructor stores the given list reference as
     * is and does not copy it. Every Category built in this class passes a List.of result, so its
     * commands() is unmodifiable. A Category built elsewhere from a mutable list would stay
     * mutable. equals compares the name and the full list, so two categories with the same name
     * but different rows are not equal.
     */
    public record Category(String name, java.util.List<CommandEntry> commands) {}

    /**
     * Built once, during class initialisation, from nested List.of calls. The outer list and every
     * inner list are unmodifiable, so add, remove or set on them throws
     * UnsupportedOperationException. Changing the guide therefore means editing this literal.
     * List.of keeps insertion order, so category order and row order are exactly as written: "Maps
     * & Matches" first and "Test / Debug" last, 20 categories in all. List.of rejects null
     * elements. A null CommandEntry or Category placed here would throw NullPointerException
     * during static initialisation, which the JVM reports as ExceptionInInitializerError on first
     * use of the class. Duplicate names or rows are allowed and kept.
     */
    public static final java.util.List<Category> CATEGORIES = java.util.List.of(
            new Category("Maps & Matches", java.util.List.of(
                    new CommandEntry("/core create <map>", "Creates a new map."),
                    new CommandEntry("/core delete <map>", "Deletes a map."),
                    new CommandEntry("/core addteam <map> <team>", "Adds a team to a map."),
                    new CommandEntry("/core removeteam <map> <team>", "Removes a team from a map."),
                    new CommandEntry("/core renameteam <map> <team> <newName>", "Renames a team."),
                    new CommandEntry("/core setspawn <map> <team>", "Sets a spawn point for a team at your position."),
                    new CommandEntry("/core setobj <map> <killLimit>", "Sets the kill/score limit to win."),
                    new CommandEntry("/core settimer <map> <seconds>", "Sets the match timer."),
                    new CommandEntry("/core setminplayers <map> <count>", "Sets the minimum players needed to start."),
                    new CommandEntry("/core setmaxplayers <map> <count>", "Sets the maximum players allowed."),
                    new CommandEntry("/core setteamswap <map> <true|false>", "Allows/disallows players switching teams mid-match."),
                    new CommandEntry("/core setgamemode <map> <gamemode>", "Sets the gamemode: tdm/ffa/kc/snd/dom/hp/inf/ccs/pve."),
                    new CommandEntry("/core bombsite add <map>", "Adds a bomb site at your position (Search and Destroy/Classic CS)."),
                    new CommandEntry("/core bombsite clear <map>", "Clears all bomb sites on a map."),
                    new CommandEntry("/core setroundstowin <map> <count>", "Sets rounds needed to win (round-based modes)."),
                    new CommandEntry("/core setmaxrounds <map> <count>", "Sets the max rounds before the match ends."),
                    new CommandEntry("/core objective add <map>", "Adds a Domination/Hardpoint objective point at your position."),
                    new CommandEntry("/core objective clear <map>", "Clears all objective points on a map."),
                    new CommandEntry("/core setcapturetime <map> <seconds>", "Sets Domination's uncontested-capture time."),
                    new CommandEntry("/core sethardpointrotation <map> <seconds>", "Sets Hardpoint's point-rotation timer."),
                    new CommandEntry("/core setbuytime <map> <seconds>", "Sets Classic CS's buy-phase duration."),
                    new CommandEntry("/core setstartmoney <map> <amount>", "Sets Classic CS's starting money."),
                    new CommandEntry("/core setparcool <map> <true|false>", "Toggles ParCool parkour support for a map."),
                    new CommandEntry("/core setinfiniteammo <map> <true|false>", "Toggles infinite TACZ ammo for a map."),
                    new CommandEntry("/core setammocount <map> <slot> <count>", "Sets starting ammo count for a slot (primary/secondary/explosive)."),
                    new CommandEntry("/core setinvincibility <map> <seconds>", "Sets spawn-protection invincibility duration."),
                    new CommandEntry("/core setlobby", "Sets the server lobby point to your position."),
                    new CommandEntry("/core start <map>", "Force-starts a match on a map."),
                    new CommandEntry("/core stop <map>", "Force-stops the running match on a map."),
                    new CommandEntry("/core join <map> <team>", "Joins a match on a map, on a specific team."),
                    new CommandEntry("/core switchteam <map> <team>", "Switches your team mid-match (if allowed)."))),
            new Category("PvE Objectives", java.util.List.of(
                    new CommandEntry("/core pve add <map> <id> <type>", "Adds a PvE objective (capture_return/capture_hold/hardpoint/destroy_structure/kill_in_zone/kill_boss)."),
                    new CommandEntry("/core pve remove <map> <id>", "Removes a PvE objective."),
                    new CommandEntry("/core pve list <map>", "Lists a map's PvE objectives."),
                    new CommandEntry("/core pve settype <map> <id> <type>", "Changes an objective's type."),
                    new CommandEntry("/core pve setorder <map> <id> <order>", "Sets the order this objective unlocks in."),
                    new CommandEntry("/core pve setrequired <map> <id> <true|false>", "Marks whether this objective must be completed to win."),
                    new CommandEntry("/core pve setcaptureseconds <map> <id> <seconds>", "Sets capture time for capture-type objectives."),
                    new CommandEntry("/core pve sethp <map> <id> <hp>", "Sets HP for a destroy_structure objective."),
                    new CommandEntry("/core pve setkills <map> <id> <kills>", "Sets required kill count for a kill objective."),
                    new CommandEntry("/core pve settarget <map> <id> <entityType>", "Sets the target mob type for a kill objective."),
                    new CommandEntry("/core pve setspawner <map> <id>", "Links the objective to the spawner you're looking at/near."),
                    new CommandEntry("PvE Zones vs Instances", "A zone (/core pve zone ...) is just a NAME an objective points at - it has no coordinates of its own. An instance (/core pve instance1/instance2/instance sphere) is the actual physical box/sphere. Bind one or more instances into a zone (/core pve zone bind) and an objective's trigger area becomes the union of every instance bound to its zone - so one logical zone can span several physical copies of the same room (e.g. two squads running the same objective in parallel) instead of being locked to exactly one box."),
                    new CommandEntry("/core pve instance1 / instance2 <map> <instanceId>", "Sets an instance's cuboid corners at your position - creates the instance if it's new."),
                    new CommandEntry("/core pve instance sphere <map> <instanceId> <radius>", "Makes an instance a sphere centered on your position."),
                    new CommandEntry("/core pve instance remove <map> <instanceId>", "Deletes an instance and unbinds it from every zone referencing it."),
                    new CommandEntry("/core pve instance list <map>", "Lists a map's instances and their shape/dimension."),
                    new CommandEntry("/core pve zone bind <map> <zoneId> <instanceId>", "Binds an existing instance into a zone - creates the zone if it's new."),
                    new CommandEntry("/core pve zone unbind <map> <zoneId> <instanceId>", "Unbinds an instance from a zone (the instance itself isn't deleted)."),
                    new CommandEntry("/core pve zone remove <map> <zoneId>", "Deletes a zone (bound instances are untouched, just no longer referenced)."),
                    new CommandEntry("/core pve zone list <map>", "Lists a map's zones and which instances are bound to each."),
                    new CommandEntry("/core pve setzone <map> <id> <zoneId>", "Points an objective's trigger area at a zone."),
                    new CommandEntry("/core pve setreturnzone <map> <id> <zoneId>", "capture_return only - points the return/banking area at a zone."),
                    new CommandEntry("/core pve clearzone <map> <id>", "Clears an objective's zone reference."),
                    new CommandEntry("/core pve clearreturnzone <map> <id>", "Clears an objective's return-zone reference."))),
            new Category("Trigger Rooms", java.util.List.of(
                    new CommandEntry("/core room add <id>", "Creates a new trigger room."),
                    new CommandEntry("/core room remove <id>", "Deletes a trigger room."),
                    new CommandEntry("/core room list", "Lists all trigger rooms."),
                    new CommandEntry("/core room select <id>", "Selects a trigger room for editing with the Room Tool."),
                    new CommandEntry("/core room addcommand <id> <command>", "Adds a command that runs when a player enters the room."),
                    new CommandEntry("/core room removecommand <id> <index>", "Removes one of the room's commands by index."),
                    new CommandEntry("Room Tool (item)", "Right-click blocks to set a selected trigger room's corners."))),
            new Category("Custom Spawners", java.util.List.of(
                    new CommandEntry("Custom Spawner (block)", "Place it, then right-click with a spawn egg (either hand) to add that mob to its spawn list - repeat with different eggs to build a multi-mob spawner without needing any GUI. Only spawns while redstone-powered."),
                    new CommandEntry("Spawner Wand (item)", "Right-click a placed Custom Spawner to open its config GUI: spawn interval/count/cap/radius, wave pulse timing, activation range, tether radius, containment room, exit point, conditional triggers (light level, required block, time of day), and a custom name."),
                    new CommandEntry("Spawner Path Tool (item)", "Right-click a spawner to arm it, then right-click blocks to lay patrol waypoints for its spawned mobs. Sneak+right-click the armed spawner again to clear the path."),
                    new CommandEntry("Boundary Tool (item)", "Right-click a spawner to arm it, then right-click two blocks to set containment corners A/B - tracked mobs can't leave the boundary unless a linked gate (lever/door) is open. Sneak+right-click the armed spawner to clear it."),
                    new CommandEntry("Kill Zone Tool (item)", "Not tied to any spawner - a standalone play-area boundary. Shift-right-click a block to create/open the currently-armed zone's editor GUI (auto-creates a new one, e.g. \"killzone1\", the first time), or shift-right-click empty air to open the Zone Manager list of every zone ever made (click a row to re-arm and edit it). Once armed, plain right-click two blocks to set corner 1 then corner 2 (a cuboid). In the editor: toggle Insta Kill (dies the instant they're outside the box) vs Timer mode (a countdown in seconds, default 10, +/- in steps of 5) that resets the moment they're back inside; Clear Corners to redo the box; Delete Zone to remove it entirely. Applies to every player AND every mob in that zone's dimension once both corners are set - players see a red \"OUT OF BOUNDS - RETURN IN Ns\" HUD warning while a timer counts down against them, mobs just die on schedule with no warning. Checked once a second, not every tick."),
                    new CommandEntry("Mob Eggs tab (Spawner Wand)", "Reorder/reweight/remove mob entries, and toggle Sequential (each type active for its own timer) vs Random (weighted-chance) cycling. Since the Spawner Wand occupies your main hand the whole time this GUI is open, its \"Add Egg\" and \"Apply Loot Paper\" buttons read your OFFHAND instead - pre-load it with an egg or Loot Table Paper before opening the GUI."),
                    new CommandEntry("Spawner Loot Table (Spawner Wand)", "Overrides every mob's death drops from this spawner with a custom drag-and-drop loot table (guaranteed drops + weighted roll pool)."),
                    new CommandEntry("Ranged Hotbar (Spawner Wand)", "A 9-slot drag-and-drop ranged item hotbar (same handling as the Advanced NPC Tool's own - snowball/egg/splash-lingering potion/experience bottle throw for real, an Iron's Spellbooks scroll/book casts its bound spell, anything else fires a generic magic bolt). Every mob this spawner spawns gets its own independent copy of whatever's set here, with aggro and ranged attack force-enabled - editing the hotbar afterward only affects future spawns, not mobs already out."),
                    new CommandEntry("Loot Table Paper (item)", "Shift-right-click to edit a portable, reusable loot table (drag items in, same editor as the Spawner Loot Table). Hold it in your OFFHAND, then in the Mob Eggs tab press a mob row's 'A' button to apply that table to just that mob type (a per-mob override taking priority over the spawner-wide table) - 'C' clears it. The paper is never consumed, so the same one can be applied across any number of spawners or mob rows."),
                    new CommandEntry("Advanced NPC Tool (item)", "Shift-right-click any mob to open its behavior editor: toggle Aggro Player (the mob chases the nearest player), Fake Melee Attack (deals damage + swings when a passive mob has no real attack of its own, e.g. a chicken) and Ranged Attack (rotates through a 9-slot item hotbar once the target's out of melee range, one item per attack, each slot on its own independent cooldown so a fuller hotbar attacks more often overall - snowball, egg, splash/lingering potion, and experience bottle all use their own real vanilla physics/effects; an Iron's Spellbooks scroll/book actually casts its bound spell (the mob snaps to face the target first, since spells aim from the caster's look direction); any other item instead fires a generic \"magic bolt\" that deals the fake-melee damage value with a particle trail, since there's no generic way to trigger an arbitrary custom item's own right-click effect from a mob instead of a real player), tune its max HP and fake-melee damage, and view/clear its respawn point plus its Respawn Delay (Instant, the default, or a timer up to 20 minutes before it comes back). Also toggle Passive (forces the mob to never be hostile, overriding everything else and even clearing a naturally-hostile mob's own vanilla target - patrol/anchor movement still runs, it just never fights) and Aggro On Hit (temporarily aggroes at whoever strikes the mob for ~10 seconds, even with the base Aggro Player toggle off, unless Passive is on). To set a respawn point, patrol waypoint, or anchor point: close the editor, walk to the spot, then plain right-click with the tool (not shift) - which of the three a click sets is picked by the \"Click Sets\" button in the editor, cycling Respawn Point/Patrol Waypoint/Anchor Point. On a block it uses that exact spot; on open air/nothing in reach it uses wherever you're standing. The last mob you touched stays \"armed\" for this - patrol waypoints stack up one per click (Undo/Clear buttons remove the last one or the whole path), while respawn/anchor each just overwrite. A mob with no active target walks its patrol loop if it has waypoints, else gets nudged back if it strays too far from its anchor. Sneak-right-click the armed mob again to clear whichever of the three is currently selected."),
                    new CommandEntry("NPC Mob Manager (Advanced NPC Tool)", "Shift-right-click empty air (nothing targeted) with the tool to open a scrollable list of every currently-loaded mob it has configured - click a row to jump straight into that mob's editor, or press its Clear button to drop just its respawn point. While holding the tool, particles also mark every nearby configured mob, with the currently-armed one highlighted distinctly and its respawn point (if set) shown as a separate marker - visible only to you."),
                    new CommandEntry("Registry Bench (block)", "Right-click it to open a GUI front end for /core weapon|armor|perk|shop registration - drag the item you want to register into the Main Hand slot (and, for weapons, an ammo item into Off Hand to set its fallback ammo in the same step), pick a mode from the main screen, fill in its fields, and press Register. FPS Loadout and CCS Loadout both register into the same weapon registry (pick a slot type - primary/secondary/melee/launcher/utility - a category name, and a level); Utility Registry is the same screen with slot type locked to \"utility\"; Armor Registry auto-detects Head/Body/Legs/Boots from the item; Perk Registry takes which of the 3 perk slots it's allowed in; Classic CS Shop registers into the buy-menu catalog with a side (CT/T/Both), a Slot Type (same primary/secondary/melee/launcher/utility vocabulary as the weapon registry, purely organizational tagging - the actual buy menu a player sees is still driven by what they've placed in their own Loadout slots, not by this field), and a price. Every registration is exactly the same as running the matching /core command by hand while holding the item - nothing here is a separate code path."),
                    new CommandEntry("Registry Bench - Weapon ammo/infinite ammo", "Below the Weapon Registry's Register button: a Weapon ID field, \"Set Ammo Item (Off Hand)\", and \"Infinite Ammo: ON/OFF\". These work on any ALREADY-registered weapon (type its exact registered id - re-registering the same id from Main Hand fails with \"already registered\" and touches nothing) independent of re-registering it. Set Ammo Item points that weapon's fallback ammo at whatever's in Off Hand - useful for soft compat with other gun mods' own \"creative ammo box\"/infinite-ammo marker items, since this is the exact same manual-fallback field TaczCompat's ammo auto-detection already falls back to. Infinite Ammo just always keeps that one weapon fully stocked regardless of the map's own ammo economy setting, for guns whose ammo type keeps having detection trouble."),
                    new CommandEntry("Ammo Export Bench (block)", "Right-click to open a chest-style GUI - drop one real copy of each TACZ ammo/bullet type into the grid, then press Export to Clipboard to get one ready-to-paste vanilla /give command per type (exact item id + full NBT + count), plus TACZ's own resolved ammo id as a comment line where available. A manual capture tool, not a live registry: TACZ's ammo-item NBT shape isn't always reliably guessable by the automatic gun->ammo detection (see Registry Bench's ammo fallback above), so this is the fallback for whenever that guess is wrong - drop the real item in, read back its actual id/NBT, paste the result wherever you're wiring that weapon's ammo manually. Contents persist in the block like a chest."))),
            new Category("Quests", java.util.List.of(
                    new CommandEntry("/core quest create <id> <name>", "Creates a new quest."),
                    new CommandEntry("/core quest delete <id>", "Deletes a quest."),
                    new CommandEntry("/core quest list", "Lists all quests."),
                    new CommandEntry("/core quest setdescription <id> <description>", "Sets a quest's description."),
                    new CommandEntry("/core quest setreward <id>", "Sets a quest's reward from your held item."),
                    new CommandEntry("/core quest start <player> <id>", "Starts a quest for a player."),
                    new CommandEntry("/core quest stop <player> <id>", "Stops/abandons a quest for a player."),
                    new CommandEntry("/core quest complete <player> <id>", "Force-completes a quest for a player."))),
            new Category("Quest Objectives (Advanced)", java.util.List.of(
                    new CommandEntry("/core quest objective create <questId> <objectiveId> <name>", "Adds an objective to a quest."),
                    new CommandEntry("/core quest objective addcondition <questId> <objectiveId> <type> <args>", "Adds a completion condition (kill/collect/reach zone/etc.)."),
                    new CommandEntry("/core quest objective setlogic <questId> <objectiveId> <logic>", "Sets how multiple conditions combine (AND/OR)."),
                    new CommandEntry("/core quest objective setvisibility <questId> <objectiveId> <visibility>", "Sets whether the objective is shown to the player."),
                    new CommandEntry("/core quest objective setfailcondition <questId> <objectiveId> <type> <args>", "Adds a condition that fails the objective."),
                    new CommandEntry("/core quest objective setonfail <questId> <objectiveId> <action>", "Sets what happens when the objective fails."),
                    new CommandEntry("/core quest objective addalternate <questId> <objectiveId> <altObjectiveId>", "Adds an alternate/optional path objective."),
                    new CommandEntry("/core quest objective setparallelgroup <questId> <groupId> <objectiveIds>", "Groups objectives to run in parallel."),
                    new CommandEntry("/core quest objective setweight <questId> <objectiveId> <weight>", "Sets an objective's progress weighting."),
                    new CommandEntry("/core quest objective oncomplete addcommand <questId> [objectiveId] <command>", "Adds a command that runs on quest/objective completion."),
                    new CommandEntry("/core quest objective onstart addcommand <questId> <command>", "Adds a command that runs when the quest starts."),
                    new CommandEntry("/core quest objective onfail addcommand <questId> <command>", "Adds a command that runs when the quest fails."),
                    new CommandEntry("/core quest objective placeholder list", "Lists available placeholder tokens for command text."),
                    new CommandEntry("/core quest objective debug <questId> <true|false>", "Toggles debug logging for a quest."))),
            new Category("Making Quests & NPC Dialogue (Start Here)", java.util.List.of(
                    new CommandEntry("Step 1 - Give yourself the wand", "/core wand give <yourself> - the Quest Wand is the one tool for everything below."),
                    new CommandEntry("Step 2 - Make an NPC talk", "Shift-click is NOT needed. Right-click ANY mob (zombie, villager, cow, whatever) with the Quest Wand and the Dialogue Editor opens immediately - no quest, no objective, no mode command needed first. The mob is instantly a dialogue NPC and, by default, won't attack (even a normally-hostile mob) until a response you write tells it to."),
                    new CommandEntry("Step 3 - Write the conversation", "Node 1 is the mob's opening line. Type it, then fill in up to 3 response buttons players can pick. Each response can lead to another node (pick \"-> 2\", \"-> 3\", etc. to branch the conversation) or \"-> End\" to close it there. Save when done."),
                    new CommandEntry("Step 4 - Give a response an effect (optional)", "Click a response's effect button to cycle None -> Hostile -> Move -> Objective -> Command. Hostile makes the NPC start fighting the player right then (the boss-fight-after-dialogue pattern). Move sends it walking to wherever you were standing when you clicked \"Set Pos Here\". Objective completes a quest objective (type questId:objectiveId). Command runs any /command as if you typed it (%player% is replaced with the picker's name)."),
                    new CommandEntry("Step 5 - Test it", "Right-click the same mob WITHOUT the wand (put it away or swap hands) - that's exactly what a normal player sees and clicks through."),
                    new CommandEntry("Step 6 - Making a real quest (optional)", "Dialogue NPCs work completely standalone - you don't need a quest at all for basic conversations/bosses. If you DO want quest tracking (objectives, rewards, progress), use /core quest create then /core quest objective create, and reference the quest/objective id in a dialogue response's Objective effect above."))),
            new Category("Quest Wand (Advanced)", java.util.List.of(
                    new CommandEntry("Quest Wand (item)", "Right-click ANY mob always opens the standalone branching Dialogue Editor for it (see \"Making Quests & NPC Dialogue\" above) - no quest/objective/mode needed. Shift-right-click (any mode, any target) instead opens the general edit menu (Select/Create/Edit Quest, Objectives, Zones, NPCs / Triggers tabs), unless the wand is in Loot mode, where plain right-click on a block opens the loot table editor directly. In Zone mode, left/right-click blocks set pos1/pos2. In Trigger mode, left-click a block binds a trigger there. The older \"/core wand npc\" role/offer-quest/vendor binding flow below still exists for quest-specific NPCs (Vendor, Escort, etc.) but no longer triggers from a plain wand right-click - use the general edit menu's NPCs tab to reach it instead."),
                    new CommandEntry("Quest Wand - Edit Rewards", "In the Edit Bound Quest tab, the \"Edit Rewards\" button opens the same drag-and-drop loot table GUI used for spawner/paper loot tables, scoped to the quest's own \"main\" objective - drop any number of items into the guaranteed-drops row and they're all handed to the player unconditionally on quest completion. Replaces the old hand-capture button, which required holding the reward item in the same hand the wand itself has to occupy to keep the menu open."),
                    new CommandEntry("/core wand give <player>", "Gives a player the Quest Wand."),
                    new CommandEntry("/core wand bind <questId> [objective <objectiveId>]", "Binds the wand to a quest (and optionally one objective) for editing."),
                    new CommandEntry("/core wand unbind", "Unbinds the wand."),
                    new CommandEntry("/core wand mode <mode>", "Sets what wand clicks do: zone/npc/trigger."),
                    new CommandEntry("/core wand info", "Shows the wand's current bind/mode state."),
                    new CommandEntry("/core wand zone confirm", "Confirms the zone you've been marking."),
                    new CommandEntry("/core wand zone shape <shape>", "Sets the zone shape: cuboid/sphere/cylinder/polygon."),
                    new CommandEntry("/core wand zone particle <type> <color> <density>", "Sets the zone's preview particle style."),
                    new CommandEntry("/core wand zone preview <seconds>", "Previews the zone with particles for N seconds."),
                    new CommandEntry("/core wand zone test", "Tests whether you're currently standing inside the zone."),
                    new CommandEntry("/core wand npc setrole <role>", "Sets the role of the NPC you're editing."),
                    new CommandEntry("/core wand npc setdialogue <line>", "Adds a dialogue line to the NPC."),
                    new CommandEntry("/core wand npc setdialoguecondition <questState>", "Sets which quest state shows the last dialogue line."),
                    new CommandEntry("/core wand npc setpathpoints", "Sets NPC patrol path points from your recent wand clicks."),
                    new CommandEntry("/core wand trigger settype <type>", "Sets the trigger's type."),
                    new CommandEntry("/core wand trigger linkobjective <objectiveId>", "Links the trigger to a quest objective."),
                    new CommandEntry("/core wand trigger setcooldown <seconds>", "Sets the trigger's reuse cooldown."),
                    new CommandEntry("/core wand trigger setrequireditem", "Requires your held item to activate the trigger."),
                    new CommandEntry("/core wand trigger clearrequireditem", "Clears the trigger's required-item requirement."),
                    new CommandEntry("/core wand loot open <questId> <objectiveId>", "Opens the loot table editor for an objective's reward."),
                    new CommandEntry("/core wand loot setslotchance <questId> <objectiveId> <slot> <percentage>", "Sets a loot slot's drop chance."),
                    new CommandEntry("/core wand loot setslotamount <questId> <objectiveId> <slot> <min> <max>", "Sets a loot slot's amount range."),
                    new CommandEntry("/core wand loot setrolls <questId> <objectiveId> <count>", "Sets how many loot rolls happen."),
                    new CommandEntry("/core wand loot setmode <questId> <objectiveId> <mode>", "Sets the loot table's roll mode."),
                    new CommandEntry("/core wand loot preview <questId> <objectiveId>", "Previews a sample roll of the loot table."),
                    new CommandEntry("/core wand loot clear <questId> <objectiveId>", "Clears an objective's loot table."),
                    new CommandEntry("/core wand loot copy <fromQuestId> <fromObjectiveId> <toQuestId> <toObjectiveId>", "Copies a loot table to another objective."),
                    new CommandEntry("/core wand loot setpersonal <questId> <objectiveId> <true|false>", "Sets whether loot is personal (per-player) or shared."),
                    new CommandEntry("/core wand test simulate <questId> <player>", "Simulates a quest run for a player without them playing it."),
                    new CommandEntry("/core wand test as <player>", "Runs subsequent wand test commands as another player."))),
            new Category("Ranks", java.util.List.of(
                    new CommandEntry("/core player setrank <player> <rank>", "Sets a player's rank directly."),
                    new CommandEntry("/core player setelo <player> <elo>", "Sets a player's ELO (rank is derived from it)."),
                    new CommandEntry("/core player rank <player>", "Shows a player's current rank/ELO."),
                    new CommandEntry("Rank Wand (item)", "Right-click to browse every rank with its ELO threshold, and toggle the optional Bronze tier."))),
            new Category("Other Admin Tools (Items)", java.util.List.of(
                    new CommandEntry("Layout Wand (item)", "Right-click to open the Loadout Chest menu in layout-edit mode, letting you drag the top-bar tabs and preset row to custom positions."),
                    new CommandEntry("Morph Tool (item)", "Right-click a placed Loadout Chest to reskin and rotate just that one chest (Singular Morph), independent of the server-wide Morph Core setting."),
                    new CommandEntry("Morph Core (Server Settings)", "In a Loadout Chest's Server Settings -> Morph Core, choose 'Morph All' to reskin every chest server-wide, or use a chest's own Singular Morph via the Morph Tool instead."),
                    new CommandEntry("Text Font (Server Settings)", "In a Loadout Chest's Server Settings -> Text Font, cycle through vanilla's built-in fonts (Default, Uniform/monospace, Alt/enchanting-table, Illager Alt), cycle through this pack's own registered fonts (assets/enderchestclone/font/), or type any font ResourceLocation into the custom box (e.g. one added by a resource pack) and press Use. The Text Scale -/+ buttons apply a uniform zoom (50%-200%) on top of whichever font is picked - a fake scale via a render-time transform, not a real per-font size (fonts have no size concept in vanilla's Style system), useful for nudging a custom font that reads a bit too small/large to match the others. Applies server-wide to every piece of text this mod's own custom screens draw (buttons, labels, hints) - press Reset to go back to vanilla's default font at 100% scale."),
                    new CommandEntry("Core Guide (item)", "Right-click to open this book."))),
            new Category("RPG Items", java.util.List.of(
                    new CommandEntry("Willow Item Loader (block)", "Lets players pick a visual variant (texture) for any of the 9 RPG equipment items, no admin permission needed. Right-click empty-handed (or holding a non-RPG item) to open the full picker: choose which RPG item type, then choose a texture variant, and Create hands you a brand new stack with that variant set. Right-click while holding one of the 9 RPG items instead skips straight to the variant grid for that exact item, and Apply reskins the held stack directly. The same variant picker is also reachable by shift-right-clicking an RPG item to open its admin editor (see Item Editor below) and pressing its \"Appearance\" button. Purely cosmetic - a CustomModelData override, no stat effect."),
                    new CommandEntry("Item Editor (block)", "Place it, then shift-right-click to open the same stat/trigger GUI the 9 hardcoded RPG items (spellbooks, shield mods, etc) already use - but with a real item slot, so literally ANY item can be configured this way (a sword, a TACZ gun, a plain block for a meme weapon, whatever). Drop the item you want to configure into the slot in the header, then edit it via the tabs below; the target item and player inventory sit at the bottom of the GUI so you can actually get it in and out."),
                    new CommandEntry("RPG Item GUI - Stats tab", "Five buttons opening scrollable stat-group screens: General Stats (HP/Hunger/Armor/Spell Dmg/Max Mana/Energy Shield/Shield/regen stats/etc - the \"core\" numeric stats), Elemental Damage (%+flat per school: Fire/Ice/Lightning/Holy/Ender/Blood/Evocation/Nature/Eldritch), Resists (per-school magic resist %), Gun Stats (39 TACZ weapon-handling attributes - ADS time, recoil, inaccuracy, per-weapon-type damage, magazine capacity, etc), and Combat Stats (21 AttributesLib attributes - crit chance/damage, life steal, dodge chance, armor pierce/shred, arrow damage/velocity, etc). Every stat here is a soft dependency: Gun Stats need TACZ installed, Combat Stats need the AttributesLib mod - if either isn't present the values still save but silently do nothing (check the server log on startup for a resolved/not-found line from TaczAttributeCompat or AttributesLibCompat)."),
                    new CommandEntry("RPG Item GUI - Gun Stats: which ones actually work", "Of the 39 TACZ Gun Stats, only Gun Damage % and Headshot Mult % are guaranteed to affect the gun - they're applied directly against the damage TACZ itself already dealt on every hit (no dependency on any addon mod). The other 37 (recoil, ADS time, reload time, magazine capacity, per-weapon-type damage, etc) are gun HANDLING rather than damage dealt, so they only take effect if the (unconfirmed, soft-dependency) TACZ Attribute Add addon mod is actually installed and its own gun logic reads those particular Forge Attributes - otherwise they're stored/editable but inert."),
                    new CommandEntry("RPG Item GUI - Spells tab", "\"Next Spell Slot >\" cycles which of 4 independent spell slots \"Bind Spell (Offhand)\"/\"Clear\"/Level +/- act on (hold a spell scroll/book with a spell already bound to it in your OFFHAND, then press Bind) - on trigger, one bound spell casts per activation, round-robining forward through however many slots are actually filled, so a multi-spell item cycles through its whole kit across repeated triggers instead of only ever casting slot 1. Below that: a trigger command (runs with elevated/op-equivalent permission, %player% substituted) and its Set button, a shared Trigger Cooldown (0 = uncapped) that throttles every trigger below together, then 13 individual trigger toggles plus 4 percent-threshold triggers with their own -/+ threshold steppers (HP/Mana/Shield/Energy Shield %)."),
                    new CommandEntry("RPG Item GUI - triggers reference", "Shield Hit/Break and ES Hit/Break fire on this mod's own fake-HP Shield/Energy Shield pools draining/emptying (not a real vanilla shield). HP Damage fires once a hit gets through both pools to real HP. Weapon Hit fires whenever the holder DEALS damage with this item - main hand for melee/guns, or the exact thrown/fired item itself for a snowball/egg/potion/trident/bow (even after it's left their hand), works even on a hit that nets 0 damage (a snowball, a weak item vs a well-armored target) since it listens for the attack attempt itself rather than requiring damage to land. Vanilla Block fires when this item (a real shield, vanilla or custom) blocks a hit. On Equip fires the instant this item lands in an armor slot (helmet/chest/legs/boots only). On Crit fires on a landed critical hit (melee/main-hand only, same as vanilla crits always are). Mana/Hunger Empty/Full and the four %-threshold triggers fire on the falling edge into their condition, throttled the same as the passive stat scan. Every trigger needs BOTH its own toggle AND \"Permanently Active: ON\" - flipping a trigger on (or picking Main Hand/Off Hand under Active While) does nothing by itself if Permanently Active is still off; picking Main Hand/Off Hand now auto-enables Permanently Active for exactly this reason."),
                    new CommandEntry("RPG Item GUI - Active While / Permanently Active", "\"Permanently Active: OFF/ON\" is the master switch every stat and trigger on this item is gated behind - OFF means the item sits completely inert no matter what else is configured. \"Active While: Anywhere/Main Hand/Off Hand\" (click to cycle) then further restricts WHEN it counts: Anywhere is the original always-counts-if-carried behavior, Main Hand/Off Hand require it actually be held there. A thrown/fired weapon (snowball, bow, trident) satisfies both Main Hand and Off Hand for its Weapon Hit trigger regardless of which hand launched it, since vanilla doesn't record that anywhere retrievable after the fact."),
                    new CommandEntry("RPG Item GUI - Export/Import", "Two buttons next to the target-item Slot (Item Editor only). Export copies this item's ENTIRE configuration (every stat, spell binding, and trigger) onto a fresh RPG Stat Template item, given straight to your inventory - a reusable, giveable \"preset\". Import reads a Stat Template held in your OFFHAND and overwrites this item's configuration with it, letting you stamp the same build onto any number of items without re-entering every stat by hand."),
                    new CommandEntry("RPG Item GUI - Save & Close", "Only appears for Item Editor items (not the 9 hardcoded ones). Every edit here already applies and saves immediately on click - this button is just a reassuring, explicit way to say \"I'm done\" and close the GUI. Hover any configured item to see a live tooltip summary of everything set on it (non-zero stats, Active/Active While, bound spell slots, trigger command, cooldown) as a second way to confirm something actually saved."))),
            new Category("Weapons", java.util.List.of(
                    new CommandEntry("/core weapon editor", "Opens the weapon editor GUI."),
                    new CommandEntry("/core weapon add hand <slotType> <category> <level> <name>", "Registers your held weapon under a slot/category/level."),
                    new CommandEntry("/core weapon add handoffhand ...", "Same, but also assigns it to the offhand slot."),
                    new CommandEntry("/core weapon add handinfiniteammo ...", "Same, with infinite ammo enabled for it."),
                    new CommandEntry("/core weapon add <id> <slotType> <category> <level> <name>", "Registers a weapon by item id instead of held item."),
                    new CommandEntry("/core weapon remove <id>", "Removes a registered weapon."),
                    new CommandEntry("/core weapon clearall", "Removes every registered weapon."),
                    new CommandEntry("/core weapon setlevel <id> <level>", "Changes a weapon's unlock level."),
                    new CommandEntry("/core weapon setammo <id> hand / <ammoItemId>", "Sets a weapon's ammo item (from hand or by id)."),
                    new CommandEntry("/core weapon setinfiniteammo <id> <true|false>", "Toggles infinite ammo for one weapon."),
                    new CommandEntry("/core weapon list [category]", "Lists registered weapons, optionally filtered by category."),
                    new CommandEntry("/core weapon attachment add hand <level> <name>", "Registers your held item as an attachment."),
                    new CommandEntry("/core weapon attachment add <id> <type> <level> <name>", "Registers an attachment by item id."),
                    new CommandEntry("/core weapon attachment remove <id>", "Removes a registered attachment."),
                    new CommandEntry("/core weapon attachment clearall", "Removes every registered attachment."),
                    new CommandEntry("/core weapon attachment setlevel <id> <level>", "Changes an attachment's unlock level."),
                    new CommandEntry("/core weapon attachment list", "Lists registered attachments."),
                    new CommandEntry("/core weapon category add <slotType> <name>", "Adds a weapon category for a slot type."),
                    new CommandEntry("/core weapon category remove <name>", "Removes a weapon category."),
                    new CommandEntry("/core weapon category clearall", "Removes every weapon category."),
                    new CommandEntry("/core weapon category list", "Lists weapon categories."),
                    new CommandEntry("/core weapon category additem <name> hand / <id>", "Adds an item to a shop/loadout category."),
                    new CommandEntry("/core weapon category removeitem <name> <id>", "Removes an item from a category."))),
            new Category("Armor", java.util.List.of(
                    new CommandEntry("/core armor add hand", "Registers your held item as armor."),
                    new CommandEntry("/core armor remove <id>", "Removes a registered armor piece."),
                    new CommandEntry("/core armor clearall", "Removes every registered armor piece."),
                    new CommandEntry("/core armor list", "Lists registered armor.")
            )),
            new Category("Perks", java.util.List.of(
                    new CommandEntry("/core perk enable <true|false>", "Turns the Perks system on/off server-wide."),
                    new CommandEntry("/core perk add hand <slots>", "Registers your held item as a perk for the given slot(s)."),
                    new CommandEntry("/core perk remove <id>", "Removes a registered perk."),
                    new CommandEntry("/core perk clearall", "Removes every registered perk."),
                    new CommandEntry("/core perk list", "Lists registered perks.")
            )),
            new Category("Classes", java.util.List.of(
                    new CommandEntry("/core class enable <true|false>", "Turns the Classes system on/off server-wide."),
                    new CommandEntry("/core class create <name>", "Creates a new class."),
                    new CommandEntry("/core class delete <name>", "Deletes a class."),
                    new CommandEntry("/core class setspellbook <name>", "Sets a class's spellbook from your held item."),
                    new CommandEntry("/core class list", "Lists all classes."),
                    new CommandEntry("/core class select <name>", "Selects a class as the one being edited.")
            )),
            new Category("Shop", java.util.List.of(
                    new CommandEntry("/core shop add hand <side> <price> <name>", "Adds your held item to the shop catalog for a side (CT/T)."),
                    new CommandEntry("/core shop remove <id>", "Removes a shop item."),
                    new CommandEntry("/core shop clearall", "Clears the entire shop catalog."),
                    new CommandEntry("/core shop list [side]", "Lists shop items, optionally filtered by side.")
            )),
            new Category("Loadouts", java.util.List.of(
                    new CommandEntry("/core loadout editor", "Opens the loadout editor GUI."),
                    new CommandEntry("/core loadout create <map> <name>", "Creates a named loadout preset for a map."),
                    new CommandEntry("/core loadout delete <map> <name>", "Deletes a loadout preset."),
                    new CommandEntry("/core loadout setitem <map> <name> <slot>", "Sets a hotbar slot's item from your held item."),
                    new CommandEntry("/core loadout setarmor <map> <name> <head|chest|legs|feet>", "Sets an armor slot from your held item."),
                    new CommandEntry("/core loadout setoffhand <map> <name>", "Sets the offhand item from your held item."),
                    new CommandEntry("/core loadout list <map>", "Lists loadout presets for a map."),
                    new CommandEntry("/core infected setloadout <map> survivor/infected <name>", "Assigns a loadout preset to a role in Infected."),
                    new CommandEntry("/core classiccs setloadout <map> ct/t <name>", "Assigns a loadout preset to a side in Classic CS.")
            )),
            new Category("RPG Loadouts", java.util.List.of(
                    new CommandEntry("RPG Loadout - Curios compat", "If the Curios mod is installed, an RPG Loadout's Artifact/Relic/Trinket 1&2/Accessory slots equip into real Curios slots on Equip (only usable while in a match), instead of just being dumped into your hotbar (armor and offhand already equipped for real either way). Relic shares the same curio slot the 9 hardcoded RPG items' own Relic uses; Artifact, Trinket (2 sub-slots), and Accessory each get their own dedicated slot registered just for this. Without Curios installed, all five still fall back to the old hotbar-dump behavior. Leaving the match (or it ending) automatically pulls these back out of your real Curios slots and restores whatever was there before you joined - you never stay wearing PvE curios outside of an actual match."),
                    new CommandEntry("RPG Options - Add RPG Loadout Tab", "In Server Settings -> RPG Options, type a name and press Add to create a brand new top-bar tab of its own (op-only). For now this only creates the named tab shell - nothing is wired to a specific RPG Loadout preset inside it yet, so clicking it just opens a blank panel."),
                    new CommandEntry("/core rpgloadout enable <true|false>", "Turns the RPG Loadout system on/off server-wide."),
                    new CommandEntry("/core rpgloadout create <name>", "Creates a new RPG loadout preset."),
                    new CommandEntry("/core rpgloadout delete <name>", "Deletes an RPG loadout preset."),
                    new CommandEntry("/core rpgloadout setweapon <name> <slot>", "Sets a weapon slot from your held item."),
                    new CommandEntry("/core rpgloadout setmelee <name>", "Sets the melee weapon from your held item."),
                    new CommandEntry("/core rpgloadout setgrenade <name>", "Sets the grenade item from your held item."),
                    new CommandEntry("/core rpgloadout setarmor <name> <head|chest|legs|feet>", "Sets an armor slot from your held item."),
                    new CommandEntry("/core rpgloadout setoffhand <name>", "Sets the offhand item from your held item."),
                    new CommandEntry("/core rpgloadout setartifact <name>", "Sets the artifact slot from your held item."),
                    new CommandEntry("/core rpgloadout setrelic <name>", "Sets the relic slot from your held item."),
                    new CommandEntry("/core rpgloadout settrinket <name> <slot>", "Sets a trinket slot from your held item."),
                    new CommandEntry("/core rpgloadout setaccessory <name>", "Sets the accessory slot from your held item."),
                    new CommandEntry("/core rpgloadout list", "Lists RPG loadout presets."),
                    new CommandEntry("/core rpgloadout select <name>", "Selects a preset as the one being edited."),
                    new CommandEntry("/core rpgloadout equip", "Equips your currently-selected RPG loadout.")
            )),
            new Category("Warps", java.util.List.of(
                    new CommandEntry("/core warp tab add <name>", "Adds a warp tab."),
                    new CommandEntry("/core warp tab remove <name>", "Removes a warp tab."),
                    new CommandEntry("/core warp add <tab> <name> <command>", "Adds a warp entry that runs a command when clicked."),
                    new CommandEntry("/core warp remove <tab> <name>", "Removes a warp entry."),
                    new CommandEntry("/core warp list <tab>", "Lists warp entries in a tab.")
            )),
            new Category("Test / Debug", java.util.List.of(
                    new CommandEntry("/core test plant [<map>]", "Debug: simulates planting the bomb (Search and Destroy/Classic CS only). If you're not already in a running match, this joins and force-starts one for you - no need to /core join or /core start first. Only needs the <map> argument if the server has more than one map."),
                    new CommandEntry("/core test defuse [<map>]", "Debug: simulates defusing the bomb - same auto-join/auto-start as plant."),
                    new CommandEntry("/core test detonate [<map>]", "Debug: simulates the bomb detonating - same auto-join/auto-start as plant."),
                    new CommandEntry("/core test addteamkills <map> <team> <amount>", "Debug: pads a team's kill count (auto-joins/starts the match if needed) - verifies TDM/Kill Confirmed/Domination/Hardpoint/Infected all correctly end the match once the score reaches the map's kill limit, without playing out real kills."),
                    new CommandEntry("/core test addplayerkills <map> <amount>", "Debug: pads your own kill count the same way, for testing FFA's per-player win condition.")
            ))
    );
}
