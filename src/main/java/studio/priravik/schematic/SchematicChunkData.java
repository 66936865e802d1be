/*
 * Implements Bukkit's ChunkGenerator.ChunkData on a 16 by 256 by 16 Schematic with zero offset, so
 * chunk-local coordinates equal array indices. Every write ends as BlockData in that Schematic:
 * Material and MaterialData inputs are first turned into default BlockData, and region fills
 * repeat the single-block setter over half-open ranges. Reads turn empty cells into air, and the
 * MaterialData and byte getters always throw.
 */
package studio.priravik.schematic;

import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.material.MaterialData;

/**
 * The Demo ChunkGeneratroData for using Schematics.
 *
 */
public final class SchematicChunkData implements org.bukkit.generator.ChunkGenerator.ChunkData {
	
	/**
	 * Only this class writes here, and only BlockData, which the getters rely on when they cast.
	 */
	private Schematic container;
	
	public SchematicChunkData() {
		this.container = new Schematic("ChunkData_Schematic_container", 16, 256, 16, 0, 0, 0);
	}

	@Override
	public final int getMaxHeight() {
		// With zero offset this is the container's sizeY, 256.
		return container.getMaxY();
	}

	@Override
	public final void setBlock(int x, int y, int z, Material material) {
		if(material == null)
			throw new NullPointerException();
		// Out-of-chunk writes return silently, while the getters throw IllegalArgumentException
		// for the same coordinates.
		if(!container.inBounds(x, y, z))
			return;
		// createBlockData gives the material's default block state.
		final BlockData data = material.createBlockData();
		container.setBlock(data, x, y, z);
	}

	@Override
	@Deprecated
	public final void setBlock(int x, int y, int z, MaterialData material) {
		if(material == null)
			throw new NullPointerException();
		if(!container.inBounds(x, y, z))
			return;
		// Only the item type is used, so any further data carried by the MaterialData is not kept.
		final BlockData data = material.getItemType().createBlockData();
		container.setBlock(data, x, y, z);
	}

	@Override
	public final void setBlock(int x, int y, int z, BlockData blockData) {
		if(blockData == null)
			throw new NullPointerException();
		if(!container.inBounds(x, y, z))
			return;
		container.setBlock(blockData, x, y, z);
	}

	@Override
	public final void setRegion(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, 
			Material material) {
		if(material == null)
			throw new NullPointerException();
		if(minX > maxX || minY > maxY || minZ > maxZ)
			throw new IllegalArgumentException("a minimum values is greater than a maximum value");
		// Max values are exclusive: minX 0 and maxX 16 cover x 0 to 15, equal min and max write
		// nothing, and cells outside the chunk are skipped by setBlock.
		IntStream.range(minX, maxX)
		.forEach(x -> IntStream.range(minY, maxY)
				.forEach(y -> IntStream.range(minZ, maxZ)
						.forEach(z -> this.setBlock(x, y, z, material))));
	}

	@Override
	@Deprecated
	public final void setRegion(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, 
			MaterialData material) {
		if(material == null)
			throw new NullPointerException();
		if(minX > maxX || minY > maxY || minZ > maxZ)
			throw new IllegalArgumentException("a minimum values is greater than a maaximum value");
		// Same half-open ranges as the Material overload; each cell goes through the MaterialData
		// setter.
		IntStream.range(minX, maxX)
		.forEach(x -> IntStream.range(minY, maxY)
				.forEach(y -> IntStream.range(minZ, maxZ)
						.forEach(z -> this.setBlock(x, y, z, material))));
	}

	@Override
	public final void setRegion(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, 
			BlockData blockData) {
		if(blockData == null)
			throw new NullPointerException();
		if(minX > maxX || minY > maxY || minZ > maxZ)
			throw new IllegalArgumentException("a minimum values is greater than a maximum value");
		IntStream.range(minX, maxX)
		.forEach(x -> IntStream.range(minY, maxY)
				.forEach(y -> IntStream.range(minZ, maxZ)
						.forEach(z -> this.setBlock(x, y, z, blockData))));
	}

	/**
	 * A cell that was never set is null, which reads as air.
	 */
	@Override
	public final Material getType(int x, int y, int z) {
		if(!container.inBounds(x, y, z))
			throw new IllegalArgumentException("outside chunk");
		final BlockData blockData = (BlockData) container.getBlock(x, y, z);
		return blockData == null ? Material.AIR : blockData.getMaterial();
	}

	@Override
	@Deprecated
	public final MaterialData getTypeAndData(int x, int y, int z) {
		throw new UnsupportedOperationException("returning this type is unsupported");
	}

	@Override
	public final BlockData getBlockData(int x, int y, int z) {
		if(!container.inBounds(x, y, z))
			throw new IllegalArgumentException("outside chunk");
		final BlockData blockData = (BlockData) container.getBlock(x, y, z);
		// Each empty cell yields a newly created air BlockData.
		return blockData == null ? Material.AIR.createBlockData() : blockData;
	}

	@Override
	@Deprecated
	public final byte getData(int x, int y, int z) {
		throw new UnsupportedOperationException("deprecated method");
	}
	
}
