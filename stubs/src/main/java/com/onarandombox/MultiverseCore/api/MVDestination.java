// Stand-in for Multiverse-Core's MVDestination: a world, found by name when asked for its location.
package com.onarandombox.MultiverseCore.api;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class MVDestination {
	private final String world;

	public MVDestination(String world) {
		this.world = world;
	}

	/** Throws when the world no longer exists. */
	public Location getLocation(Player player) {
		return new Location(Bukkit.getServer().world(world), 0, 64, 0);
	}
}
