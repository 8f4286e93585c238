// Stand-in for the Minecraft server's Player: an online player in a world, with op and permissions.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	public World world;
	public boolean op;
	public final Set<String> permissions = new HashSet<String>();

	public Player(String name) {
		super(name);
	}

	public World getWorld() {
		return world;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().print("[to " + getName() + "] " + message);
	}

	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public boolean isOp() {
		return op;
	}
}
