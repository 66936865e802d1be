/*
 * Handles the dwg command for players: 'a' and 'b' store the player's current world and block X/Z,
 * 'regen' passes both stored points to a new ChunkRegenerator, 'help' prints the help text, and
 * anything else prints the about text. Points are kept per player UUID in two maps for the life of
 * this executor, and the message arrays are built once in the constructor with the messenger's
 * colours.
 */
package studio.priravik.desertoasisdemo.plugin.command;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.brisarex.base.util.Messenger;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import studio.priravik.desertoasisdemo.plugin.Plugin;
import studio.priravik.desertoasisdemo.plugin.SavedLocation;
import studio.priravik.worldgen.WorldGenerator;

public final class DwgCommand implements CommandExecutor {
    
    private Messenger messages;
    
    private Plugin plugin;
    
    private WorldGenerator gen;
    
    /**
     * Keyed by player UUID; saving again overwrites, and entries are never removed here.
     */
    private Map<UUID, SavedLocation> locationA;
    private Map<UUID, SavedLocation> locationB;
    
    /**
     * Prebuilt line arrays sent whole by messages.send.
     */
    private final String[] about;
    private final String[] help;
    
    public DwgCommand(Plugin plugin, Messenger messageRenderer, WorldGenerator gen) {
        if(messageRenderer == null || gen == null) {
            throw new NullPointerException();
        }
        this.gen = gen;
        locationA = new HashMap<UUID, SavedLocation>();
        locationB = new HashMap<UUID, SavedLocation>();
        this.messages = messageRenderer;
        this.plugin = plugin;
        
        // Ten lines; only some carry primaryColor, the rest are sent without a colour prefix.
        about = new String[10];
        about[0] = messages.primaryColor+"Mirage World Generator";
        about[1] = messages.primaryColor+"Oasis Desert Demo "
                + "[Version "+plugin.getDescription().getVersion()+"]";
        about[2] = messages.primaryColor+"(c) 2020 Alex Sample. All rights reserved.";
        about[3] = messages.primaryColor+"Contact: contact@mirage.example";
        about[4] = "This terrain is a demonstration of a much larger project to which you can contribute and follow on my Patreon (link below).";
        about[5] = "This plugin generates an infinite desert with occasional oasis jungles. The overgrown jungles are made up of plants which are grown individually in real time as the world generates, and are hydrated by the desert's underground rivers. This means that every tree is unique, and nature looks so much more organic! The terrain provides an exciting and rough survival experience embellished by the beautiful scenery.";
        about[6] = "This is a small piece of a much larger project which aims at bringing a big upgrade to Minecraft's world generation. The larger project is called Mirage World Generator, and will bring biomes that have currently only been possible by hand-building them. I go in more depth on my Patreon page's intro (you don't have to pay). The development process is extremely time consuming and I sadly can't afford to develop this by myself. This is why I opened a Patreon page for those who are really interested in the future of this project and want to support it's development.";
        about[7] = messages.primaryColor+"Larger project on my Patreon link:";
        about[8] = messages.primaryColor+"https://www.patreon.com/mirageworldgenerator";
        about[9] = messages.primaryColor+"https://www.spigotmc.org/members/mirageworlds.1/";
        
        help = new String[3];
        help[0] = messages.primaryColor+"Mirage World Generator Help";
        help[1] = messages.primaryColor+"Regeneration Commands";
        // Describes the a/b then regen workflow in the order onCommand expects.
        help[2] = "DWG allows for regeneration of chunks. This feature works in worlds that use DWG. To use this feature select an area using "+messages.primaryColor+"/dwg [a/b] "+messages.secondaryColor+"then use "+messages.primaryColor+"/dwg regen "+messages.secondaryColor+"to start the regeneration process. The process is slow to allow Minecraft to process the lighting as the chunks come in.";
        
    }

    @Override
    public final boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
        // Nulls are rejected outright rather than treated as an empty command.
        if(s == null || cmd == null || label == null || args == null) {
            throw new NullPointerException();
        }
        
        // Returning false for consoles and other senders makes Bukkit show the command's usage
        // text.
        if(!(s instanceof Player)) {
            return false;
        }
        Player player = (Player) s;
        
        // Only exactly one argument selects a subcommand; no arguments or several fall through to
        // the about text. a, b and regen match case-sensitively.
        if(args.length == 1 && args[0].equals("a")) {
            // Stores only world UID and block X/Z; height is dropped because regeneration works on
            // whole chunk columns.
            SavedLocation l = new SavedLocation(player.getLocation().getWorld().getUID(), player.getLocation().getBlockX(), player.getLocation().getBlockZ());
            locationA.put(player.getUniqueId(), l);
            messages.send(player, "Location 'a' saved.");
            return true;
        } 
        else if(args.length == 1 && args[0].equals("b")) {
            SavedLocation l = new SavedLocation(player.getLocation().getWorld().getUID(), player.getLocation().getBlockX(), player.getLocation().getBlockZ());
            locationB.put(player.getUniqueId(), l);
            messages.send(player, "Location 'b' saved.");
            return true;
        }
        else if(args.length == 1 && args[0].equals("regen")) {
            UUID uid = player.getUniqueId();
            // Both corners must exist; a player who set only one gets the usage reminder instead.
            if(locationA.containsKey(uid) && locationB.containsKey(uid)) {
                SavedLocation one = locationA.get(uid);
                SavedLocation two = locationB.get(uid);
                // Checked here so the player gets a message instead of the
                // IllegalArgumentException ChunkRegenerator's constructor throws for mismatched
                // worlds.
                if(!one.worldId.equals(two.worldId)) {
                    messages.send(player, "Both locations 'a' and 'b' must be inside the same world.");
                    return true;
                }
                
                ChunkRegenerator regenerator = new ChunkRegenerator(plugin, uid, one, two, gen, messages);
                // Returns immediately; the work continues on an async task and reports progress to
                // the player.
                regenerator.regenerate();
            } else {
                messages.send(player, "Both locations 'a' and 'b' must be set using "+messages.primaryColor+"/dwg [a/b]");
            }
            // True in every regen case so Bukkit never prints usage after a handled message.
            return true;
        }
        else if(args.length == 1 && args[0].equalsIgnoreCase("help")) {
            messages.send(player, help);
            return true;
        }
        
        // Fallback for bare /dwg, unknown words and extra arguments.
        messages.send(player, about);
        return true;
    }
    
}
