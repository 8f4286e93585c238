// Stand-in for the Minecraft server's plug-in command, as named in a plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class Command {
	public final String name, usage;
	public final Plugin plugin;
	public CommandExecutor executor;
	public TabCompleter completer;

	public Command(String name, String usage, Plugin plugin) {
		this.name = name;
		this.usage = usage;
		this.plugin = plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}
}
