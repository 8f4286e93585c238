// Stand-in for Multiverse-Core's MVWorldDeleteEvent.
package com.onarandombox.MultiverseCore.event;

import org.bukkit.event.Event;

public class MVWorldDeleteEvent extends Event {
}
