package org.norvetra.mpban;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiversePortals.MultiversePortals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each test runs the plug-in on the stand-in server as an admin and players would. */
public class MpbanTest {
	/**
	 * A fresh folder per test keeps players.txt and plugins/Mpban from leaking between tests; the
	 * Server constructor reads players.txt back, so a name that joined counts as known only within
	 * this test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * One buffer serves the whole test; helpers note its size before acting and return only what
	 * was printed after, so earlier lines never satisfy a later assertion.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void server() throws IOException {
		server = new Server(folder.getRoot(), new PrintStream(output, true, "UTF-8"));
		server.getWorlds().add(new World("pvp"));
	}

	/** Loads the plug-ins in this order, null standing for Mpban from its plugin.yml, and enables them. */
	private String start(JavaPlugin... plugins) throws Exception {
		int from = output.size();
		for (JavaPlugin plugin : plugins) {
			if (plugin == null) server.load(getClass().getClassLoader()); else server.load(plugin);
		}
		// Enabling starts only after all loads and follows the argument order, so start(core,
		// null, portals) enables Mpban before Multiverse-Portals.
		server.enableAll();
		return output.toString(UTF_8).substring(from);
	}

	private String start() throws Exception {
		return start(new MultiverseCore(), new MultiversePortals(), null);
	}

	private String run(String... lines) {
		int from = output.size();
		// Each line runs as one console line, so "as <player> ..." runs it as that online player.
		for (String line : lines) server.run(line);
		return output.toString(UTF_8).substring(from);
	}

	private String tick(int ticks) {
		int from = output.size();
		// Ticks are counted exactly, so tick(199) followed by tick(1) pins a scheduled task to its
		// 200th tick.
		server.tick(ticks);
		return output.toString(UTF_8).substring(from);
	}

	private File data(String name) {
		return new File(folder.getRoot(), "plugins/Mpban/" + name);
	}

	private void write(String name, String text) throws IOException {
		data(name).getParentFile().mkdirs();
		Files.writeString(data(name).toPath(), text);
	}

	private FileConfiguration saved() throws IOException {
		// Reads the file anew on every call, so it shows only what Mpban has written to disk, not
		// what it holds in memory.
		try (FileReader reader = new FileReader(data("config.yml"), UTF_8)) {
			return YamlConfiguration.loadConfiguration(reader);
		}
	}

	private static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
	}

	private static void assertHas(String text, String part) {
		assertTrue("expected \"" + part + "\" in:\n" + text, text.contains(part));
	}

	@Test
	public void startWritesBothFilesWithDefaultsAndActivates() throws Exception {
		write("config.yml", "WorldBans: {}\nWhiteList: {}\n");
		assertHas(start(), "[Mpban] Activated");
		assertTrue(data("messages.yml").exists());
		tick(100);
		assertTrue(saved().getBoolean("playercantbanself"));
		assertEquals("spawn <name>", saved().getString("wl&ban.kickfromworldcmd"));
	}

	@Test
	public void startWithoutPortalsDisablesThePluginAndItsTimer() throws Exception {
		run("join alex");
		// The ban is due to end 1.5 seconds from now; alex joined first so his uuid resolves.
		write("config.yml", "WorldBans:\n  pvp: [" + uuid("alex") + "]\nWorldBansTimed:\n  pvp:\n    " + uuid("alex")
				+ ": {longtime: " + (System.currentTimeMillis() + 1500) + ", mintime: 5}\nWhiteList: {}\n");
		String log = start(new MultiverseCore(), null);
		assertHas(log, "Multiverse-Core/Multiverse-Portals not found!");
		assertHas(log, "[Mpban] Deactivated");
		assertHas(run("mpb list"), "Unknown command");
		Thread.sleep(1600);
		// The end time has passed by now, and 3000 ticks cover one run of the expiry timer (see
		// timedBansExpireAtStartAndOnTheTimer), so no Auto Unban line shows the timer was
		// cancelled.
		assertFalse(tick(3000).contains("Auto Unban"));
	}

	@Test
	public void stopWritesThePendingSaveAndCancelsTasks() throws Exception {
		start();
		// mv create arena schedules a portal refresh 200 ticks later, and the ban's save is still
		// pending when stop is called.
		run("join alex", "mpb ban pvp alex", "mv create arena");
		server.stop();
		assertEquals(List.of(uuid("alex")), saved().getStringList("WorldBans.pvp"));
		assertHas(output.toString(UTF_8), "[Mpban] Deactivated");
		// The refresh scheduled by mv create would print within these 200 ticks had stop not
		// cancelled it.
		assertFalse(tick(200).contains("Refresh portals database"));
	}

	@Test
	public void helpShowsWhatTheSenderMayUseThenTheUsage() throws Exception {
		start();
		run("join alex", "perm alex mpb.wl.list");
		String help = run("as alex mpb");
		assertHas(help, "[to alex] [MPB] Mpban 1.0 commands:");
		assertHas(help, "/mpb wl <World> list");
		assertFalse(help.contains("/mpb wl <World> add"));
		assertTrue(help.endsWith("[to alex] /mpb ban|unban|list|reload|wl\n"));
		run("join bob");
		assertHas(run("as bob mpb"), "[to bob] [MPB] Bad syntax!");
	}

	@Test
	public void banStoresTheUuidAndTimeAndSendsPlayersAway() throws Exception {
		start();
		run("join alex pvp");
		String log = run("mpb ban pvp alex 10");
		assertHas(log, "alex is now banned from pvp for 10 minutes.");
		assertHas(log, "alex is now in world");
		tick(100);
		FileConfiguration config = saved();
		String timed = "WorldBansTimed.pvp." + uuid("alex");
		assertEquals(List.of(uuid("alex")), config.getStringList("WorldBans.pvp"));
		assertEquals(10, config.getInt(timed + ".mintime"));
		assertEquals("alex", config.getString(timed + ".name"));
		assertTrue(config.getLong(timed + ".longtime") > System.currentTimeMillis() + 9 * 60000);
	}

	@Test
	public void banRules() throws Exception {
		start();
		run("join alex", "op alex", "join bob", "mv create world2");
		// Two minutes is raised to the five-minute minimum, which the saved mintime of 5 confirms.
		assertHas(run("mpb ban pvp bob 2"), "A timed ban lasts at least 5 minutes");
		tick(100);
		assertEquals(5, saved().getInt("WorldBansTimed.pvp." + uuid("bob") + ".mintime"));
		assertHas(run("mpb ban pvp bob ten"), "ten is not a number of minutes");
		assertHas(run("mpb ban moon bob"), "The world moon does not exist.");
		assertHas(run("mpb ban world2 bob"), "The world world2 is blacklisted.");
		// Alex differs from the sender's name only by case, and the self-ban check still catches
		// it.
		String self = run("as alex mpb ban pvp Alex");
		assertHas(self, "You cannot ban yourself.");
		assertFalse(self.contains("now banned"));
		assertHas(run("mpb ban pvp bob"), "bob is already banned from pvp.");
		// nobody never joined, so no uuid exists for that name.
		assertHas(run("mpb ban pvp nobody"), "Player uuid not found!");
	}

	@Test
	public void unbanRemovesTheBanAndItsTime() throws Exception {
		start();
		run("join alex", "mpb ban pvp alex 10");
		assertHas(run("mpb unban pvp alex"), "alex is no longer banned from pvp.");
		tick(100);
		assertEquals(List.of(), saved().getStringList("WorldBans.pvp"));
		assertFalse(saved().contains("WorldBansTimed.pvp." + uuid("alex")));
		assertHas(run("mpb unban pvp nobody"), "Player uuid not found!");
		assertHas(run("mpb unban moon alex"), "The world moon does not exist.");
		assertHas(run("mpb unban pvp alex"), "alex is not banned from pvp.");
	}

	@Test
	public void listShowsEveryBanToConsoleAndPlayer() throws Exception {
		start();
		run("join alex", "join bob", "op bob", "mv create Arena");
		assertHas(run("mpb list"), "Nobody is banned.");
		run("mpb ban pvp alex 10", "mpb ban arena bob");
		// The world was made as Arena but the line shows arena; the console line for a timed ban
		// ends in Temps:10m while the player's JSON uses Time:10m.
		assertHas(run("mpb list"), "arena ->  bob* UUID: " + uuid("bob"));
		assertHas(run("mpb list"), "pvp ->  alex* UUID: " + uuid("alex") + " Temps:10m");
		String shown = run("as bob mpb list");
		assertHas(shown, "[to bob] {\"text\":\"pvp -> \",\"color\":\"gold\",\"extra\":[{\"text\":\"alex*\"");
		assertHas(shown, "\"UUID: " + uuid("alex") + " Time:10m\"");
	}

	@Test
	public void listTurnsOldNamesIntoUuidsAndDropsUnknownOnes() throws Exception {
		run("join alex");
		write("config.yml", "WorldBans:\n  pvp: [alex, ghost]\nWhiteList: {}\n");
		start();
		assertHas(run("mpb list"), "Converted player name to uuid (alex -> " + uuid("alex") + ") in ban for pvp");
		tick(100);
		assertEquals(List.of(uuid("alex")), saved().getStringList("WorldBans.pvp"));
	}

	@Test
	public void reloadReadsTheConfigFromDiskAgain() throws Exception {
		start();
		run("join alex");
		// Written after start, so only the reload can bring this ban into effect.
		write("config.yml", "WorldBans:\n  pvp: [" + uuid("alex") + "]\nWhiteList: {}\n");
		assertHas(run("mpb reload"), "Refresh portals database...");
		assertHas(run("tp alex pvp"), "You are banned from the world pvp!");
	}

	@Test
	public void whitelistStatesListEachWorld() throws Exception {
		start();
		run("mpb wl pvp");
		assertHas(run("mpb wl"), " -> pvp: on");
		run("mpb wl pvp");
		assertHas(run("mpb wl"), " -> pvp: off");
	}

	@Test
	public void whitelistSwitchKicksOthersKeepsTheSenderAndMarksPortals() throws Exception {
		start();
		// The gate's minimum corner at 10,64,10 holds a portal block, so the portal counts as
		// filled.
		run("join alex", "op alex", "join bob pvp", "mvp create gate world 10 64 10 pvp", "setblock world 10 64 10 portal");
		String on = run("as alex mpb wl pvp");
		assertHas(on, "[to bob] [MPB] The world pvp is now private; you were sent away.");
		assertHas(on, "bob is now in world");
		// The sign lands one block south of the portal corner, at z 11.
		assertHas(on, "[world 10,64,11] sign facing SOUTH: [MPB] | pvp | WhiteList On | ");
		// alex switched the whitelist on and was never added, yet may enter.
		assertHas(run("tp alex pvp"), "alex is now in pvp");
		assertHas(run("as alex mpb wl pvp"), "[world 10,64,11] AIR");
		run("mv create Arena", "mvp create arena world 20 64 20 Arena", "setblock world 20 64 20 portal", "mpb wl arena");
		// The console switched arena on just before; this second switch turns it off and removes
		// its sign at 20,64,21, and world names match without regard to case.
		assertHas(run("mpb wl arena"), "[world 20,64,21] AIR");
		tick(100);
		assertFalse(saved().getBoolean("WhiteList.pvp.enable"));
	}

	@Test
	public void whitelistListShowsItsPlayers() throws Exception {
		start();
		run("join alex");
		assertHas(run("mpb wl pvp list"), "The whitelist of pvp is empty.");
		run("mpb wl pvp add alex");
		assertHas(run("mpb wl pvp list"), " ->  alex* UUID: " + uuid("alex"));
	}

	@Test
	public void whitelistAddAndDelFromTheConsole() throws Exception {
		start();
		run("join alex");
		assertHas(run("mpb wl pvp add Alex"), "alex was added to the whitelist of pvp.");
		tick(100);
		assertEquals(List.of(uuid("alex")), saved().getStringList("WhiteList.pvp.AllowedPlayers"));
		assertHas(run("mpb wl pvp del alex"), "alex was removed from the whitelist of pvp.");
		tick(100);
		assertEquals(List.of(), saved().getStringList("WhiteList.pvp.AllowedPlayers"));
	}

	@Test
	public void whitelistRules() throws Exception {
		start();
		run("join alex", "op alex", "join bob", "mv create world2", "mpb wl pvp add bob");
		assertHas(run("mpb wl pvp add bob"), "bob is already on the whitelist of pvp.");
		assertHas(run("mpb wl pvp add nobody"), "Player uuid not found!");
		assertHas(run("mpb wl pvp del alex"), "alex is not on the whitelist of pvp.");
		assertHas(run("mpb wl moon add bob"), "The world moon does not exist.");
		assertHas(run("mpb wl moon"), "The world moon does not exist.");
		assertHas(run("mpb wl world2"), "The world world2 is blacklisted.");
		assertHas(run("as alex mpb wl pvp del ALL"), "The whitelist of pvp was emptied.");
		tick(100);
		// Emptying by alex still leaves alex on the list.
		assertEquals(List.of(uuid("alex")), saved().getStringList("WhiteList.pvp.AllowedPlayers"));
	}

	@Test
	public void tabCompletesSubcommandsThenWorlds() throws Exception {
		start();
		run("mv create world2");
		// The trailing space gives an empty last word, so the completer is asked for the first
		// argument.
		assertHas(run("tab mpb "), "[wl, ban, unban]");
		// world2 is left out as blacklisted; the newline pins the end of the list.
		assertHas(run("tab mpb ban "), "[world, world_nether, world_the_end, pvp]\n");
	}

	@Test
	public void travelToABannedWorldIsStoppedOnEveryPath() throws Exception {
		start();
		run("join alex", "mpb ban pvp alex", "mvp create gate world 10 64 10 pvp");
		assertHas(run("mvp enter alex gate"), "alex did not pass portal gate");
		assertHas(run("mv tp alex pvp"), "Teleport of alex to pvp cancelled");
		String log = run("tp alex pvp");
		assertHas(log, "[to alex] [MPB] You are banned from the world pvp!");
		assertHas(log, "alex stays in world");
	}

	@Test
	public void travelRules() throws Exception {
		start();
		// bob is both whitelisted and banned; carl is on neither list.
		run("join alex", "join bob", "join carl", "mpb wl pvp", "mpb wl pvp add alex", "mpb wl pvp add bob", "mpb ban pvp bob");
		String banned = run("tp bob pvp");
		assertHas(banned, "You are banned from the world pvp!");
		assertFalse(banned.contains("Welcome"));
		String portal = run("mvp create gate world 10 64 10 pvp", "mvp enter carl gate");
		assertHas(portal, "The world pvp is private and you are not on its whitelist.");
		assertHas(portal, "carl did not pass portal gate");
		assertHas(run("mv tp carl pvp"), "Teleport of carl to pvp cancelled");
		String allowed = run("tp alex pvp");
		assertHas(allowed, "[to alex] [MPB] Welcome to the private world pvp.");
		assertHas(allowed, "alex is now in pvp");
	}

	@Test
	public void timedBansExpireAtStartAndOnTheTimer() throws Exception {
		long now = System.currentTimeMillis();
		StringBuilder config = new StringBuilder("WhiteList: {}\nWorldBans:\n  pvp: [");
		config.append(uuid("alex")).append(", ").append(uuid("bob")).append(", ").append(uuid("carl")).append("]\nWorldBansTimed:\n  pvp:\n");
		// alex's ban ended a second ago, bob's ends in 1.5 seconds and carl's in an hour.
		long[] ends = {now - 1000, now + 1500, now + 3600000};
		String[] names = {"alex", "bob", "carl"};
		for (int i = 0; i < 3; i++) config.append("    ").append(uuid(names[i])).append(": {longtime: ").append(ends[i]).append(", mintime: 5}\n");
		write("config.yml", config.toString());
		String log = start();
		assertHas(log, "Auto Unban");
		assertHas(log, uuid("alex"));
		assertFalse(log.contains(uuid("bob")));
		Thread.sleep(1600);
		assertFalse(tick(2999).contains("Auto Unban"));
		// bob's end has passed since the sleep, but his unban waits for the timer's run at tick
		// 3000; the config has no names, hence the blank before the uuid.
		assertHas(tick(1), "Auto Unban  (" + uuid("bob") + ") from world pvp.");
		tick(100);
		assertEquals(List.of(uuid("carl")), saved().getStringList("WorldBans.pvp"));
		assertTrue(saved().contains("WorldBansTimed.pvp." + uuid("carl")));
	}

	@Test
	public void worldChangesGiveOneReload200TicksAfterTheLast() throws Exception {
		start();
		for (String change : Arrays.asList("mv create arena", "mv reload", "mv delete arena")) {
			run(change);
			assertFalse(tick(199).contains("Refresh portals database"));
			assertHas(tick(1), "Refresh portals database");
		}
		// A second change 100 ticks into the wait restarts it, giving one refresh at tick 300, not
		// two.
		run("mv create a");
		tick(100);
		run("mv create b");
		assertFalse(tick(199).contains("Refresh portals database"));
		assertHas(tick(1), "Refresh portals database");
	}

	@Test
	public void signsMarkFilledPortalsOnceMultiversePortalsIsEnabledLater() throws Exception {
		assertHas(start(new MultiverseCore(), null, new MultiversePortals()), "Collect of portals...");
		run("mvp create gate world 10 64 10 pvp", "setblock world 10 64 10 portal", "mvp create hole world 20 64 20 pvp",
				"mvp create lost world 30 64 30 moon");
		String log = run("mpb wl pvp");
		assertHas(log, "Refresh portals database...");
		assertHas(log, "[world 10,64,11] sign facing SOUTH: [MPB] | pvp | WhiteList On | ");
		assertHas(log, "These portal(s) is not filled! [hole]");
		assertHas(log, "Error with some portal: [lost]");
	}

	@Test
	public void oldBannedFileAndVersionOneConfigAreConverted() throws Exception {
		run("join alex");
		write("banned.txt", "# old bans\nalex;pvp\n");
		write("config.yml", "version: 1\nWorldBans: {}\nWhiteList:\n  pvp: true\n  AllowedPlayersforpvp: [alex]\n");
		start();
		assertFalse(data("banned.txt").exists());
		tick(100);
		FileConfiguration config = saved();
		assertEquals(List.of(uuid("alex")), config.getStringList("WorldBans.pvp"));
		// Whitelist names are moved as names, unlike bans, which become uuids.
		assertEquals(List.of("alex"), config.getStringList("WhiteList.pvp.AllowedPlayers"));
		assertTrue(config.getBoolean("WhiteList.pvp.enable"));
		assertFalse(config.contains("WhiteList.AllowedPlayersforpvp"));
	}

	@Test
	public void aBurstOfChangesIsSavedOnce100TicksAfterTheLast() throws Exception {
		start();
		run("join alex", "join bob");
		// Lets any save started before the bans land first.
		tick(100);
		run("mpb ban pvp alex");
		tick(50);
		run("mpb ban pvp bob");
		// 99 ticks after the second ban and 149 after the first, nothing is saved yet, since each
		// change restarts the 100-tick wait.
		tick(99);
		assertEquals(List.of(), saved().getStringList("WorldBans.pvp"));
		tick(1);
		assertEquals(List.of(uuid("alex"), uuid("bob")), saved().getStringList("WorldBans.pvp"));
	}
}
