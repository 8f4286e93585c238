// Stand-in for the Minecraft server's sign block state: update(true) prints its facing and four lines.
package org.bukkit.block;

import org.bukkit.Bukkit;

public class Sign extends BlockState {
	private final String[] lines = {"", "", "", ""};
	private org.bukkit.material.Sign data;

	public Sign(Block block) {
		super(block);
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public void setData(org.bukkit.material.Sign data) {
		this.data = data;
	}

	public void update(boolean force) {
		Bukkit.getServer().print("[" + block + "] sign facing " + (data == null ? null : data.getFacing()) + ": " + String.join(" | ", lines));
	}
}
