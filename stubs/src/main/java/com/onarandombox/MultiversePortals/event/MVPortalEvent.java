// Stand-in for Multiverse-Portals' MVPortalEvent.
package com.onarandombox.MultiversePortals.event;

import com.onarandombox.MultiverseCore.api.MVDestination;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Like the other stub events, has no Bukkit handler list.
 */
public class MVPortalEvent extends Event {
	private final MVDestination destination;
	private final Location from;
	private final Player teleportee;

	public MVPortalEvent(MVDestination destination, Location from, Player teleportee) {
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
