// Stand-in for Multiverse-Portals' PortalManager: the portals made so far.
package com.onarandombox.MultiversePortals.utils;

import com.onarandombox.MultiversePortals.MVPortal;

import java.util.ArrayList;
import java.util.List;

public class PortalManager {
	public final List<MVPortal> portals = new ArrayList<MVPortal>();

	public List<MVPortal> getAllPortals() {
		return new ArrayList<MVPortal>(portals);
	}
}
