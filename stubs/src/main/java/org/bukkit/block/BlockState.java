// Stand-in for the Minecraft server's BlockState: a block's state, written back by update().
package org.bukkit.block;

public class BlockState {
	protected final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public void update() {
	}
}
