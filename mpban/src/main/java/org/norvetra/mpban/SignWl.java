/*
 * Places and removes marker signs next to Multiverse-Portals portals whose destination world
 * passes the plugin's private-world check. Init finds the Multiverse-Portals plugin, caches its
 * portal list and the configured sign text, then calls Add for every portal. Add and Del filter
 * the cached portals by source world and destination, then write or clear a sign post on one of
 * the four horizontal neighbours of the portal's minimum corner. CheckUpdate re-runs Init when the
 * plugin reports more portals than are cached. Add, Del and CheckUpdate read portals and mvp, so
 * Init must first have run with signs enabled.
 */
package org.norvetra.mpban;

import com.onarandombox.MultiversePortals.MVPortal;
import com.onarandombox.MultiversePortals.MultiversePortals;
import com.onarandombox.MultiversePortals.utils.PortalManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class SignWl {

	/**
	 * Owning plugin; all settings and logging go through it.
	 */
	private Mpban mc;

	private String sign_l2 = "";
	private String sign_l3 = "";
	private String sign_l4 = "";

	public final Config config = new Config(this.mc);

	public SignWl(Mpban mc) {
		this.mc = mc;
	}
	
	public MultiversePortals mvp;
	/**
	 * Snapshot of the portal list taken by Init; CheckUpdate compares its size with the live
	 * count.
	 */
	public List<MVPortal> portals;
	/**
	 * Keeps Init to a single run unless it is called with force.
	 */
	public boolean Alreadyinit = false;
		
	/**
	 * Returns true only when a loaded plugin named "Multiverse-Portals" is a MultiversePortals
	 * instance, and stores that instance in mvp.
	 */
	public Boolean getMvp(){
		Plugin plugin = Bukkit.getPluginManager().getPlugin("Multiverse-Portals");
		if (plugin != null && ((plugin instanceof MultiversePortals))){
			mvp = (MultiversePortals) plugin;

			if (mvp != null){
				return(true);
	        }else{
	        	return(false);
	        }
		}
		return(false);
	}

	public void Init(boolean force) {
		
		if (!Alreadyinit || force){

			// The flag is set before the feature and plugin checks, so a failed first run is not
			// retried unless forced.
			Alreadyinit = true;

			if (mc.config.fc.getBoolean(Config.signuse)){

				if (getMvp()){
					PortalManager pm = mvp.getPortalManager();

					if (pm != null){
						String ph = "Collect of portals...";
						if (force){
							ph = "Refresh portals database...";
						}
						mc.logi(ph);
						portals = pm.getAllPortals();
						mc.logi(portals.size() + " portals loaded!!!");
					}

					sign_l2 = mc.Colors(mc.config.fc.getString(Config.signl2txt, "<destination>"));
					sign_l3 = mc.Colors(mc.config.fc.getString(Config.signl3txt, "Whitelist On"));
					sign_l4 = mc.Colors(mc.config.fc.getString(Config.signl4txt, ""));

					// An empty world name with onload true makes Add sign every qualifying portal,
					// whatever its destination.
					Add("", true);
				}else{
					mc.logi("Error with registration of mvp!");
				}
			}
		}
	}
	
	/**
	 * w is a lowercase destination world name; when onload is true it is ignored.
	 */
	public void Add(String w, Boolean onload) {
		
		if (mc.config.fc.getBoolean(Config.signuse)){

			// Refreshes the cache first, so portals created since the last load are included.
			CheckUpdate();
			
			List<String> ew = mc.config.fc.getStringList(Config.signworld);
			List<String> npl = new ArrayList<String>();

			if (ew.size() > 0 && portals.size() > 0) {
				
				// Direction[i] goes with neighbour b[i]: +z south, +x east, -x west, -z north.
				BlockFace[] Direction = new BlockFace[]{BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST, BlockFace.NORTH};
				List<String> perr = new ArrayList<String>();
					
				
				for (MVPortal p : portals) {

					if (p != null){

						try {
							World wo = p.getWorld();
							String wn = wo.getName().toLowerCase();
							// A destination whose world is unloaded or missing throws here; the
							// catch records the portal name in perr.
							String dest = p.getDestination().getLocation(null).getWorld().getName().toLowerCase();

							// The sign goes up only when the destination matches w (or on load),
							// the source world is in the signworld list and getprivateworld
							// returns true for the destination.
							if (((w.equals(dest)) || (onload)) && (wn != null && ew.contains(wn)) && mc.config.getprivateworld(dest)){
	
								Vector ve = p.getLocation().getMinimum();
								Location loc = new Location(wo, ve.getX(), ve.getY(), ve.getZ());
								Block pb = loc.getBlock();

								// An AIR corner block counts as an unfilled portal, so the portal
								// is reported in npl and no sign is placed.
								if (!pb.getType().equals(Material.AIR)){

									Block b[] = new Block[4];

									// Neighbours (x, z) of the portal block
									b[0] = loc.getBlock().getRelative(0, 0, 1); // 0 1
									b[1] = loc.getBlock().getRelative(1, 0, 0); // 1 0
									b[2] = loc.getBlock().getRelative(-1, 0, 0);// -1 0
									b[3] = loc.getBlock().getRelative(0, 0, -1);// 0 -1

									Sign sign = null;
									BlockFace Direct = null;
									org.bukkit.material.Sign matSign = new org.bukkit.material.Sign(Material.SIGN_POST);

									// Takes the first neighbour that is air or already a sign
									// post, so an existing sign is rewritten instead of a second
									// one being added; if no neighbour fits, no sign is placed.
									for (int i = 0; i < 4; i++) {
										if (b[i].getType().equals(Material.AIR) || b[i].getType().equals(Material.SIGN_POST)){
											// The block must become a sign post before getState,
											// or the cast to Sign fails.
											b[i].setType(Material.SIGN_POST);
											Direct = Direction[i];
											sign = (Sign) b[i].getState();
											break;
										}
									}
									
									if (sign != null) {

										sign.setLine(0, ChatColor.AQUA + "[MPB]");

										if (!sign_l2.equals("")){
											sign.setLine(1, sign_l2.replace("<destination>", dest));
										}else{
											sign.setLine(1, "");
										}

										if (!sign_l3.equals("")){
											sign.setLine(2, sign_l3);
										}else{
											sign.setLine(2, "");
										}

										if (!sign_l4.equals("")){
											sign.setLine(3, sign_l4);
										}else{
											sign.setLine(3, "");
										}

										// The facing comes from the neighbour used, e.g. b[1]
										// (east of the portal) makes the sign face EAST.
										matSign.setFacingDirection(Direct);
										sign.setData(matSign);

										// Forces the write even though the block type was just
										// changed.
										sign.update(true);
									}
								}else{
									npl.add(p.getName());
								}
							}
						}catch(Exception ex){
							perr.add(p.getName());
						}
					}
				}
				
				if (perr.size() > 0){
					mc.logw("Error with some portal: " + perr.toString() + " maybe destination world is unloaded or not exist!");
				}
			}
			
			if (npl.size() > 0){
				mc.logw ("These portal(s) is not filled! " + npl.toString() +" add water or portal block in ;) or maybe its a secret portal :P ssssssssssshhhh");
			}
		}
	}

	/**
	 * Clears signs for portals whose destination equals w; it removes any sign post on the four
	 * neighbours, not only ones written by Add.
	 */
	public void Del(String w){
		
		if (mc.config.fc.getBoolean(Config.signuse)){
			
			List<String> ew = mc.config.fc.getStringList(Config.signworld);
			
	        if (ew.size() > 0 && portals.size() > 0){

	        	for (MVPortal p : portals) {
	        		
	        		if (p != null) {
	        			
	        			try {
	        				
	        				World wo = p.getWorld();
	        				String wn = wo.getName().toLowerCase();
	        				// Both names are lowercased as in Add, so w and the world list must be
	        				// lowercase to match.
	        				String dest = p.getDestination().getLocation(null).getWorld().getName().toLowerCase();
	        				
	        				if ((wn != null) && (ew.contains(wn)) && mc.config.getprivateworld(dest) && (w.equals(dest))){
	        					
	        					Vector ve = p.getLocation().getMinimum();
	        					Location loc = new Location(wo, ve.getX(), ve.getY(), ve.getZ());
	        					
	        					Block b[] = new Block[4];
	        					
	        					// Neighbours (x, z) of the portal block
	        					b[0] = loc.getBlock().getRelative(0, 0, 1); // 0 1
								b[1] = loc.getBlock().getRelative(1, 0, 0); // 1 0
								b[2] = loc.getBlock().getRelative(-1, 0, 0);// -1 0
								b[3] = loc.getBlock().getRelative(0, 0, -1);// 0 -1

		        				for (int i = 0; i < 4; i++) {
		        					if (b[i].getType().equals(Material.SIGN_POST)) {
		        						b[i].setType(Material.AIR);
		        						b[i].getState().update();
		        					}
		        				}
		        			}
	        				
	        			}catch(Exception ex){
	        				// Unlike Add, each failing portal is logged separately.
	        				mc.logw("Error with the portal: " + p.getName() + " maybe destination world is unloaded or not exist!");
	        			}
	        		}
				}
	        }
		}
	}
	
	/**
	 * Refreshes only when the live count grows, e.g. 5 cached and 6 reported calls Init(true); an
	 * equal or lower count keeps the old list.
	 */
	public void CheckUpdate(){

		if (mc.config.fc.getBoolean(Config.signuse)){

			int np = mvp.getPortalManager().getAllPortals().size();

			if (np > portals.size()){
				Init(true);
			}
		}
	}
}
