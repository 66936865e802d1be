/*
 * Scatters sugar cane over a 16x16 area that starts at the given corner. populate draws up to nine
 * random columns, finds a surface in each through a SurfaceFinder limited to the air and soil sets
 * built in the seeded constructor, and keeps only spots with water beside the block below. Each
 * spot gets a fresh plant schematic pasted into the target. The cache helpers keep a 16x256x16
 * grid addressed by block position, and setChunk must come before the writers because isInChunk
 * filters against the stored chunk.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.material.PlantType;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.util.WeightedRandomList;

public final class SugarCanePopulator implements ChunkPopulator
{
    private long seed;
    private Set replaceable, soilBlocks;
    private WeightedRandomList blockPicker;
    private int maxHeight, minHeight, baseHeight, heightRange;
    private int attempts, searchY, offsetY;


    public SugarCanePopulator(long seed)
    {
        this.replaceable=new HashSet<>();
        this.soilBlocks=new HashSet<>();
        this.blockPicker = new WeightedRandomList();

        // populate draws nextInt(attempts), so 10 yields 0 to 9 placement tries per call.
        this.attempts = 10;
        this.searchY = 71;

        this.seed = seed;
        this.replaceable.add(BlockPreset.AIR);
        this.replaceable.add(BlockPreset.CAVE_AIR);
        // Sugar cane may stand only on these four block types.
        this.soilBlocks.add(BlockPreset.GRASS_BLOCK);
        this.soilBlocks.add(BlockPreset.COARSE_DIRT);
        this.soilBlocks.add(BlockPreset.DIRT);
        this.soilBlocks.add(BlockPreset.SAND);
        //only sugar cane
        blockPicker.add(PlantType.SUGAR_CANE, 1.0);
        // The list is built after its only add, so pick always has an entry.
        this.blockPicker.build();
    }

    @Override
    public final void populate(Schematic schematic, int x, int y, int z)
    {
        if(schematic==null)throw new NullPointerException();

        Random random = new Random(Objects.hash(x,y,z,seed));

        // The same position and seed always yield the same try count and the same columns.
        int spawnCount = random.nextInt(attempts);

        // One finder serves every try in this call.
        SurfaceFinder finder = schematic.createSurfaceFinder(replaceable, soilBlocks);

        for(int i=0;i<spawnCount;i++)
        {
            // Columns range from x to x+15 and from z to z+15.
            int xx = random.nextInt(16)+x;
            int zz = random.nextInt(16)+z;

            // A null result means no accepted surface in this column near searchY, so the try is
            // dropped.
            Integer surfaceY = finder.findSurface(xx,zz,searchY,2);

            if(surfaceY==null)continue;
            //needs water next to the block below
            if(!(schematic.blockMatches(xx+1,surfaceY-1,zz, BlockPreset.WATER)||schematic.blockMatches(xx-1,surfaceY-1,zz, BlockPreset.WATER)||schematic.blockMatches(xx,surfaceY-1,zz+1, BlockPreset.WATER)||schematic.blockMatches(xx,surfaceY-1,zz-1, BlockPreset.WATER)))continue;
            // With one entry the pick always returns sugar cane, but it still draws from random
            // and so shifts later positions.
            PlantType picked = (PlantType)blockPicker.pick(random);
            // Each placement builds its own plant schematic before it is offset and pasted.
            Schematic plant = picked.buildFeature();
            //paste at rand pos
            plant.setOffset(-xx, -surfaceY, -zz);
            schematic.paste(plant);
        }
    }

    @Override
    public final Schematic getWorld()
    {
        // This populator offers no standalone preview, so callers must not rely on getWorld.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getWidth() {
        return 1;
    }

    @Override
    public final int getHeight() {
        return 2;
    }

    @Override
    public final int getDepth() {
        return 1;
    }

    @Override
    public final int[] getOffset() {
        return new int[]{0,0,0};
    }

    @Override
    public final FeatureSource getSource() {
        // Returns the shared empty source instead of a per-instance setting.
        return EmptyFeature.getInstance();
    }

    @Override
    public final String getName() {
        return "sugar_cane";
    }

    /**
     * Allocates one value for every x, y and z of a 16-wide, 256-high column.
     */
    public SugarCanePopulator()
    {
        this.noiseCache = new double[16][256][16];
    }

    //================= Cache ====================
    private double[][][] noiseCache;
    private int chunkX;
    private int chunkZ;
    private double getCachedValue(int x, int y, int z)
    {
        // y outside 0..255 throws here, while the setters below silently ignore it.
        if(y<0||y>255)throw new IllegalArgumentException();
        return noiseCache[x-((x>>4)<<4)][y][z-((z>>4)<<4)];
    }
    private void setCachedValue(int x, int y, int z, double value)
    {
        // Writes outside the current chunk or height range are dropped rather than wrapped into
        // the grid.
        if(y>=0&&y<=255&&isInChunk(x,z))noiseCache[x-((x>>4)<<4)][y][z-((z>>4)<<4)]=value;
    }
    //keeps the larger value
    private void raiseCachedValue(int x, int y, int z, double value)
    {
        if(y>=0&&y<=255&&isInChunk(x,z))
        {
            int reducedX = x-((x>>4)<<4);
            int reducedZ = z-((z>>4)<<4);
            if(noiseCache[reducedX][y][reducedZ]<value)noiseCache[reducedX][y][reducedZ]=value;
        }
    }
    //keeps the smaller value
    private void lowerCachedValue(int x, int y, int z, double value)
    {
        if(y>=0&&y<=255&&isInChunk(x,z))
        {
            int reducedX = x-((x>>4)<<4);
            int reducedZ = z-((z>>4)<<4);
            if(noiseCache[reducedX][y][reducedZ]>value)noiseCache[reducedX][y][reducedZ]=value;
        }
    }
    private void fillCache(double value)
    {
        for(int x=0; x<16; x++)for(int y=0;y<256;y++)for(int z=0;z<16;z++)noiseCache[x][y][z]=value;
    }
    /**
     * Sets the chunk used by isInChunk. Until it is called, chunk 0,0 applies.
     */
    private void setChunk(int chunkX, int chunkZ)
    {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }
    private boolean isInChunk(int x, int z)
    {
        // A shift by 4 turns chunk coordinates into block origins. Example: chunkX=2 accepts x
        // from 32 to 47.
        return x>=chunkX<<4&&x<(chunkX<<4)+16&&z>=chunkZ<<4&&z<(chunkZ<<4)+16;
    }
    //================= Cache End ================
}
