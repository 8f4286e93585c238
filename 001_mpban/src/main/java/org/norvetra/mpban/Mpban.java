package org.norvetra.mpban;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Mpban extends JavaPlugin {

	private String plugin1 = "Multiverse-Core";
	private String plugin2 = "Multiverse-Portals";
	
	public final banw Banw = new banw(this);
	public final Config config = new Config(this);
	public final BanCommand bancmd = new BanCommand(this);
	public final SignWl sign = new SignWl(this);

	public int task_Timed = 0;
	public int conf_autocheck_time = 150;
	
	@Override
	public void onEnable(){
		final PluginManager pm = this.getServer().getPluginManager();
		
		// Carrega o config.
		config.load();
		
		// Converte o antigo banned.txt
		Banw.initFileVariables();
		
		// Start Timed
		Starttask();
		
		// Checa as dependencias
		if (pm.getPlugin(plugin1) != null && pm.getPlugin(plugin2) != null){
			
			// Signs are set up here only if Portals is already enabled at this point.
			if (pm.getPlugin(plugin2).isEnabled()){
				sign.Init(false);
			}
			
			CmdListener listener = new CmdListener(this);
			
			pm.registerEvents(listener, this);
			
			this.getCommand("mpb").setExecutor(new BanCommand(this));
			this.getCommand("mpb").setTabCompleter(new TabComplete(this));
			
			logi("Activated");
			
		} else {
			logi(plugin1 + "/" + plugin2 + " not found!");
			// Disabling calls onDisable, which cancels the timer already started above.
			pm.disablePlugin(this);
		}
      }
 
	@Override
	public void onDisable() {
		
		if (config.SchedulerSave > 0){
			config.save(true);
		}

		// This cancels every task owned by this plugin, including the check timer.
		getServer().getScheduler().cancelTasks(this);
		
		logi("Deactivated");
	}

	/**
	 * World1 is compared with lowercased world names, so a name with capital letters never
	 * matches.
	 */
	public boolean isMVWorld(String World1){
		try {
			List<World> wl = getServer().getWorlds();
			ArrayList<String> lcw = new ArrayList<String>();
			
			for (World w : wl ){
				String wn = w.getName().toLowerCase();
				lcw.add(wn);
			}
			
			if (lcw.contains(World1)){
				return (true);
			} else {
				return (false);
			}
		}catch(Exception e){
			logw("Error in isMVWorld(), " + World1 + " not exist or other error.");
		}
		return (false);
	}
	
	/*
	* Monitora a lista dos jogadores que tem "ban" ativo.
	*/
	private void Starttask(){
		
		// Run one check now, because the repeating task waits a full period before its first run.
		config.checkTimed();
		
		// Cancel any earlier timer so that calling this again does not leave two checks running.
		if (task_Timed != 0){
			getServer().getScheduler().cancelTask(task_Timed);
			task_Timed = 0;
		}
		
		// The scheduler counts in ticks at 20 per second, so the default of 150 seconds gives a
		// period of 3000 ticks.
		final long timer = (20L * conf_autocheck_time);
		
		task_Timed = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				config.checkTimed();
			}
		}, timer, timer);
	
		// Integer division: 150 seconds is logged as 2 minutes.
		logi("Timer #" + task_Timed + " started and repeated all " + (conf_autocheck_time / 60) + " minutes.");
	}
	
	/*
	* World BlackList
	*/
	public boolean isworldBlacklist(String World){
		try {
			List<String> wb = getConfig().getStringList("WorldBlacklist");
			// This matches the name as given or in lowercase; list entries with capitals match
			// only an exact name.
			if ((wb.contains(World)) || (wb.contains(World.toLowerCase()))){
				logw("This world is blacklisted: " + World);
				return (true);
			}
		}catch(Exception e){
			logw("Error in isworldBlacklist()");
		}
		return (false);
	}
	
	public void logi(String t){
		getLogger().info(t);
	}
	
	public void logw(String t){
		getLogger().warning(t);
	}
	
	// Suporte a cores no chat.
	public String Colors(String text){
		if (text.contains("&")){
			return ChatColor.translateAlternateColorCodes('&', text);
		}else{
			return text;
		}
	}
}
