// Stand-in for the Minecraft server's WorldUnloadEvent.
package org.bukkit.event.world;

import org.bukkit.event.Event;

public class WorldUnloadEvent extends Event {
}
