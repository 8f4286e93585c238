/*
 * Stops players from moving into a world they are banned from, or into a private world whose
 * whitelist lacks them, and debounces config reloads when worlds change. The three teleport
 * handlers (Multiverse portal, Multiverse teleport, plain Bukkit teleport) act only on moves
 * between two different worlds. Each one checks isbanFromworld first and the private-world rule
 * second. World load, unload and delete events and Multiverse reloads all go through
 * RefreshSetting, which shares SchedulerId and SchedulerAlreadyAsk with the delayed task it
 * schedules.
 */
package org.norvetra.mpban;

import com.onarandombox.MultiverseCore.api.MVDestination;
import com.onarandombox.MultiverseCore.event.MVConfigReloadEvent;
import com.onarandombox.MultiverseCore.event.MVTeleportEvent;
import com.onarandombox.MultiverseCore.event.MVWorldDeleteEvent;
import com.onarandombox.MultiversePortals.event.MVPortalEvent;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class CmdListener implements Listener{

	private Mpban mc;
	/**
	 * Id of the queued reload task, or 0 when none is pending; the task sets it back to 0 itself.
	 */
	int SchedulerId=0;
	int SchedulerId2=0;
	/**
	 * Set by the first change event and cleared when the reload runs, so the log line prints once
	 * per burst of changes.
	 */
	boolean SchedulerAlreadyAsk=false;
	public CmdListener(Mpban mc)
	{
		this.mc = mc;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onpluginenable(PluginEnableEvent event) {
		// The plugin name match is exact and case-sensitive.
		if(event.getPlugin().getName().equals("Multiverse-Portals"))
		{
			mc.sign.Init(false);//init sign
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onmvdeletew(MVWorldDeleteEvent event) {
		RefreshSetting();
	}

	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onmvreload(MVConfigReloadEvent event) {
		RefreshSetting();
	}

	
	
	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onWorldLoad(WorldLoadEvent event) {
		RefreshSetting();
	}
	/**
	 * Each call cancels any pending reload and schedules a new one 200 ticks ahead. A burst of
	 * world events therefore yields a single config reload, 200 ticks after the last event.
	 */
	private void RefreshSetting()
	{
		if(!SchedulerAlreadyAsk)//log only once while a refresh is pending
		{
			SchedulerAlreadyAsk = true;
			mc.logi("Change detected! Waiting for refreshing...");
		}
		if(SchedulerId!=0)
		{
			mc.getServer().getScheduler().cancelTask(SchedulerId);
		}
		SchedulerId = mc.getServer().getScheduler().scheduleSyncDelayedTask(mc, new Runnable() {
		     
	        public void run() 
	        {
	        	// Both flags are cleared before reloading, so a change during the reload queues a
	        	// fresh one.
	        	SchedulerAlreadyAsk = false;
	        	SchedulerId = 0;
	        	mc.config.reload();
	        }
	    }, 200);
	}
	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onWorldUnload(WorldUnloadEvent event) {
		RefreshSetting();
	}
	
	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onPlayerUsePortal(MVPortalEvent event)
	{
		MVDestination p = event.getDestination();
		World ptn = p.getLocation(null).getWorld();
		String frn = event.getFrom().getWorld().getName().toLowerCase();
		// Both names are lower-cased, so a move within the same world is ignored whatever the
		// case.
		if(!ptn.getName().toLowerCase().equals(frn))
		{
			Player player = event.getTeleportee();
			String pl = player.getName().toLowerCase();
			String wn =  ptn.getName().toLowerCase();
			// The ban is checked first, so a banned player is refused even when on that world's
			// whitelist.
			if(isbanFromworld(pl,ptn))
			{
				mc.bancmd.msg(1, player,Config.msg_banfromworld,"",pl,wn);
				event.setCancelled(true);
			}else{
				// The move is cancelled only when the player is not whitelisted and the world's
				// private flag is on.
				if(!mc.config.isinprivateworld(pl, wn))//not in whitelist
				{
					if(mc.config.getprivateworld(wn))//pw on
					{
						mc.bancmd.msg(1, player,Config.msg_privacc,"",pl,wn);event.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onPlayertp(MVTeleportEvent event)
	{		
		// An exception anywhere below is logged as a warning and the teleport is left uncancelled.
		try
		{
		MVDestination p = event.getDestination();
		World ptn = p.getLocation(null).getWorld();
		String frn = event.getFrom().getWorld().getName().toLowerCase();
		if(!ptn.getName().toLowerCase().equals(frn))
		{
			Player player = event.getTeleportee();
			String pl = player.getName().toLowerCase();
			String wn =  ptn.getName().toLowerCase();
			
			if(isbanFromworld(pl,ptn))
			{
				mc.bancmd.msg(1, player,Config.msg_banfromworld,"",pl,wn);
				event.setCancelled(true);
			}else{
				if(!mc.config.isinprivateworld(pl, wn))//not in whitelist
				{
					if(mc.config.getprivateworld(wn))//pw on
					{mc.bancmd.msg(1, player,Config.msg_privacc,"",pl,wn);event.setCancelled(true);}

				}
				
			}
			
		}
	}catch(Exception ex){mc.logw("/mv tp on a deleted world!");}
}
	
	@EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled=true)
	public void onPlayerTeleport(PlayerTeleportEvent event)
	{
		Location p = event.getTo();
		World ptn = p.getWorld();
		// Unlike the Multiverse handlers, these world names are compared without lower-casing.
		String frn = event.getFrom().getWorld().getName();
		if(!ptn.getName().equals(frn))
		{
			Player player = event.getPlayer();
			String pl = player.getName().toLowerCase();
			String wn = ptn.getName().toLowerCase();
			if(isbanFromworld(pl,ptn))
			{
				mc.bancmd.msg(1, player,Config.msg_banfromworld,"",pl,wn);
				event.setCancelled(true);
			}else{
				if(!mc.config.isinprivateworld(pl, wn))//not in whitelist
				{
					if(mc.config.getprivateworld(wn))//pw on
					{mc.bancmd.msg(1, player,Config.msg_privacc,"",pl,wn);event.setCancelled(true);}
				}else{
					// A whitelisted player entering a private world gets a message, but the
					// teleport goes ahead.
					if(mc.config.getprivateworld(wn))//pw on
					{mc.bancmd.msg(1, player,Config.msg_privacctrue,"",pl,wn);}
				}
				
			}

			
		}
	}
	/**
	 * Returns true when the given name, or the value FindPlayerToUuid returns for it, is in the
	 * world's ban list. The list is read from the config path that cw builds from Config.wban and
	 * the lower-cased world name. For example, player "steve" going to world "Nether" is checked
	 * against the list for "nether".
	 */
	public boolean isbanFromworld(String player,World world)
	{
		String wn = world.getName().toLowerCase();
		
		String cfg = mc.config.cw(Config.wban,wn);
		List<String> wb = mc.config.fc.getStringList(cfg);
		if(wb.contains(player) ||  wb.contains(mc.bancmd.FindPlayerToUuid(player)))
		{
			return true;
		}
		return false;
	}


}
