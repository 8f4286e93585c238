// Stand-in for the Minecraft server's block materials: air, the sign post and what fills a portal.
package org.bukkit;

public enum Material {
	AIR, SIGN_POST, PORTAL, WATER
}
