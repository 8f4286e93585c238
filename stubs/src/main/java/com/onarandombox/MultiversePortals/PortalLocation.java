// Stand-in for Multiverse-Portals' portal region: its minimum corner.
package com.onarandombox.MultiversePortals;

import org.bukkit.util.Vector;

public class PortalLocation {
	private final Vector minimum;

	public PortalLocation(Vector minimum) {
		this.minimum = minimum;
	}

	public Vector getMinimum() {
		return minimum;
	}
}
