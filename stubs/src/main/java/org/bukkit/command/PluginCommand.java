// Stand-in for the Bukkit API's PluginCommand class (the host server's API); only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Calls the executor; when it returns false the usage (with &lt;command&gt; = label) goes to the sender. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // For a disabled plug-in this messages the sender and returns true; Bukkit throws
        // CommandException.
        if (!owner.isEnabled()) {
            sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
            return true;
        }
        boolean ok = executor != null && executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return ok;
    }
}
