// Stand-in for the Minecraft server: a plain core that loads and runs plug-ins, with a console on standard input.
package org.bukkit;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiversePortals.MultiversePortals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	public final File folder;
	private final PrintStream out;
	private final File playersFile;
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<World> worlds = new ArrayList<World>();
	final Map<String, Player> known = new LinkedHashMap<String, Player>();
	final List<Player> online = new ArrayList<Player>();
	public final Map<String, Command> commands = new HashMap<String, Command>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) { print(message); }
		public String getName() { return "CONSOLE"; }
		public boolean hasPermission(String node) { return true; }
		public boolean isOp() { return true; }
	};

	/** The server folder holds plugins/ and the names of the players that ever joined. */
	public Server(File folder, PrintStream out) throws IOException {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
		new File(folder, "plugins").mkdirs();
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			worlds.add(new World(name));
		}
		playersFile = new File(folder, "players.txt");
		if (playersFile.exists()) {
			for (String name : Files.readAllLines(playersFile.toPath())) {
				known.put(name.toLowerCase(), new Player(name));
			}
		}
	}

	public static void main(String[] jars) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.load(new MultiverseCore());
		server.load(new MultiversePortals());
		for (String jar : jars) {
			server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
		}
		server.enableAll();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) lines.add(line);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		while (true) {
			long next = System.currentTimeMillis() + 50;
			server.tick(1);
			for (String line; (line = lines.poll()) != null;) {
				if (line.trim().equals("stop")) {
					server.stop();
					return;
				}
				server.run(line);
			}
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
		}
	}

	/** Loads the plug-in whose plugin.yml and classes the loader holds. */
	public JavaPlugin load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(
				new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.main, true, loader).getDeclaredConstructor().newInstance();
		return load(plugin, description);
	}

	/** Loads one of the server's own stand-in plug-ins, which carry their plugin.yml as text. */
	public JavaPlugin load(JavaPlugin plugin) {
		return load(plugin, plugin.getDescription());
	}

	private JavaPlugin load(JavaPlugin plugin, PluginDescriptionFile description) {
		plugin.init(this, description);
		pluginManager.plugins.add(plugin);
		for (Map.Entry<String, String> c : description.commands.entrySet()) {
			commands.put(c.getKey(), new Command(c.getKey(), c.getValue(), plugin));
		}
		return plugin;
	}

	/**
	 * Enables in load order and reads no depend or softdepend entries, whereas Bukkit sorts
	 * plug-ins by them before enabling; the tests rely on this to enable Mpban ahead of
	 * Multiverse-Portals.
	 */
	public void enableAll() {
		for (JavaPlugin plugin : pluginManager.plugins) pluginManager.enablePlugin(plugin);
	}

	public void stop() {
		for (int i = pluginManager.plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(pluginManager.plugins.get(i));
	}

	/**
	 * Runs scheduler ticks only when asked, with no clock of its own; a running Bukkit server
	 * ticks about twenty times a second by itself, and main here drives one tick per 50 ms.
	 */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) scheduler.tick();
	}

	/** One console line: a command, "tab <command line>", or either after "as <player>". */
	public void run(String line) {
		CommandSender sender = console;
		line = line.stripLeading();
		if (line.startsWith("as ")) {
			String[] words = line.split(" +", 3);
			sender = getPlayer(words[1]);
			if (sender == null) {
				print("No such player online: " + words[1]);
				return;
			}
			line = words.length > 2 ? words[2] : "";
		}
		if (!line.isBlank()) dispatchCommand(sender, line);
	}

	/**
	 * The cases below are this stub's own console lines, not Bukkit's commands; any
	 * RuntimeException, unknown commands included, reaches the sender as text and gives false.
	 */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] w = line.trim().split(" +");
		String[] args = Arrays.copyOfRange(w, 1, w.length);
		try {
			switch (w[0]) {
			case "join":
				Player joined = known.computeIfAbsent(w[1].toLowerCase(), k -> remember(w[1]));
				joined.world = w.length > 2 ? world(w[2]) : worlds.get(0);
				if (!online.contains(joined)) online.add(joined);
				print(joined.getName() + " joined " + joined.world.getName());
				return true;
			case "quit":
				online.remove(player(w[1]));
				return true;
			case "op":
				player(w[1]).op = true;
				return true;
			case "perm":
				player(w[1]).permissions.add(w[2]);
				return true;
			case "tp":
				teleport(player(w[1]), world(w[2]));
				return true;
			case "spawn":
				teleport(player(w[1]), worlds.get(0));
				return true;
			case "tellraw":
				player(w[1]).sendMessage(line.trim().split(" +", 3)[2]);
				return true;
			case "tab":
				String[] words = line.stripLeading().substring(4).split(" ", -1);
				Command completed = command(words[0]);
				sender.sendMessage(String.valueOf(completed.completer == null ? null
						: completed.completer.onTabComplete(sender, completed, words[0], Arrays.copyOfRange(words, 1, words.length))));
				return true;
			case "setblock":
				world(w[1]).getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]))
						.setType(Material.valueOf(w[5].toUpperCase()));
				return true;
			}
			Command c = command(w[0]);
			if (c.executor == null || !c.executor.onCommand(sender, c, w[0], args)) {
				for (String usage : c.usage.replace("<command>", w[0]).split("\n")) sender.sendMessage(usage);
			}
			return true;
		} catch (RuntimeException e) {
			sender.sendMessage(e instanceof IllegalArgumentException ? e.getMessage()
					: "An internal error occurred while attempting to perform this command: " + e);
			return false;
		}
	}

	private Command command(String label) {
		Command c = commands.get(label.toLowerCase());
		if (c == null || !c.plugin.isEnabled()) throw new IllegalArgumentException("Unknown command: " + label);
		return c;
	}

	private Player remember(String name) {
		try {
			Files.write(playersFile.toPath(), List.of(name), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Player(name);
	}

	/** Fires PlayerTeleportEvent; a cancelled teleport leaves the player where they were. */
	public boolean teleport(Player player, World to) {
		PlayerTeleportEvent event = new PlayerTeleportEvent(player, new Location(player.getWorld(), 0, 64, 0), new Location(to, 0, 64, 0));
		pluginManager.callEvent(event);
		if (!event.isCancelled()) player.world = to;
		print(player.getName() + (event.isCancelled() ? " stays in " : " is now in ") + player.getWorld().getName());
		return !event.isCancelled();
	}

	/** Prints a line without its colour codes. */
	public void print(String text) {
		out.println(text.replaceAll("\u00A7.", ""));
	}

	public Player player(String name) {
		Player player = getPlayer(name);
		if (player == null) throw new IllegalArgumentException("No such player online: " + name);
		return player;
	}

	/**
	 * Throws for an unknown name, which dispatchCommand turns into a message; Bukkit's
	 * getWorld(String) returns null instead.
	 */
	public World world(String name) {
		for (World world : worlds) {
			if (world.getName().equalsIgnoreCase(name)) return world;
		}
		throw new IllegalArgumentException("No such world: " + name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	/**
	 * Only a whole name matches, ignoring case; Bukkit's getPlayer(String) falls back to an online
	 * player whose name starts with the given text.
	 */
	public Player getPlayer(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) return player;
		}
		return null;
	}

	public OfflinePlayer[] getOfflinePlayers() {
		return known.values().toArray(new OfflinePlayer[0]);
	}

	public CommandSender getConsoleSender() {
		return console;
	}
}
