// Stand-in for Multiverse-Core's MVConfigReloadEvent.
package com.onarandombox.MultiverseCore.event;

import org.bukkit.event.Event;

public class MVConfigReloadEvent extends Event {
}
