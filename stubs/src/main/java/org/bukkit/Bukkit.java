// Stand-in for the Minecraft server's Bukkit API: static access to the running server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(server.online);
	}

	/**
	 * An unknown uuid gives null in this stub, unlike Bukkit, which returns an OfflinePlayer for
	 * any uuid.
	 */
	public static OfflinePlayer getOfflinePlayer(UUID uuid) {
		for (Player player : server.known.values()) {
			if (player.getUniqueId().equals(uuid)) return player;
		}
		return null;
	}

	public static Player getPlayer(UUID uuid) {
		for (Player player : server.online) {
			if (player.getUniqueId().equals(uuid)) return player;
		}
		return null;
	}
}
