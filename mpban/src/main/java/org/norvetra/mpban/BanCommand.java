/*
 * Handles the /mpb command on a Bukkit server: per-world bans (permanent, or timed in minutes),
 * unbans, a ban listing that also rewrites stored player names as UUIDs, config reload, and
 * per-world private whitelists. onCommand checks the label, the argument count and permissions in
 * one if/else chain, reads and writes ban and whitelist state through mc.config, and resolves
 * names to UUIDs with FindPlayerToUuid. After a ban, or after a whitelist is switched on,
 * kickPlayerFromWorld runs a configured console command against online players in that world.
 * Output goes through the msg overloads, which look up message keys, fill placeholders and add an
 * "[MPB]" prefix, and through msgtellraw, which shows player lists with hover text.
 */
package org.norvetra.mpban;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanCommand implements CommandExecutor {
	
	/**
	 * Plugin instance; all config access goes through mc.config, and kicks and tellraw are
	 * dispatched through mc.getServer().
	 */
	private Mpban mc;

	public BanCommand(Mpban mc) {
		this.mc = mc;
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String cmdLabel, String[] args) {

		// Only the label "mpb" is handled; any other label falls through to the final return false
		// without a message.
		if (cmdLabel.equalsIgnoreCase("mpb")) {

			// Help is shown only with no arguments and at least one ban or whitelist permission;
			// returning false lets Bukkit treat the command as unsuccessful.
			if (args.length == 0 && (hasAnyPerm(s) == true || hasAnyPermwl(s) == true)) {

				msg(1, s, Config.msg_helpcmd, "", "", "");
				msg(0, s, "         /mpb ban <World> <Player> [time]");
				msg(0, s, "         /mpb unban <World> <Player>");
				msg(0, s, "         /mpb list");

				if (hasAnyPermwl(s)) {
					msg(1, s, Config.msg_privwlinfos, "", "", "");
				}
				if (hasPermwl(s, "mpb.wl.onoff"))
					msg(0, s, "         /mpb wl ----- See all worlds states");

				if (hasPermwl(s, "mpb.wl.onoff"))
					msg(0, s, "         /mpb wl <World> ----- Enable/disable Whitelist");

				if (hasPermwl(s, "mpb.wl.list"))
					msg(0, s, "         /mpb wl <World> list ----- Show allowed player in this world");

				if (hasPermwl(s, "mpb.wl.add"))
					msg(0, s, "         /mpb wl <World> add <Player>");

				if (hasPermwl(s, "mpb.wl.del"))
					msg(0, s, "         /mpb wl <World> del <Player>");

				return false;

			} else if (args.length > 0 && args[0].equalsIgnoreCase("wl") && hasAnyPermwl(s)) {

				// With no world given, prints the private-world states; an empty result prints
				// nothing at all.
				if (args.length == 1) {
					/* Show all private worlds */
					String liste = mc.config.privateworldlist();

					if (!liste.isEmpty()) {
						msg(1, s, Config.msg_wlstate, "", "", "");
						msg(0, s, liste);
					}
					return false;

				} else if (args.length == 2 && hasPermwl(s, "mpb.wl.onoff")) { // /mpb wl <world>
					// World names are lowercased everywhere so config keys match, and so they
					// compare equal to the lowercased world names in kickPlayerFromWorld.
					String wo = args[1].toLowerCase();

					if (!mc.isMVWorld(wo)) {
						msg(1, s, Config.msg_thisworldnotexist, "", "", wo);
						msg(0, s, "         eg: /mpb wl pvp");
						return false;
					}

					if (mc.isworldBlacklist(wo)) {
						msg(1, s, Config.msg_blacklisted, "", "", wo);
						return false;
					}

					// The returned flag picks the on or off message; only when it is true is the
					// sender added and the world cleared.
					boolean bb = mc.config.privateworld(wo);

					msg(1, s, Config.msg_privwlonoff, (bb ? Config.msg_privwlon : Config.msg_privwloff), "", wo);

					// The sender is added before the kick so the player switching the whitelist on
					// stays in the world; a console sender is not added.
					if (bb && (s instanceof Player)) {
						/* Add the sender to the private list */
						mc.config.privateworldadd(s.getName().toLowerCase(), wo);

						/* We kick the players not allowed in this world */
						kickPlayerFromWorld(wo, false);

					}
					return true;

				} else if (args.length == 3) {

					String wo = args[1].toLowerCase();

					if (!mc.isMVWorld(wo)) {
						msg(1, s, Config.msg_thisworldnotexist, "", "", wo);
						msg(0, s, "         eg: /mpb wl pvp list");
						return false;
					}

					// A third argument other than "list", or a missing mpb.wl.list permission,
					// ends at the bad-syntax message.
					if (args[2].equalsIgnoreCase("list") && hasPermwl(s, "mpb.wl.list")) {
						// /mpb wl <world> list

						String wl = mc.config.getplayerwl(wo);
						if (!wl.isEmpty()) {
							msg(1, s, Config.msg_privwlplayerlist, "", "", wo);
							// msgtellraw splits this string on commas and each entry on "~",
							// reading index 1, so every entry needs at least one "~".
							msgtellraw(s, " -> ", wl);
						} else {
							msg(1, s, Config.msg_privwlempty, "", "", wo);
						}
						return true; // Affiche la liste des joueurs
					}
				} else if (args.length == 4) {
					// /mpb wl <world> add|del <player>

					String wo = args[1].toLowerCase();
					// Only the exact uppercase token "ALL" is kept as the every-player marker;
					// "all" is lowercased and treated as a player name.
					String pl = args[3].equals("ALL") ? "ALL" : args[3].toLowerCase();
					String opt = args[2].toLowerCase();

					if (!mc.isMVWorld(wo)) {
						msg(1, s, Config.msg_thisworldnotexist, "", "", wo);
						msg(0, s, "         eg: /mpb wl pvp add alex_builder");
						return false;
					}

					// Membership is read once and used by both the add and the del checks below.
					boolean isin = mc.config.isinprivateworld(pl, wo);

					if (isin && opt.equalsIgnoreCase("add") && hasPermwl(s, "mpb.wl.add")) {
						msg(1, s, Config.msg_privalr, "", pl, wo);
						return false;
					}

					if (opt.equalsIgnoreCase("add") && hasPermwl(s, "mpb.wl.add")) {
						/* Add players to the private list */
						if (mc.bancmd.FindPlayerToUuid(pl).equals("")) {
							msg(1, s, "&4Player uuid not found!");
							return false;
						}
						mc.config.privateworldadd(pl, wo);
						msg(1, s, Config.msg_privadd, "", pl, wo);
						return true;
					}

					// Deleting a player who is not listed is refused, except for "ALL", which
					// skips this check.
					if (!isin && !pl.equals("ALL") && opt.equalsIgnoreCase("del") && hasPermwl(s, "mpb.wl.del")) {
						msg(1, s, Config.msg_privnoin, "", pl, wo);
						return false;
					}
					if (opt.equalsIgnoreCase("del") && hasPermwl(s, "mpb.wl.del")) {
						mc.config.privateworlddel(pl, wo);

						// After "ALL" clears the list, a player sender is put back so they keep
						// access to the world.
						if (pl.equals("ALL")) {
							if (s instanceof Player) {
								mc.config.privateworldadd(s.getName().toLowerCase(), wo);
							}
							msg(1, s, Config.msg_privdelall, "", "", wo);
						} else {
							msg(1, s, Config.msg_privdel, "", pl, wo);
						}
						return true;

					}

				}

			} else if (args.length == 1 && args[0].equalsIgnoreCase("reload") && hasPerm(s, "mpb.reload")) {
				msg(1, s, "Reload config...");
				mc.config.reload();
				msg(1, s, "Config reloaded!");
				return true;

			} else if (args.length == 1 && args[0].equalsIgnoreCase("list") && hasPerm(s, "mpb.list")) {
				/* /mpb list */
				HashMap<String, List<String>> wor = new HashMap<String, List<String>>();

				// Only loaded worlds are scanned, and a world enters the map only if its ban list
				// is non-empty.
				List<World> wori = mc.getServer().getWorlds();
				// Lister tous les mondes
				try {
					for (World ww : wori) {
						String nw = ww.getName().toLowerCase();
						String cf = mc.config.cw(Config.wban, nw);
						if (mc.config.fc.contains(cf)) {
							List<String> wl = mc.config.fc.getStringList(cf);
							if (wl.size() > 0) {
								wor.put(nw, wl);
							}
						}
					}
					int i = wor.size();

					if (i > 0) {

						// Declared outside the world loop, so once one world changes, each later
						// world in the loop is saved too.
						boolean Anychange = false;

						msg(1, s, Config.msg_regenlist, String.valueOf(i), "", "");
						for (String wo : wor.keySet()) {

							List<String> li = wor.get(wo);
							// Edits go to this copy because removing from li while iterating it
							// would throw ConcurrentModificationException; li2 is what gets saved.
							List<String> li2 = new ArrayList<String>(wor.get(wo)); // for
																				// replace

							String jous = "";

							for (String jou : li) {

								// A canonical UUID string is 36 characters (8-4-4-4-12 plus four
								// dashes), so anything shorter is taken as a player name; names
								// that do not resolve are dropped from the ban list.
								if (jou.length() < 36) {
									// We have a player name to convert to
									// uuid
									String suuid = mc.bancmd.FindPlayerToUuid(jou);
									if (suuid.equals("")) {
										mc.logi("We not find any uuid for the player " + jou);
										// We have to delete
										// this user from the
										// banlist
										li2.remove(jou);
										Anychange = true;
									} else {
										if (!li2.contains(suuid)) {
											li2.add(suuid);
										}

										mc.logi("Converted player name to uuid (" + jou + " -> " + suuid
												+ ") in ban for " + wo);
										// We delete the
										// player name
										li2.remove(jou);

										// Switching jou to the UUID makes the time lookup and
										// display below use the UUID key.
										jou = suuid;
										Anychange = true;
									}

								}

								// A stored minute count is appended as "~N"; msgtellraw shows the
								// third "~" field as the time.
								String ccf = mc.config.cw(Config.wbanttimemin, wo, jou);
								String time = "";
								if (mc.config.fc.contains(ccf)) {
									int ii = mc.config.fc.getInt(ccf);
									time = "~" + ii;

								}

								if (jous.isEmpty()) {
									jous = mc.config.Getusernamefromuuidcache(jou) + (!time.equals("") ? time : "");
								} else {
									jous += ", " + mc.config.Getusernamefromuuidcache(jou)
											+ (!time.equals("") ? time : "");
								}

							}

							if (Anychange) {
								// Save new banlist
								String cf = mc.config.cw(Config.wban, wo);
								mc.config.fc.set(cf, li2);
								mc.config.save();

							}

							msgtellraw(s, ChatColor.AQUA + wo + ChatColor.GOLD + " -> ", jous);

						} // For World
						return true;

					} else {
						msg(1, s, Config.msg_listempty, "", "", "");
						return true;
					}
				} catch (Exception e) {
					// Any failure while building or saving the list aborts the command and shows
					// the exception text to the sender.
					msg(1, s, "&4Sorry, but i think its an error... (10) " + e.getMessage());

					return false;
				}

			} else if (args.length == 3 && args[0].equalsIgnoreCase("unban") && hasPerm(s, "mpb.unban")) {
				/* /mpb unban <world> <player> */
				String pl = args[2].toLowerCase();
				String wo = args[1].toLowerCase();

				// The UUID is resolved before any check, so an unban needs a resolvable player
				// even when a plain name is stored.
				String suuid = mc.bancmd.FindPlayerToUuid(pl);

				try {
					String cf = mc.config.cw(Config.wban, wo);
					List<String> wb = mc.config.fc.getStringList(cf);

					if (suuid.equals("")) {
						msg(1, s, "&4Player uuid not found!");
						return false;
					} else if (!mc.isMVWorld(wo)) {
						msg(1, s, Config.msg_thisworldnotexist, "", pl, wo);
						msg(0, s, "         eg: /mpb unban pvp Alex");
						return false;
					} else if (wb.contains(suuid) || wb.contains(pl)) {
						mc.config.del(suuid, pl, wo);
						msg(1, s, Config.msg_nowunbanned, "", pl, wo);

						return true;
					} else {
						msg(1, s, Config.msg_thisplayerisnotbanned, "", pl, wo);
						return false;
					}

				} catch (Exception e) {
					msg(1, s, "&4Sorry, an error happened... (11) " + e.getMessage());
					e.printStackTrace();
					return false;
				}

			} else if ((args.length == 3 || args.length == 4) && args[0].equalsIgnoreCase("ban")
					&& hasPerm(s, "mpb.ban")) {
				/* /mpb ban <world> <player> [time] */

				String pl = args[2].toLowerCase();
				String wo = args[1].toLowerCase();
				// -1 marks a permanent ban. A parsed value of 0 or less skips the minimum-time
				// clamp and is reported as permanent, but unlike -1 it is not refused for an
				// already-banned player.
				int tb = -1;

				if (args.length == 4) {
					String t = args[3].toLowerCase();
					try {
						tb = Integer.parseInt(t);

					} catch (Exception ee) {
						msg(1, s, Config.msg_badsyntaxtime, t, "", "");
						msg(0, s, "             - /mpb ban pvp Alex 10      <- ban 10 minutes");
						return false;
					}

				}

				String suuid = mc.bancmd.FindPlayerToUuid(pl);

				try {

					if (suuid.equals("")) {
						msg(1, s, "&4Player uuid not found!");
						return false;
					}
					if (!mc.isMVWorld(wo)) {
						msg(1, s, Config.msg_thisworldnotexist, "", pl, wo);
						msg(0, s, "         eg:" + " - /mpb ban pvp Alex");
						return false;
					}

					if (mc.isworldBlacklist(wo)) {
						msg(1, s, Config.msg_blacklisted, "", pl, wo);
						return false;
					}
					// Self-ban is blocked only when the cantbanself option is true; the typed name
					// is compared to the sender name ignoring case.
					if (pl.equalsIgnoreCase(s.getName()) && mc.config.fc.getBoolean(Config.cantbanself)) {
						msg(1, s, Config.msg_cantbanselfmsg, "", "", "");
						return false;
					}
					String cf = mc.config.cw(Config.wban, wo);
					List<String> wb = mc.config.fc.getStringList(cf);

					// Only permanent bans are refused for an already-banned player; a timed ban
					// still goes to config.add.
					if (tb == -1 && (wb.contains(pl) || wb.contains(suuid))) {
						msg(1, s, Config.msg_alreadybanofaworld, "", pl, wo);
						return false;
					} else {

						// Protect the server from timed ban
						// lower than the delay time to kick
						// players
						int tc = ((mc.conf_autocheck_time * 2) / 60);
						if (tb < tc && tb > 0) {
							msg(1, s, Config.msg_mintimedban, Integer.toString(tc), "", "");
							tb = tc;
						}
						mc.config.add(pl, suuid, wo, tb);
						if (tb > 0) {
							msg(1, s, Config.msg_nowbannedtimed, Integer.toString(tb), pl, wo);
						} else {
							msg(1, s, Config.msg_nowbanned, "", pl, wo);
						}

					}

					// Runs whether or not the player was already listed; the true flag selects the
					// banned-player message.
					kickPlayerFromWorld(wo, true);

					return true;

				} catch (Exception e) {
					msg(1, s, "&4Sorry, an error happened... (12) " + e.getMessage());
					e.printStackTrace();
					return false;
				}

			}
			// Reached when the label matches but no branch returned, from wrong arguments or a
			// missing permission.
			msg(1, s, Config.msg_badsyntax, "", "", "");
		}
		return false;
	} // onComand

	/**
	 * Kicks online players in world wo who are not on its private list, by running the configured
	 * command as console with <name> replaced; nothing happens if that command is empty.
	 */
	private void kickPlayerFromWorld(String wo, Boolean ban) {

		String cmd = mc.config.getcmd(Config.privwlonkickcmd);
		String msgKey = ban ? Config.msg_nowbannedtopl : Config.msg_privwlonkick;

		for (Player pl : Bukkit.getOnlinePlayers()) {
			String pn = pl.getName();
			String wn = pl.getWorld().getName().toLowerCase();
			if (!mc.config.isinprivateworld(pl, wo) && wn.equals(wo) && !cmd.equals("")) {

				msg(1, pl, msgKey, "", pl.getName(), wo);
				mc.getServer().dispatchCommand(mc.getServer().getConsoleSender(), cmd.replace("<name>", pn));
			}

		}

	}

	/**
	 * Operators pass every check regardless of permission nodes.
	 */
	private boolean hasPerm(CommandSender s, String perm) {
		if (!(s.hasPermission(perm) || s.isOp())) {
			return false;
		} else {
			return true;
		}

	}

	private boolean hasAnyPerm(CommandSender s) {
		if (!(hasPerm(s, "mpb.ban") || hasPerm(s, "mpb.unban") || hasPerm(s, "mpb.*") || hasPerm(s, "mpb.list")
				|| hasPerm(s, "mpb.modo"))) {
			return false;
		} else {
			return true;
		}

	}

	private boolean hasPermwl(CommandSender s, String perm) {
		/* We test wl.perm or op or wl.* */
		if (!(hasPerm(s, perm) || (s.hasPermission("mpb.wl.*")))) {
			return false;
		} else {
			return true;
		}

	}

	private boolean hasAnyPermwl(CommandSender s) {
		if (!(hasPerm(s, "mpb.wl.modo") || hasPerm(s, "mpb.wl.*") || hasPerm(s, "mpb.wl.add")
				|| hasPerm(s, "mpb.wl.del") || hasPerm(s, "mpb.wl.list") || hasPerm(s, "mpb.wl.onoff"))) {
			return false;
		} else {
			return true;
		}

	}

	/* Msg with param */
	public void msg(int i, CommandSender p, String Conf, String I, String N, String W) {

		try {

			String m = mc.config.getmsg(Conf);
			String form = repl(m, I, N, W);

			if (i == 1) {
				String c = getfirstcolor(m);
				if (!c.equals("")) {
					form = c + "[MPB] " + form;
				} else {
					form = "[MPB] " + form;
				}
			}

			form = mc.Colors(form);

			p.sendMessage(form);

		} catch (Exception e) {
			p.sendMessage("Error in msg(123456) " + e.getMessage());
		}
	}

	/* Msg with param */
	public void msg(int i, Player p, String Conf, String I, String N, String W) {
		try {
			String m = mc.config.getmsg(Conf);
			String form = repl(m, I, N, W);

			if (i == 1) {
				String c = getfirstcolor(m);
				if (!c.equals("")) {
					form = c + "[MPB] " + form;
				} else {
					form = "[MPB] " + form;
				}
			}

			form = mc.Colors(form);

			p.sendMessage(form);

		} catch (Exception e) {
			p.sendMessage("Error in msg2(1234567) " + Conf + " " + e.getMessage());
		}
	}

	public String repl(String msg, String I, String N, String W) {
		if (msg.contains("<time>")) {
			msg = msg.replace("<time>", I);
		}
		if (msg.contains("<name>")) {
			msg = msg.replace("<name>", N);
		}
		if (msg.contains("<world>")) {
			msg = msg.replace("<world>", W);
		}
		if (msg.contains("<onoff>")) {
			msg = msg.replace("<onoff>", mc.config.getmsg(I));
		}

		if (msg.contains("<I>")) {
			msg = msg.replace("<I>", I);
		}
		if (msg.contains("<version>")) {
			msg = msg.replace("<version>", mc.getDescription().getVersion());
		}
		return msg;
	}

	/* All others msg */
	public void msg(int i, CommandSender p, String m) {
		if (i == 1) {
			String c = getfirstcolor(m);
			if (!c.equals("")) {
				m = c + "[MPB] " + m;
			} else {
				m = "[MPB] " + m;
			}
		}

		m = mc.Colors(m);

		p.sendMessage(m);
	}

	/* All others msg */
	public void msg(int i, Player p, String m) {
		if (i == 1) {
			String c = getfirstcolor(m);
			if (!c.equals("")) {
				m = c + "[MPB] " + m;
			} else {
				m = "[MPB] " + m;
			}
		}

		m = mc.Colors(m);

		p.sendMessage(m);
	}

	/* List of players avec tellraw */
	public void msgtellraw(CommandSender s, String text1, String text2) {
		
		// For players, builds a tellraw JSON with text1 in gold and one white component per entry
		// whose hover shows the UUID and optional minutes, then sends it via the console; other
		// senders get one plain line per entry.
		String pn = s.getName();
		String tellRaw = "{\"text\":\""+text1+"\",\"color\":\"gold\",\"extra\":[";
		// In the ban list built by onCommand, entries after the first keep the leading space from
		// ", ".
		String[] texts = text2.split(",");
		int totals = texts.length;
		int i = 0;
		if (s instanceof Player) {	
			for(String t : texts) {
								
				i++;
				
				// Entry format: name~uuid[~time]
				String[] ts = t.split("~");
				tellRaw += "{\"text\":\""+ts[0]+"\",\"color\":\"white\",\"hoverEvent\":{\"action\":\"show_text\",\"value\":"
						+ "\"UUID: "+ts[1]+ (ts.length==3 ? " Time:"+ts[2]+"m" : "") +"\"}}";
				// The comma goes only between components, so the last one is followed by the
				// closing "]}".
				if(i<totals) tellRaw += ",";
			}
			tellRaw += "]}";
								
			mc.getServer().dispatchCommand(mc.getServer().getConsoleSender(), 
					"tellraw "+pn+" "+tellRaw);
		}else {
			for(String t : texts) {
				
				String[] ts = t.split("~");
				text2 = ts[0]+" UUID: "+ts[1] + (ts.length==3 ? " Temps:"+ts[2]+"m" : "");
				s.sendMessage(text1+" "+text2);	
			}			
		}
	}

	/**
	 * Returns "&" plus the next character when the text starts with '&', e.g. "&6Hi" gives "&6";
	 * the text must be non-empty, and a leading '&' must be followed by another character.
	 */
	public String getfirstcolor(String msg) {
		char[] c = msg.toCharArray();

		if (c[0] == '&') {
			return "&" + c[1];
		}

		return "";
	}

	/**
	 * Tries the online player first, then an exact case-insensitive name match among offline
	 * players; null means neither found one.
	 */
	public UUID FindPlayerToUuid0(String pl) {

		try {
			Player pp = mc.getServer().getPlayer(pl);

			if (pp != null) {
				return pp.getUniqueId();
			}
		} catch (Exception e) {

		}
		try {
			OfflinePlayer p = getOfflinePlayer(pl);
			if (p == null)
				return null;
			return p.getUniqueId();
		} catch (Exception e) {
			return null;
		}
	}

	public String FindPlayerToUuid(String pl) {

		// Empty string when no uuid is found
		UUID uuid = FindPlayerToUuid0(pl);
		// The empty string is the not-found marker that callers test with equals("").
		return uuid == null ? "" : uuid.toString();

	}

	private OfflinePlayer getOfflinePlayer(String pl) {

		// Scans every known offline player on each call; equalsIgnoreCase returns false for a null
		// name, so such entries never match.
		for (OfflinePlayer opl : mc.getServer().getOfflinePlayers()) {
			if (pl.equalsIgnoreCase(opl.getName())) {
				return opl;
			}
		}

		return null;
	}

	/**
	 * Returns "" for a null UUID; otherwise uses the offline record's name, and falls back to the
	 * online player only if no record is returned.
	 */
	public String GetPlayerNameFromUuid(UUID uuid) {

		if (uuid != null) {
			OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);

			if (op != null) {
				return op.getName();
			} else {
				Player p = Bukkit.getPlayer(uuid);
				if (p != null) {
					return p.getName();
				}
			}

		}
		return "";

	}

	/**
	 * Text that parses as a UUID is used directly; anything else is looked up as a player name,
	 * and an unresolved name yields "".
	 */
	public String GetPlayerNameFromUuid(String suuid) {

		UUID uuid = null;

		try {
			uuid = UUID.fromString(suuid);

		} catch (Exception e) {

			uuid = FindPlayerToUuid0(suuid);

		}

		return GetPlayerNameFromUuid(uuid);
	}

}
