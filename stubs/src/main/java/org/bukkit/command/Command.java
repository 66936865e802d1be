// Stand-in for the Bukkit API's Command class (the host server's API); only what the plug-in calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private String description = "";
    private String usage;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    /** Runs the command; true when it was handled. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage == null ? "" : usage; return this; }
    public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }

    @Override
    public String toString() {
        return getClass().getName() + "(" + name + ")";
    }
}
