// Stand-in for Multiverse-Portals' MVPortal: a named portal in a world, its minimum corner and its destination.
package com.onarandombox.MultiversePortals;

import com.onarandombox.MultiverseCore.api.MVDestination;

import org.bukkit.World;
import org.bukkit.util.Vector;

public class MVPortal {
	private final String name;
	private final World world;
	private final PortalLocation location;
	private final MVDestination destination;

	public MVPortal(String name, World world, Vector minimum, MVDestination destination) {
		this.name = name;
		this.world = world;
		this.location = new PortalLocation(minimum);
		this.destination = destination;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	public MVDestination getDestination() {
		return destination;
	}

	public PortalLocation getLocation() {
		return location;
	}
}
