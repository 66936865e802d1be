/*
 * Grows a small jungle tree into a Schematic from a start position. populate seeds a Random from
 * the position and the stored seed, then builds a trunk as a TreeBranch and advances it with
 * grow(). Each step stamps a bark sphere with a log core through placeBlob. When a branch's radius
 * falls to 1.62 or below, placeFoliage adds a leaf-and-vine canopy and the next queued fork takes
 * over. A second loop of the same shape grows downward roots without a canopy, and getWorld
 * renders a preview into a fresh 10x30x10 schematic.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

public final class SmallJungleTreeFeature implements ChunkPopulator
{
    private int minHeight, baseHeight, maxHeight;
    private Set replaceable, soilBlocks;
    private String name;

    private long seed;
    /**
     * Both placeBlob and placeFoliage sample this generator at absolute block coordinates, so a
     * given cell gets the same noise value in every tree grown with the same seed.
     */
    private SimplexOctaveGenerator noiseGenerator;
    private FeatureSource settings;

    public SmallJungleTreeFeature(long seed, FeatureSource settings)
    {
        // settings is required because getSource hands it back to callers.
        if(settings==null)throw new NullPointerException();

        this.settings = settings;
        this.seed = seed;
        this.noiseGenerator = new SimplexOctaveGenerator(seed, 8);
        this.noiseGenerator.setScale(0.125);
    }

    @Override
    public final void populate(Schematic schematic, int x, int y, int z)
    {
        if(schematic==null)throw new NullPointerException();

        // Objects.hash mixes position and seed, so the same position and seed always rebuild the
        // same tree.
        Random random = new Random(Objects.hash(x, y, z, seed));

        //trunk: render
        int branches = 1+random.nextInt(1);
        // random.nextInt(1) returns 0, so branches is 1 and this loop makes a single pass with
        // branch 0.
        for(int branch=0;branch<branches;branch++)
        {
            // Each trunk gets its own stream; with one trunk the factor is 1 and it shares
            // random's seed, so it draws the same sequence from the start.
            Random branchRandom = new Random(Objects.hash(x, y, z, seed)*(branch+1));
            
            double xoffset=0.0;
            double zoffset=0.0;
            // 1.0-1 evaluates to 0, so whichever case matches, both offsets stay 0 and the trunk
            // starts at the given x and z.
            if((branch%4)==0)xoffset=1.0-1;
            else if((branch%3)==0)xoffset=-(1.0-1);
            else if((branch%2)==0)zoffset=1.0-1;
            else zoffset=-(1.0-1);

            //starting angle
            Vector3 tree = new Vector3(0.0,1.0,0.0);
            // Tilt angle in radians, from 0 up to but not including 20 degrees.
            double rotFactor=0+branchRandom.nextDouble()*Math.toRadians(20);
            // Branch 0 satisfies the %8 test first, so the trunk tilts about the diagonal axis
            // (0.5,0,0.5). The later cases only matter for higher branch indexes.
            if((branch%8)==0)tree.rotateAroundAxis(new Vector3(0.5,0.0,0.5), rotFactor);
            else if((branch%7)==0)tree.rotateAroundAxis(new Vector3(0.5,0.0,-0.5),rotFactor);
            else if((branch%6)==0)tree.rotateAroundAxis(new Vector3(-0.5,0.0,0.5), rotFactor);
            else if((branch%5)==0)tree.rotateAroundAxis(new Vector3(-0.5,0.0,-0.5), rotFactor);
            else if((branch%4)==0)tree.rotateAroundAxis(new Vector3(1.0,0.0,0.0), rotFactor);
            else if((branch%3)==0)tree.rotateAroundAxis(new Vector3(1.0,0.0,0.0), -rotFactor);
            else if((branch%2)==0)tree.rotateAroundAxis(new Vector3(0.0,0.0,1.0), rotFactor);
            else tree.rotateAroundAxis(new Vector3(0.0,0.0,1.0), -rotFactor);

            //starting acceleration vector
            Vector3 gravity = new Vector3(0.04,0.09,0.04);
            Vector3 thickness = new Vector3(1.02,1.02,1.02);

            TreeBranch trunk = new TreeBranch(branchRandom, tree, gravity, 0.5, x+xoffset, y+0, z+zoffset, 3, 6);
            trunk.setScale(thickness);
            trunk.translate(0, 0.7d*1, 0);
            // The start radius is 1.7 to 1.9, above the 1.62 stop value, so the trunk needs some
            // grow() steps before the loop below can end it.
            double startRadius = 1.7+branchRandom.nextDouble()*0.2;
            trunk.setRadii(new double[]{startRadius}, new double[]{0.99});

            LinkedList<TreeBranch> branchStack = new LinkedList<>();

            branchStack.add(trunk);

            boolean done=false;

            // The trunk is taken off at once, so the stack is empty until a fork is queued.
            TreeBranch current = branchStack.removeFirst();

            while(!done)
            {
                // Each growth step has a 1% chance to split off a fork that will be walked later.
                if(branchRandom.nextDouble()<0.01)
                {
                    TreeBranch forked = current.fork();
                    forked.setSpread(0.5, 0.5);
                    forked.setStepRange(3, 8);
                    gravity = new Vector3(0.03*3,0.03*3,0.03*3);
                    double[] rads = forked.getRadii();
                    rads[0]*=0.8;
                    // The shrunk array is written back through setRadii, so the 0.8 factor takes
                    // effect whether or not getRadii returns a copy. Example: 1.8 becomes 1.44.
                    forked.setRadii(rads, forked.getFactors());
                    // addLast here and removeFirst below make the list a FIFO queue, so forks are
                    // walked in the order they were created.
                    branchStack.addLast(forked);
                }
                
                double radA = current.getRadii()[0];
                // The blob uses half the branch radius. Example: a radius of 1.8 gives a sphere of
                // radius 0.9.
                double blobRadius = radA/2;
                double xx = current.getX();
                double yy = current.getY();
                double zz = current.getZ();
                // The blob is stamped before grow(), so the very first sphere sits on the starting
                // point.
                placeBlob(schematic,BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y,xx,yy,zz,blobRadius);
                current.grow();
                //center stop for vines:
                if(current.getRadii()[0]<=1.62)
                {
                    // The vine stream is seeded from branchRandom, so each canopy depends on
                    // everything drawn before it.
                    placeFoliage(new Random(branchRandom.nextInt()), schematic,  BlockPreset.JUNGLE_LEAVES, BlockPreset.JUNGLE_BARK,xx,yy,zz);
                }
                // A branch ends once its radius is 1.62 or less. The loop stops when no fork is
                // waiting, and otherwise continues with the oldest queued fork.
                if(current.getRadii()[0]<=1.62&&branchStack.isEmpty())done=true;
                else if(current.getRadii()[0]<=1.62) current = branchStack.removeFirst();
            }
        }

        //roots: rendered
        int roots = 0+random.nextInt(1);
        // Same scheme as the trunk loop, but the start vector points down, the start column is
        // shifted one block, the start radius is 3 to 6, the fork chance is 2%, and no canopy is
        // placed.
        for(int root=0;root<roots;root++)
        {
            // The seed formula matches the trunk loop, so root 0 gets the same seed as trunk 0.
            Random branchRandom = new Random(Objects.hash(x, y, z, seed)*(root+1));
            
            double xoffset=0.0;
            double zoffset=0.0;
            // Root 0 matches the %4 test, so it starts one block toward +x.
            if((root%4)==0)xoffset=1.0;
            else if((root%3)==0)xoffset=-(1.0);
            else if((root%2)==0)zoffset=1.0;
            else zoffset=-(1.0);

            //starting angle
            Vector3 tree = new Vector3(0.0,-1.0,0.0);
            double rotFactor=0+branchRandom.nextDouble()*Math.toRadians(20);
            if((root%8)==0)tree.rotateAroundAxis(new Vector3(0.5,0.0,0.5), rotFactor);
            else if((root%7)==0)tree.rotateAroundAxis(new Vector3(0.5,0.0,-0.5),rotFactor);
            else if((root%6)==0)tree.rotateAroundAxis(new Vector3(-0.5,0.0,0.5), rotFactor);
            else if((root%5)==0)tree.rotateAroundAxis(new Vector3(-0.5,0.0,-0.5), rotFactor);
            else if((root%4)==0)tree.rotateAroundAxis(new Vector3(1.0,0.0,0.0), rotFactor);
            else if((root%3)==0)tree.rotateAroundAxis(new Vector3(1.0,0.0,0.0), -rotFactor);
            else if((root%2)==0)tree.rotateAroundAxis(new Vector3(0.0,0.0,1.0), rotFactor);
            else tree.rotateAroundAxis(new Vector3(0.0,0.0,1.0), -rotFactor);

            //starting acceleration vector
            Vector3 gravity = new Vector3(0.04,0.09,0.04);
            Vector3 thickness = new Vector3(1.02,1.02,1.02);

            TreeBranch trunk = new TreeBranch(branchRandom, tree, gravity, 0.5, x+xoffset, y+0, z+zoffset, 3, 8);
            trunk.setScale(thickness);
            trunk.translate(1.0, 0, 0);
            double startRadius = 3.0+branchRandom.nextDouble()*3;
            trunk.setRadii(new double[]{startRadius}, new double[]{0.98});

            LinkedList<TreeBranch> branchStack = new LinkedList<>();

            branchStack.add(trunk);

            boolean done=false;

            TreeBranch current = branchStack.removeFirst();

            while(!done)
            {
                if(branchRandom.nextDouble()<0.02)
                {
                    TreeBranch forked = current.fork();
                    forked.setSpread(0.5, 0.5);
                    forked.setStepRange(3, 8);
                    gravity = new Vector3(0.03*3,0.03*3,0.03*3);
                    double[] rads = forked.getRadii();
                    rads[0]*=0.8;
                    forked.setRadii(rads, forked.getFactors());
                    branchStack.addLast(forked);
                }
                
                double radA = current.getRadii()[0];
                double blobRadius = radA/2;
                double xx = current.getX();
                double yy = current.getY();
                double zz = current.getZ();
                placeBlob(schematic,BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y,xx,yy,zz,blobRadius);
                current.grow();
                if(current.getRadii()[0]<=1.62&&branchStack.isEmpty())done=true;
                else if(current.getRadii()[0]<=1.62) current = branchStack.removeFirst();
            }
        }

        
    }

    @Override
    public final Schematic getWorld()
    {
        //default render method:
        Schematic feature = new Schematic("temp_tree",10,30,10,0,0,0);
        // Filling with AIR lets the air checks in placeBlob and placeFoliage accept every cell of
        // the preview.
        feature.fill(BlockPreset.AIR);
        int[] offset = new int[]{5,7,5};
        populate(feature, offset[0], offset[1], offset[2]);
        return feature;
    }

    /**
     * Fills a sphere around the center with trunk blocks, with a core of trunkCore blocks.
     */
    private void placeBlob(Schematic schematic, BlockPreset trunk, BlockPreset leaves, BlockPreset trunkCore,double centerX, double centerY, double centerZ, double radius)
    {
        if(schematic==null||trunk==null)throw new NullPointerException();

        double maxDist = radius+0.0;
        // Spheres lying wholly outside the schematic are skipped without scanning.
        if(schematic.distanceToBounds(centerX,centerY,centerZ)>maxDist)return;
        // Bounds round the sphere's extent, and the loops treat the end as exclusive. Example:
        // center 5.0 with radius 0.9 gives start 4 and end 6, so x takes the values 4 and 5.
        int startX = (int)Math.round(centerX-radius);
        int endX = (int)Math.round(centerX+radius);
        int startY = (int)Math.round(centerY-radius);
        int endY = (int)Math.round(centerY+radius);
        int startZ = (int)Math.round(centerZ-radius);
        int endZ = (int)Math.round(centerZ+radius);
        for(int x=startX;x<endX;x++)for(int y=startY;y<endY;y++)for(int z=startZ;z<endZ;z++)
        {
            double distance = ChunkMath.distance(centerX, centerY, centerZ, x, y, z);
            if(distance>maxDist)continue;
            else if(distance>radius&&distance<maxDist&&schematic.inBounds(x,y,z)&&((BlockPreset) schematic.getBlock(x,y,z)).isOneOf(BlockPreset.AIR,BlockPreset.CAVE_AIR))
            {
                //leaves
                double noiseA = -Math.abs(noiseGenerator.noise(x,y,z, 1.9, 0.5, true));
                double sizeBySqrt = 0.3;

                if(noiseA+sizeBySqrt<0)continue;
                schematic.setBlock(leaves, x,y,z);
            }
            else if(distance<=radius&&distance>radius-1.2&&schematic.inBounds(x,y,z)&&!(((BlockPreset) schematic.getBlock(x,y,z)).isOneOf(trunkCore)))
            {
                // Cells already holding trunkCore are left alone, so an overlapping later sphere
                // never turns an earlier core back into bark.
                schematic.setBlock(trunk,x,y,z);
            }
            else if(distance<=(radius-1.2))
            {
               // Cells deeper than 1.2 inside the surface become core whatever they held. Example:
               // radius 2.5 gives core within 1.3 and bark from 1.3 to 2.5, while radius 0.9 gives
               // no core at all.
               schematic.setBlock(trunkCore, x, y, z);
            }
        }
    }

    /**
     * Places an ellipsoid of leaves with random vines around the center, plus trunk rays along the axes.
     */
    private void placeFoliage(Random random, Schematic schematic, BlockPreset leaves, BlockPreset trunkCore, double centerX, double centerY, double centerZ)
    {
        if(schematic==null||leaves==null)throw new NullPointerException();
        double radiusX = 3.0;
        double radiusY = 2.0;
        double radiusZ = 3.0;
        // The canopy is skipped when its center lies farther from the schematic than the
        // ellipsoid's half-diagonal, length(3,2,3).
        if(schematic.distanceToBounds(centerX,centerY,centerZ)>ChunkMath.length(radiusX, radiusY, radiusZ))return;

        //before the dense canopy, a ray is cast from trunk core to edge:
        int tx = (int)Math.round(centerX);
        int ty = (int)Math.round(centerY);
        int tz = (int)Math.round(centerZ);
        // Each ray loop starts at the rounded center, and a step of 5 exceeds every remaining span
        // (below 2 blocks along x and z, below 1 along y). Each loop therefore makes a single pass
        // and writes the center cell.
        int step = 5;

        for(int x=(int)Math.round(centerX);x<(centerX+radiusX-1.0);x+=step)
        {
            schematic.setBlock(trunkCore, x, ty, tz);
        }
        for(int x=(int)Math.round(centerX);x>(centerX-radiusX+1.0);x-=step)
        {
            schematic.setBlock(trunkCore, x, ty, tz);
        }

        for(int y=(int)Math.round(centerY);y<(centerY+radiusY-1.0);y+=step)
        {
            schematic.setBlock(trunkCore, tx, y, tz);
        }
        for(int y=(int)Math.round(centerY);y>(centerY-radiusY+1.0);y-=step)
        {
            schematic.setBlock(trunkCore, tx, y, tz);
        }
        
        for(int z=(int)Math.round(centerZ);z<(centerZ+radiusZ-1.0);z+=step)
        {
            schematic.setBlock(trunkCore, tx, ty, z);
        }
        for(int z=(int)Math.round(centerZ);z>(centerZ-radiusZ+1.0);z-=step)
        {
            schematic.setBlock(trunkCore, tx, ty, z);
        }
        

        int startX = (int)Math.round(centerX-radiusX);
        int endX = (int)Math.round(centerX+radiusX);
        // The +1 drops the lowest layer of the ellipsoid. Example: centerY 10.0 gives startY 9 and
        // endY 12, so y takes the values 9, 10 and 11.
        int startY = (int)Math.round(centerY-radiusY)+1;
        int endY = (int)Math.round(centerY+radiusY);
        int startZ = (int)Math.round(centerZ-radiusZ);
        int endZ = (int)Math.round(centerZ+radiusZ);
        for(int x=startX;x<endX;x++)for(int y=startY;y<endY;y++)for(int z=startZ;z<endZ;z++)
        {
            //leaves
            if(!schematic.inBounds(x,y,z))continue;
            // The 0.1 bias lets the noise cut holes less often than in placeBlob.
            double noiseA = -Math.abs(noiseGenerator.noise(x,y,z, 1.9, 0.5, true))+0.1;

            // This is 1 minus the normalized squared ellipsoid distance: 1 at the center, 0 on the
            // surface, negative outside.
            double sizeBySqrt = 1.0-((x-centerX)*(x-centerX)/(radiusX*radiusX)+(y-centerY)*(y-centerY)/(radiusY*radiusY)+(z-centerZ)*(z-centerZ)/(radiusZ*radiusZ));


            // The center cell always passes. A surface cell passes only where the noise magnitude
            // is at most 0.1, and cells outside the surface need an even smaller magnitude.
            if(noiseA+sizeBySqrt<0)continue;
            // Only air is replaced. A vine placed earlier in the scan therefore keeps a later leaf
            // out of its cell, so the scan order shapes the canopy.
            if(!((BlockPreset) schematic.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))continue;

            schematic.setBlock(leaves, x,y,z);

            // The result is discarded, but the draw still advances the stream and shifts every
            // later vine decision.
            random.nextInt(3);
            // About one leaf in ten gets vines, and each of its four horizontal neighbours that is
            // air receives a vine of the matching facing.
            boolean addVine = random.nextDouble()<0.1;
            if(addVine&&schematic.inBounds(x+1,y,z)&&((BlockPreset) schematic.getBlock(x+1,y,z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))schematic.setBlock(BlockPreset.VINE_WEST, x+1, y, z);
            if(addVine&&schematic.inBounds(x-1,y,z)&&((BlockPreset) schematic.getBlock(x-1,y,z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))schematic.setBlock(BlockPreset.VINE_EAST, x-1, y, z);
            if(addVine&&schematic.inBounds(x,y,z+1)&&((BlockPreset) schematic.getBlock(x,y,z+1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))schematic.setBlock(BlockPreset.VINE_NORTH, x, y, z+1);
            if(addVine&&schematic.inBounds(x,y,z-1)&&((BlockPreset) schematic.getBlock(x,y,z-1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))schematic.setBlock(BlockPreset.VINE_SOUTH, x, y, z-1);
        }

    }

    @Override
    public final int getWidth() {
        return 10;
    }

    @Override
    public final int getHeight() {
        return 30;
    }

    @Override
    public final int getDepth() {
        return 10;
    }

    @Override
    public final int[] getOffset() {
        // Matches the anchor getWorld passes to populate.
        return new int[]{5,7,5};
    }

    @Override
    public final FeatureSource getSource() {
        return settings;
    }

    @Override
    public final String getName() {
        return "small_jungle_tree";
    }

    /**
     * Only allocates the cache arrays; the other fields keep their defaults.
     */
    public SmallJungleTreeFeature()
    {
        this.noiseCache = new double[16][16];
        this.cacheValid = new boolean[16][16];
    }

    //================= Cache ====================
    private double[][] noiseCache;
    private boolean[][] cacheValid;
    private boolean isCached(int x, int z)
    {
        // x-((x>>4)<<4) equals x & 15 and stays in 0..15 for negative coordinates. Example: x=-1
        // gives -1-(-16)=15.
        return cacheValid[x-((x>>4)<<4)][z-((z>>4)<<4)];
    }
    private double getCachedValue(int x, int z)
    {
        return noiseCache[x-((x>>4)<<4)][z-((z>>4)<<4)];
    }
    private void setCachedValue(int x, int z, double value)
    {
        int reducedX = x-((x>>4)<<4);
        int reducedZ = z-((z>>4)<<4);
        noiseCache[reducedX][reducedZ]=value;
        cacheValid[reducedX][reducedZ]=true;
    }
    private void clearCache()
    {
        // Only the flags are reset; the stored values stay but are reported as not cached.
        for(int x=0; x<16; x++)for(int z=0;z<16;z++)cacheValid[x][z]=false;
    }
    //================= Cache End ================
}
