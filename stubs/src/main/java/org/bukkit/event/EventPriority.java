// Stand-in for the Minecraft server's EventPriority: handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGHEST
}
