// Stand-in for the Minecraft server's JavaPlugin: what the server gives a plug-in it loads.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
	private Server server;
	private PluginDescriptionFile description;
	private final Logger logger = Logger.getAnonymousLogger();
	private boolean enabled;

	/**
	 * Bukkit's constructor throws unless its plug-in class loader loaded the class; this one sets
	 * nothing, so init must follow.
	 */
	public JavaPlugin() {
	}

	/** For the server's own stand-in plug-ins, which have no jar: their plugin.yml as text. */
	protected JavaPlugin(String pluginYml) {
		description = new PluginDescriptionFile(new StringReader(pluginYml));
	}

	public void init(Server server, PluginDescriptionFile description) {
		this.server = server;
		this.description = description;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) onEnable(); else onDisable();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getName() {
		return description.name;
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return new File(server.folder, "plugins/" + getName());
	}

	public Command getCommand(String name) {
		Command command = server.commands.get(name);
		return command != null && command.plugin == this ? command : null;
	}

	public Logger getLogger() {
		if (logger.getHandlers().length == 0) {
			logger.setUseParentHandlers(false);
			logger.addHandler(new Handler() {
				public void publish(LogRecord record) {
					// Level, parameters and thrown exceptions are dropped here; Bukkit's console
					// shows them.
					server.print("[" + getName() + "] " + record.getMessage());
				}

				public void flush() {
				}

				public void close() {
				}
			});
		}
		return logger;
	}

	public InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}
}
