// Stand-in for Multiverse-Core's MVTeleportEvent.
package com.onarandombox.MultiverseCore.event;

import com.onarandombox.MultiverseCore.api.MVDestination;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Lacks the static handler list that each Bukkit event declares.
 */
public class MVTeleportEvent extends Event {
	private final MVDestination destination;
	private final Location from;
	private final Player teleportee;

	public MVTeleportEvent(MVDestination destination, Location from, Player teleportee) {
		this.destination = destination;
		this.from = from;
		this.teleportee = teleportee;
	}

	public MVDestination getDestination() {
		return destination;
	}

	public Location getFrom() {
		return from;
	}

	public Player getTeleportee() {
		return teleportee;
	}
}
