// Stand-in for the Minecraft server's WorldLoadEvent.
package org.bukkit.event.world;

import org.bukkit.event.Event;

public class WorldLoadEvent extends Event {
}
