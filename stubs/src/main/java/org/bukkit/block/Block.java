// Stand-in for the Minecraft server's Block: one place in a world; every change is printed.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return world.blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
	}

	public void setType(Material type) {
		world.blocks.put(x + "," + y + "," + z, type);
		// Bukkit changes blocks silently; this stub also prints each change to the server output.
		Bukkit.getServer().print("[" + this + "] " + type);
	}

	public Block getRelative(int dx, int dy, int dz) {
		return new Block(world, x + dx, y + dy, z + dz);
	}

	public BlockState getState() {
		return getType() == Material.SIGN_POST ? new Sign(this) : new BlockState(this);
	}

	@Override
	public String toString() {
		return world.getName() + " " + x + "," + y + "," + z;
	}
}
