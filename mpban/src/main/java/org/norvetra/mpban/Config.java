package org.norvetra.mpban;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Config: config class. have 2 files; config.yml and messages.yml
 *
 */
public class Config {
	
	/**
	 * version = 4 , conf version is a int for convert old setting to news if need.
	 */    
	public int version = 4; 	
	/**
	 * SchedulerSave = 0; , is for scheduler when we modify the yml to wait 5secs and save file
	 */
	int SchedulerSave = 0;  
	/**
	 * msg_* , msg of reply to console or player , have in messages.yml
	 */
	public static final String msg_banfromworld = "msg.banfromworld",
			msg_listempty = "msg.listempty",
			msg_badsyntax = "msg.badsyntax",
			msg_badsyntaxtime = "msg.badsyntaxtime",
			msg_mintimedban = "msg.mintimedban",
			msg_blacklisted = "msg.blacklisted",
			msg_alreadybanofaworld = "msg.alreadybanofaworld",
			msg_thisworldnotexist = "msg.thisworldnotexist",
			msg_nowbanned = "msg.nowbanned",
			msg_nowbannedtimed = "msg.nowbannedtimed",
			msg_nowbannedtopl = "msg.nowbannedtoplayer",
			msg_nowunbanned = "msg.nowunbanned",
			msg_regenlist = "msg.regenlist",
			msg_thisplayerisnotbanned = "msg.thisplayerisnotbanned",
			msg_helpcmd = "msg.helpcmd",
			msg_cantbanselfmsg = "msg.cantbanself",
			cantbanself = "playercantbanself";	
	/**
	 * msg_priv* , is for msg of White List
	 */
	public static final String msg_privacc = "msg.whitelist.notaccess",
			msg_privalr = "msg.whitelist.alreadyin",
			msg_privadd = "msg.whitelist.addplayer",
			msg_privdel = "msg.whitelist.delplayer",
			msg_privdelall = "msg.whitelist.delallplayers",
			msg_privnoin = "msg.whitelist.playernotin",
			msg_privwlonoff = "msg.whitelist.onoff",
			msg_privwlon = "msg.whitelist.enable",
			msg_privwlonkick = "msg.whitelist.onkick",
			msg_privwloff = "msg.whitelist.disable",					
			msg_privwlempty = "msg.whitelist.empty",
			msg_privwlplayerlist = "msg.whitelist.playerlist",
			msg_privwlinfos = "msg.whitelist.infos",
			msg_privacctrue = "msg.whitelist.access";	
	/**
	 * wl* , wl for White List path in yml files
	 */
	public static final String wl = "WhiteList.<world>",
			wlenable = "WhiteList.<world>.enable",	
			wlplayers = "WhiteList.<world>.AllowedPlayers",
			msg_wlstate = "msg.whitelist.worldlist";
	/**
	 * privwlonkickcmd , config path to cmd who is executed to kick player not accessed in whitelist world
	 */
	public static final String privwlonkickcmd = "wl&ban.kickfromworldcmd";	
	/**
	 * wban* , wban for World Bans Player path in yml file
	 */
	public static final String wban0 = "WorldBans",
			wban = "WorldBans.<world>",			
			wbant0 = "WorldBansTimed",
			wbant = "WorldBansTimed.<world>",			
			wbantuid = "WorldBansTimed.<world>.<uuid>",
			wbanttime = "WorldBansTimed.<world>.<uuid>.longtime",
			wbanttimemin = "WorldBansTimed.<world>.<uuid>.mintime",
			wbantnm = "WorldBansTimed.<world>.<uuid>.name",		
			confvers = "version";
	/**
	 * Wl sign path
	 */	
	public static final String signworld = "WhiteList_sign.use_in_this_world",
			signuse = "WhiteList_sign.enable",
			signl2txt = "WhiteList_sign.Line2Text",
			signl3txt = "WhiteList_sign.Line3Text",
			signl4txt = "WhiteList_sign.Line4Text";	
	private Mpban mc;
	public FileConfiguration fc;
	private File configf;
	private FileConfiguration configmsg;
	private File configmsgf;	
	
	/**
	 * Config(mc) constructor , mc for MPban class instance<br><br>
 	 * @param C > Mpban instance
	 */	
	public Config(Mpban C){
		mc = C;
	}
    
    /**
     * Reads both files, adds any missing config.yml defaults, writes both files back, then
     * upgrades old layouts. The upgrade runs last so it sees the defaults, including the version
     * key.
     */
    public void load() {  
       	configf = new File(mc.getDataFolder(), "config.yml");
       	configmsgf = new File(mc.getDataFolder(), "messages.yml");		
		try {
			fc = getyml(mc.getDataFolder(), configf, "config.yml");
		} catch (InvalidConfigurationException e1) {
			mc.logw("Problem with a invalid config in config.yml");
			e1.printStackTrace();
		}
		try {
			configmsg = getyml(mc.getDataFolder(), configmsgf, "messages.yml");
		} catch (InvalidConfigurationException e1) {
			mc.logw("Problem with a invalid config in messages.yml");
			e1.printStackTrace();
		}	
 		fc.addDefault(cantbanself, true);		
 		
        List<String> listOfStrings= Arrays.asList("world2","world3");
        List<String> listOfStrings2 = Arrays.asList("world");       
 		fc.addDefault("WorldBlacklist",listOfStrings);
 		
		fc.addDefault(privwlonkickcmd , "spawn <name>");
        fc.addDefault(signuse, true);
 		fc.addDefault(confvers,version);   
        fc.addDefault(signworld, listOfStrings2);  
        fc.addDefault(signl2txt, "&3<destination>");
        fc.addDefault(signl3txt, "&4WhiteList On");
        fc.addDefault(signl4txt, "");
        
 		// Defaults are added only for paths missing from the file, and copyDefaults makes them
 		// part of what gets written, so a fresh file gets every key.
 		fc.options().copyDefaults(true); 
 		// config.yml goes through the delayed save while messages.yml is written right away, so a
 		// freshly loaded messages file is on disk at once.
 		save();
 		saveConfiguration(configmsgf, configmsg);      
 		// Because "version" has a default, a file without that key reads as the current version,
 		// so only a file that actually stores 1 gets its layout converted.
 		convertnewsetting();
    }  
    
    /**
     * reload() , when cmd is executed , reload the config
     */
    public void reload(){
    	mc.sign.Init(true);
    	this.load();
    }
    /**
     * String getmsg(String) > return string of a msg path in messages.yml
     * @param c
     * @return String
     */
    public String getmsg(String c){    		
    	try{
    	// Gives null for a path missing from messages.yml. The catch only turns an exception into
    	// the error text.
    	return configmsg.getString(c);
    	}catch (Exception e) {
			return "Erreur getmsg(conf) with "+c;
		}    	
    }   
	/**
	 * getcmd(String) > returns a value of config.yml
	 * @param c > config path
	 * @return String (configured value or error msg with c if anything is wrong)
	 */
	public String getcmd(String c){    		
		try{
		    return fc.getString(c);
		}catch (Exception e) {
			return "Erreur getcmd(conf) with "+c;
		}    	
	}
	/**
	 * add > for add a new player who is not bann
	 * @param pl
	 * @param suuid
	 * @param world
	 * @param time
	 */
	public void add(String pl,String suuid,String world,int time){
		try {
			String cfg = cw(wban, world);			
			List<String> wb = fc.getStringList(cfg);
			if (suuid.equals("")){
				suuid = mc.bancmd.FindPlayerToUuid(pl);
			}
			if (!suuid.equals("")){
				boolean alreadysend = false;
				if (time > 0 ){
					String cfg2 = cw(wbantuid, world ,suuid);		
					if (fc.contains(cfg2)){
						mc.logi("Player "+pl+" already added, updating time to " + time + ".");
						alreadysend = true;
					}
					
					long lot = System.currentTimeMillis();
					// Expiry is stored as absolute epoch millis, for example time 30 adds 30 *
					// 60000 = 1800000 ms to now.
					fc.set(cw(wbanttime, world, suuid), lot+TimeUnit.MINUTES.toMillis(time));
					fc.set(cw(wbanttimemin, world, suuid), time);
					fc.set(cw(wbantnm, world, suuid), mc.bancmd.GetPlayerNameFromUuid(suuid));
					save();
				}
				// Timed bans also go into the permanent list, which is what blocks the player. An
				// older entry stored by name is swapped for the uuid so it is not counted twice.
				if (!wb.contains(suuid)){
						if (wb.contains(pl)){
							wb.remove(pl);
						}											
					    wb.add(suuid);
						fc.set(cfg, wb);
						save();
				}else { 
					if (!alreadysend){
						mc.logw("Player already added!! "+pl);
					}	
				}												
			} else { 
				mc.logw("Player uuid not find!! "+pl);
			}					
		} catch (Exception e) {	
			mc.logw("Erreur add(player,world,time) ");
			e.printStackTrace();
		}
	}	
	/**
	 * Fills path templates, for example cw(wbanttime, "world", "abc") gives
	 * "WorldBansTimed.world.abc.longtime".
	 */
	public String cw(String t,String w){
		return t.replace("<world>", w);
	}
	public String cw(String t,String w,String u){
		return t.replace("<world>", w).replace("<uuid>", u);
	}
	/**
	 * del > for unbann a player of a world , player can also be unban by command
	 * @param suuid
	 * @param pl
	 * @param world
	 */
	public void del(String suuid,String pl,String world){
		try{
			String cfg = cw(wban, world);
			if (!suuid.equals("")&&fc.contains(cfg)){
				List<String> wb = fc.getStringList(cfg);	
				wb.remove(suuid);
				wb.remove(pl);
				fc.set(cfg, wb);
				String cfg2 = cw(wbantuid, world ,suuid);
				if (fc.contains(cfg2)) {
					// Setting a path to null removes the section, so the expiry, minutes and name
					// all go together.
					fc.set(cfg2, null);
				}
				save();	
			} else {
				mc.logw("Can find the uuid of the player "+pl);
			}							
		} catch (Exception e) {
			mc.logw("Erreur del(player,world) ");
			e.printStackTrace();
		}	
	}
	public boolean getprivateworld(String World){
		if (World!=null){
			String cfg = cw(wlenable, World);
			return fc.getBoolean(cfg);
		}
		mc.logw("Var World == null!");
		return false;
	}
	/**
	 * getplayerwl() > return a string with player in wl of one world, if player name are not yet uuid convert it to uuid
	 * @param World > string of a world
	 * @return Li > string return of player in white list
	 */
	public String getplayerwl(String World) {
		String cfg = cw(wlplayers, World);
		List<String> wb = fc.getStringList(cfg);
		List<String> wb2 = fc.getStringList(cfg);
		String ll;
		String Li = new String();
		boolean Anychange = false;
		for (String i : wb) {
			if (i.length()<36) {
				String suuid = mc.bancmd.FindPlayerToUuid(i);
				if (suuid.equals("")) {
					mc.logi("We not find any uuid for the player "+i);
					wb2.remove(i);	
					Anychange = true;
				} else {
					mc.logi("Converted player name to uuid ("+i+" -> "+suuid +") in wl for "+ World);
					if (!wb2.contains(suuid)) {
						wb2.add(suuid);
					}					
					wb2.remove(i);	
					// A name with no uuid is removed from storage but still appears in this
					// returned text as the plain name.
					i = suuid;
					Anychange = true;
				}	
			}
			// A 36-character entry is shown as name, "*~", then the uuid. Anything else is shown
			// as it is.
			ll = Getusernamefromuuidcache(i);							
			if (Li.isEmpty()){
				Li = ll;
			}else {
				Li +=", "+ ll;
			}	
		}
		if (Anychange){
			fc.set(cfg, wb2);
			save();								
		}
		return Li;
	}	

	/**
	 * privateworld() > switch true/false , update state yml, update WlSign
	 * @param World > string of a world, check it for null var
	 * @return > return state of the world private mode on/off
	 */
	public boolean privateworld(String World){
		if (World!=null){
			String cfg = cw(wlenable, World);		
			if (!getprivateworld(World)) {
				fc.set(cfg, true);
				save();
				mc.sign.Add(World,false);
				return true;
			}else {
				mc.sign.Del(World);
				fc.set(cfg, false);
				save();
				return false;
			}
		}
		mc.logw("Var World == null!");
		return false;
	}
	/**
	 * privateworldadd() add player to the white list of a private world
	 * @param player
	 * @param World
	 */
	public void privateworldadd(String player,String World){
		String cfg = cw(wlplayers, World);		
		List<String> wb = fc.getStringList(cfg);
		String uuid = mc.bancmd.FindPlayerToUuid(player);
		if (!wb.contains(uuid)) {
			if (wb.contains(player)) {
				wb.remove(player);
			}
			wb.add(uuid);
			fc.set(cfg, wb);
			save();
		}
	}
	/**
	 * privateworldlist()
	 * @return Li > string of list of all worlds with indications of white list on/off
	 */
	public String privateworldlist(){
		String cfg = "WhiteList";
		// Keys containing "AllowedPlayersfor" are old version 1 list entries and are skipped. Only
		// worlds the server has loaded are listed, matched by lowercase name.
		Set<String> li = fc.getConfigurationSection(cfg).getKeys(false);
		String Li = new String();
		List<String> Wl = WorldList();
		String mm;				
		for (String u : li) {
			if (!u.contains("AllowedPlayersfor")){
				if (Wl.contains(u)) {
					boolean ft = getprivateworld(u);
					mm = u+": "+mc.config.getmsg(ft? msg_privwlon: msg_privwloff)+"&f";
					if (Li.isEmpty()){
						Li = " -> "+mm;
					}else {
						Li +=", "+ mm;
					}
				}
			}				
		}
		return Li;
	}		

	/**
	 * "ALL" (exact case) empties the list. Otherwise a stored name entry is removed in preference
	 * to the uuid, one entry per call.
	 */
	public void privateworlddel(String player,String World){
		String cfg = cw(wlplayers, World);
		String Pl = player.toLowerCase();
		List<String> wb = fc.getStringList(cfg);
		String uuid = mc.bancmd.FindPlayerToUuid(Pl);
		if (wb.contains(uuid)||wb.contains(player)||player.equals("ALL")){
			if (player.equals("ALL")) {
				wb.clear();
			}else{
				if (wb.contains(player)) {
					wb.remove(player);
				}else {
					if (wb.contains(uuid)) {	
						wb.remove(uuid);
					}
				}
			}
			fc.set(cfg, wb);
			save();
		}
	}
	public List<String> WorldList(){	
		List<World> Wl = mc.getServer().getWorlds();
		ArrayList<String> Li = new ArrayList<String>();			
		for (World ws : Wl) {
			// Names are lowercased, so callers must compare against lowercase world keys.
			String ww = ws.getName().toLowerCase();
			Li.add(ww);		
		}
		return Li;
	}
	/**
	 * isinprivateworld(String,String)
	 * @param player
	 * @param World
	 * @return boolean if player is in Whitelist of a world
	 */
	public boolean isinprivateworld(String player,String World){
		String cfg = cw(wlplayers, World);		
		List<String> wb = fc.getStringList(cfg);
		String uuid = mc.bancmd.FindPlayerToUuid(player);
		return wb.contains(uuid)||wb.contains(player) ? true : false;
	}
	/**
	 * isinprivateworld(Player,String) same as isinprivateworld(String,String) but for player class
	 * @param pl
	 * @param World
	 * @return boolean if player is in Whitelist of a world
	 */
	public boolean isinprivateworld(Player pl,String World){
		String cfg = cw(wlplayers, World);		
		List<String> wb = fc.getStringList(cfg);
		String uuid = pl.getUniqueId().toString();
		// Also matches an old entry stored as the lowercased player name.
		return wb.contains(uuid)||wb.contains(pl.getName().toLowerCase()) ? true : false;
	}
	/**
	 * convertnewsetting() for convert old config settings to the current version
	 */
	public void convertnewsetting(){
		// Version 1 kept whitelists as "WhiteList.AllowedPlayersfor<world>". For example,
		// "AllowedPlayersforworld2" moves to "WhiteList.world2.AllowedPlayers". Empty old lists
		// are left where they are.
		int vers = fc.getInt(confvers);
		if (vers == 1 ){
			String cfg = "WhiteList";
			Set<String> li = fc.getConfigurationSection(cfg).getKeys(false);
			mc.logi("Converting to new config... ");
			for (String u : li) {
				if (u.contains("AllowedPlayersfor")){
					String oldcfg1 = "WhiteList.AllowedPlayersfor<world>";
					String w = u.replace("AllowedPlayersfor", "");
					String ocfg1 = oldcfg1.replace("<world>", w);
					
					List<String> li2 = fc.getStringList(ocfg1);
					if (li2.size()>0){
						String oldcfg2 = cw(wl, w);
						String newcfg = cw(wlplayers, w);
						String newcfg2 = cw(wlenable, w);
						boolean ft = fc.getBoolean(oldcfg2);
						fc.set(newcfg, li2);
						fc.set(newcfg2, ft);
						fc.set(ocfg1, null);
					}						
				}					
			}
			fc.set(confvers, version);
			save();
		}
		// Any file with a lower version just has its version stamped, with no data moved.
		if (version > vers){
			mc.logi("News setting added check your config.yml ;)");
			fc.set(confvers, version);
			save();
		}
	}
	public String Getusernamefromuuidcache(String suuid){
		if (suuid.length()==36) {
			String nam = mc.bancmd.GetPlayerNameFromUuid(suuid);
			return nam+ChatColor.AQUA +"*"+ChatColor.RESET+"~"+suuid;
		}else{
			return suuid;
		}
	}	
	public void save(){
		save(false);
	}
	/**
	 * Debounced write: each call cancels the pending write and schedules one 100 ticks later,
	 * about 5 s at 20 ticks per second, so a burst of edits gives one write. force writes now. A
	 * SchedulerSave of 0 means nothing is pending.
	 */
	public void save(boolean force){
		if (SchedulerSave != 0)	mc.getServer().getScheduler().cancelTask(SchedulerSave);				
		if (force) {
			SchedulerSave = 0;
			saveConfiguration(configf,fc);
		} else {
			SchedulerSave = mc.getServer().getScheduler().scheduleSyncDelayedTask(mc , new Runnable(){
				@Override
				public void run() {
					// Cleared before writing so a later save() does not cancel a task that has
					// already run.
					SchedulerSave = 0;
					saveConfiguration(configf,fc);
				}
			} , 100L);
		}
	}

    public void saveConfiguration(File file,FileConfiguration config2) {
    	try {
	    	// Writes the whole YAML text as UTF-8, replacing the file.
	    	Writer fileWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF8"));
	    	fileWriter.write(config2.saveToString());
	    	fileWriter.close();
    	} catch (IOException e) {
			e.printStackTrace();
		}
    }

    /**
     * A missing file is loaded from the bundled resource of the same name, and is only written to
     * disk by load(). Other read errors return null.
     */
    public FileConfiguration getyml(File dir,File file,String fname) throws InvalidConfigurationException {
    	FileInputStream fileinputstream = null;
    	YamlConfiguration configuration = null;
    	Reader cfg=null, def=null;
    	try {
    		dir.mkdir();
      		fileinputstream = new FileInputStream(file);
    		cfg = new InputStreamReader(fileinputstream,"UTF8");
    		configuration = YamlConfiguration.loadConfiguration(cfg);
		} catch (FileNotFoundException e) {
			System.out.print("File not found! Reload him from resources! "+fname);
			try {
				def = new InputStreamReader(mc.getResource(fname),"UTF8");
				configuration = YamlConfiguration.loadConfiguration(def);
			} catch (IOException e1) {				
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return configuration;
    }
    
    
	/**
	 * A ban ends once its stored expiry is at or before now. Entries whose longtime is 0 or
	 * missing are skipped.
	 */
	public void checkTimed(){
		long lot = System.currentTimeMillis();
		if (fc.contains(wbant0)){
			Set<String> li = fc.getConfigurationSection(wbant0).getKeys(false);
			String pl;			
			boolean change = false;
			for (String world : li) {
				String ccf = cw(wbant, world);
				// A missing world section stops the scan for all remaining worlds.
				if (!fc.contains(ccf)) return;
				Set<String> li2 = fc.getConfigurationSection(ccf).getKeys(false);
				for (String uuid : li2) {
					long lg= fc.getLong(cw(wbanttime, world, uuid));					
					if (lg>0){							
						if ((lg-lot)<=0){
							pl = mc.bancmd.GetPlayerNameFromUuid(uuid);
							mc.logi("Auto Unban "+pl+" ("+uuid+") from world "+ world+".");
							// del() already schedules a save, so the later save() only restarts
							// the delay.
							del(uuid,pl,world);
							change = true;
						}
					}
				}
			}
			if (change){
				save();
			}
		}
	}			
}
