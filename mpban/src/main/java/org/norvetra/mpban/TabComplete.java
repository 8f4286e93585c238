/*
 * Tab completion for the plugin's command: the first argument offers wl, ban or unban, and the
 * second offers world names, leaving out blacklisted and empty-named worlds. Returning null, as
 * for three or more arguments or an unknown subcommand, leaves completion to Bukkit's default.
 */
package org.norvetra.mpban;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TabComplete implements TabCompleter {
	
	private Mpban mc;
	
	public TabComplete(Mpban mpban) {
		this.mc = mpban;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {

		if (args.length > 2){
			return null;
		}

		// An empty first argument means nothing has been typed yet, so all three subcommands are
		// offered.
		if (args[0].equalsIgnoreCase("")){
			return Arrays.asList("wl", "ban", "unban");
		}

		if (args[0].equalsIgnoreCase("wl") || args[0].equalsIgnoreCase("ban") || args[0].equalsIgnoreCase("unban")){

			List<String> set = new ArrayList<String>();

			for (World w : mc.getServer().getWorlds()) {
				String wo = w.getName();
				if ((!mc.isworldBlacklist(wo)) && (!wo.equals(""))){
					set.add(wo);
				}
			}
			
			if (set != null && set.size() > 0){

				if (args.length >= 2){

					List<String> ls = new ArrayList<String>();
					String arg1 = args[1];

					if (arg1.equals("")){
						for (String wo : set){
							ls.add(wo);
						}
						return ls;
					}

					// On an exact match, the other worlds are listed first and the typed name is
					// added last.
					if (set.contains(arg1)){

						for (String wo : set) {
							if (!wo.equals(arg1)){
								ls.add(wo);
							}
						}

						ls.add(arg1);

						return ls;

					}else{

						// Case-insensitive prefix match, e.g. "ne" matches "Nether".
						for (String wo : set) {
							if (wo.toLowerCase().startsWith(arg1.toLowerCase())){
								ls.add(wo);
							}
						}

						return ls;
					}
				}

				// Only the subcommand has been typed, so the suggestion is the subcommand followed
				// by the first allowed world; set is known to be non-empty here.
				if (args.length == 1 && !args[0].equals("")){
					return Arrays.asList(args[0] + " " + set.iterator().next());
				}
			}
		}

		return null;
	}
}
