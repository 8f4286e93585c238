// Stand-in for the Multiverse-Core plug-in: its world create, delete, config reload and teleport, as /mv commands.
package com.onarandombox.MultiverseCore;

import com.onarandombox.MultiverseCore.api.MVDestination;
import com.onarandombox.MultiverseCore.event.MVConfigReloadEvent;
import com.onarandombox.MultiverseCore.event.MVTeleportEvent;
import com.onarandombox.MultiverseCore.event.MVWorldDeleteEvent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MultiverseCore extends JavaPlugin implements CommandExecutor {

	public MultiverseCore() {
		super("name: Multiverse-Core\nversion: stand-in\ncommands:\n  mv:\n"
				+ "    usage: /mv create|delete <world>, /mv reload, /mv tp <player> <world>\n");
	}

	@Override
	public void onEnable() {
		getCommand("mv").setExecutor(this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		PluginManager pm = getServer().getPluginManager();
		String action = args.length > 0 ? args[0] : "";
		// Creates a world from a name alone and fires WorldLoadEvent without passing the world;
		// Multiverse-Core's /mv create also needs an environment.
		if (action.equals("create") && args.length == 2) {
			getServer().getWorlds().add(new World(args[1]));
			pm.callEvent(new WorldLoadEvent());
		} else if (action.equals("delete") && args.length == 2) {
			World world = getServer().world(args[1]);
			pm.callEvent(new WorldUnloadEvent());
			pm.callEvent(new MVWorldDeleteEvent());
			getServer().getWorlds().remove(world);
		} else if (action.equals("reload") && args.length == 1) {
			pm.callEvent(new MVConfigReloadEvent());
		} else if (action.equals("tp") && args.length == 3) {
			Player player = getServer().player(args[1]);
			World to = getServer().world(args[2]);
			MVTeleportEvent event = new MVTeleportEvent(new MVDestination(to.getName()),
					new Location(player.getWorld(), 0, 64, 0), player);
			pm.callEvent(event);
			if (!event.isCancelled()) {
				getServer().teleport(player, to);
			} else {
				sender.sendMessage("Teleport of " + player.getName() + " to " + to.getName() + " cancelled");
			}
			return true;
		} else {
			return false;
		}
		sender.sendMessage("Done: mv " + String.join(" ", args));
		return true;
	}
}
