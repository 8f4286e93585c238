// Stand-in for the Minecraft server's PluginManager: the loaded plug-ins and their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Handler(Listener listener, Method method, Plugin plugin, EventHandler how) {
	}

	private final Server server;
	public final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<Handler> handlers = new ArrayList<Handler>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public Plugin getPlugin(String name) {
		for (JavaPlugin plugin : plugins) {
			if (plugin.getName().equals(name)) return plugin;
		}
		return null;
	}

	public void enablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(true);
		// Unlike Bukkit, the event is sent even when the plug-in was already enabled.
		callEvent(new PluginEnableEvent(plugin));
	}

	/**
	 * Bukkit also cancels the plug-in's scheduled tasks and drops its handlers; here its tasks
	 * keep running.
	 */
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler how = method.getAnnotation(EventHandler.class);
			if (how != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, plugin, how));
		}
		handlers.sort(Comparator.comparing(h -> h.how().priority()));
	}

	/** Passes the event to each enabled plug-in's handlers of its type. */
	public void callEvent(Event event) {
		for (Handler h : new ArrayList<Handler>(handlers)) {
			if (h.plugin().isEnabled() && h.method().getParameterTypes()[0].isInstance(event)
					&& !(h.how().ignoreCancelled() && event.isCancelled())) {
				try {
					h.method().invoke(h.listener(), event);
				} catch (InvocationTargetException | IllegalAccessException e) {
					server.print("Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin().getName() + ": "
							+ (e.getCause() != null ? e.getCause() : e));
				}
			}
		}
	}
}
