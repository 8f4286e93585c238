// Stand-in for the Multiverse-Portals plug-in: portals made and entered with /mvp commands.
package com.onarandombox.MultiversePortals;

import com.onarandombox.MultiverseCore.api.MVDestination;
import com.onarandombox.MultiversePortals.event.MVPortalEvent;
import com.onarandombox.MultiversePortals.utils.PortalManager;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class MultiversePortals extends JavaPlugin implements CommandExecutor {
	private final PortalManager portalManager = new PortalManager();

	public MultiversePortals() {
		super("name: Multiverse-Portals\nversion: stand-in\ncommands:\n  mvp:\n"
				+ "    usage: /mvp create <portal> <world> <x> <y> <z> <destination world>, /mvp enter <player> <portal>\n");
	}

	@Override
	public void onEnable() {
		getCommand("mvp").setExecutor(this);
	}

	public PortalManager getPortalManager() {
		return portalManager;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length == 7 && args[0].equals("create")) {
			Vector minimum = new Vector(Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]));
			portalManager.portals.add(new MVPortal(args[1], getServer().world(args[2]), minimum, new MVDestination(args[6])));
			sender.sendMessage("Portal " + args[1] + " made");
			return true;
		}
		// Entering is a console command naming the player, with no check of where he stands; in
		// Multiverse-Portals a player enters by moving into the portal's region.
		if (args.length == 3 && args[0].equals("enter")) {
			Player player = getServer().player(args[1]);
			for (MVPortal portal : portalManager.getAllPortals()) {
				if (portal.getName().equals(args[2])) {
					MVPortalEvent event = new MVPortalEvent(portal.getDestination(), new Location(player.getWorld(), 0, 64, 0), player);
					getServer().getPluginManager().callEvent(event);
					if (!event.isCancelled()) getServer().teleport(player, portal.getDestination().getLocation(player).getWorld());
					else sender.sendMessage(player.getName() + " did not pass portal " + portal.getName());
					return true;
				}
			}
			sender.sendMessage("No such portal: " + args[2]);
			return true;
		}
		return false;
	}
}
