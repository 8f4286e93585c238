package org.norvetra.mpban;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * 
 * 
 * MPban - Main Class 
 * 
 *
 */
public final class Mpban extends JavaPlugin{
	
    /**
     * Both plugins are required. If either is missing this plugin disables itself.
     */
    private String plugin1 = "Multiverse-Core";
    private String plugin2 = "Multiverse-Portals";  
    /**
     * Banw is BanWorld class instance
     */
    public final banw Banw = new banw(this);
    /**
     * config is Config class instance
     */
    public final Config config = new Config(this);
    /**
     * bancmd is BanCommand class instance
     */
    public final BanCommand bancmd = new BanCommand(this);
    /**
     * sign is SignWl class instance
     */
    public final SignWl sign = new SignWl(this); 
    /** task_Timed is the id of the repeating task that checks timed bans
     */
    public int  task_Timed = 0,
    		/**
    		 * conf_autocheck_time is the time in seconds between 2 checks of timed bans
    		 */
			conf_autocheck_time = 150; 
    
	/**
	 * on enable from bukkit API.
	 */
    @Override
	public void onEnable(){
        PluginManager pm = getServer().getPluginManager();
		// Config must be loaded first, because Starttask runs checkTimed at once and reads it.
		config.load();
        Banw.initFileVariables();      
		Starttask();
        if (pm.getPlugin(plugin1)==null || pm.getPlugin(plugin2)==null){
        	logi(plugin1+"/"+plugin2+" not found!");
            pm.disablePlugin(this);
        } else {     	
        	// Signs are set up only when Multiverse-Portals is enabled.
        	if (pm.getPlugin(plugin2).isEnabled()){
        		sign.Init(false);
        	}
			CmdListener listener = new CmdListener(this);
			pm.registerEvents(listener, this);
			// The command executor is a new BanCommand, separate from the bancmd field.
			getCommand("mpb").setExecutor(new BanCommand(this));  
			getCommand("mpb").setTabCompleter(new TabComplete(this));
            logi("Activated");
        }
    }
    /**
     * on disable from bukkit API.
     */
    @Override
    public void onDisable() {
    	// A pending delayed save would be dropped by cancelTasks below, so it is written now.
    	if (config.SchedulerSave>0){
    		config.save(true);
    	}
		getServer().getScheduler().cancelTasks(this);    	    	
    	logi("Deactivated");
    }
    /**
     * isMVWorld returns true if a world is detected on server
     * @param World1 string with lower case world name
     * @return boolean to see if the world is found or not
     */
    public boolean isMVWorld(String World1) { 
    	try{
	        List<World> wl =  getServer().getWorlds();
	        ArrayList<String> lcw = new ArrayList<String>();
			for (World w : wl) {				
				String wn = w.getName().toLowerCase(); 
				lcw.add(wn);
			}
			
			if (lcw.contains(World1)) {
				return true;
			}else{
				return false;	
			}
    	} catch (Exception e) {
    		logw("Error in isMVWorld(), "+ World1 +" not exist or other error.");
    		return false;
    	}
    }
    
	private void Starttask(){
		// Expired bans are cleared once at startup, and then on every repeat of the timer.
		config.checkTimed();
		if (task_Timed!=0) {
			this.getServer().getScheduler().cancelTask(task_Timed);
			task_Timed = 0;
		}

		// 20 ticks per second, so 150 s gives 3000 ticks for both the first delay and the period.
		long timer = 20L*conf_autocheck_time;
		task_Timed = getServer().getScheduler().scheduleSyncRepeatingTask(this ,
		        new Runnable() {
		            public void run() {
		                config.checkTimed();
		            }
		        }, timer, timer);
		// Integer division: 150 / 60 logs as 2 minutes.
		logi("Timer #"+task_Timed+" started and repeated all "+conf_autocheck_time/60+" minutes.");
	}
    
    public boolean isworldBlacklist(String World){
    	try {
	  	    List<String> wb = config.fc.getStringList("WorldBlacklist");
	  	    // Matches the name as given or its lowercase form, so entries in the list should be
	  	    // lowercase.
	  	    if (wb.contains(World)||wb.contains(World.toLowerCase())){
	  	    	logw("This world is blacklisted: "+World);
	  	    	return true;
	  	    } else {
	  	    	return false;	    	
	  	    }  	   
    	} catch (Exception e) {
    		logw("Error in isworldBlacklist()");
    		return false;
    	}    	
    }
	public void logi(String t){
		getLogger().info(t);
	}
	public void logw(String t){
		getLogger().warning(t);
	}
    public String Colors(String text) {	
    	// Turns '&' codes into chat colours. Text without '&' is returned unchanged.
    	if (text.contains("&")){
    		return ChatColor.translateAlternateColorCodes('&', text);
    	}else{
    		return text;
    	}
    }   
}
