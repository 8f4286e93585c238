// Stand-in for the Minecraft server's sign material data: the way a sign faces.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Sign {
	private BlockFace facing;

	public Sign(Material type) {
	}

	public void setFacingDirection(BlockFace facing) {
		this.facing = facing;
	}

	public BlockFace getFacing() {
		return facing;
	}
}
