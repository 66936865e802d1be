/*
 * Grows a jungle tree into a Schematic by stepping TreeBranch objects and stamping spheres of bark
 * around each step, with noisy leaf ellipsoids and vines once a branch has thinned. populate seeds
 * every random draw from the position and the tree seed, so the same call always gives the same
 * tree. It follows one branch until its radius falls to 1.62 or below, then takes the next queued
 * fork. placeBlob draws the wood and placeFoliage draws the leaves, and both read the shared
 * simplex noise. getWorld builds a standalone 20 by 26 by 20 preview by populating its centre, and
 * a 16 by 256 by 16 buffer of doubles, keyed to a chunk origin, has get, set, raise, lower and
 * fill helpers.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

/*
 * an algorithm based upon the TreeBranch object to generate branches that in turn caculate
 *  leaf placement.
*/

public final class MediumJungleTree implements ChunkPopulator {
    
    private int width;
    private int height;
    private int depth;
    
    private long seed;
    private FeatureSource settings;
    /**
     * Shared by placeBlob and placeFoliage; only the seeded constructor builds it, with 8 octaves
     * at scale 1/8.
     */
    private SimplexOctaveGenerator noiseGenerator;
    
    /**
     * Buffer for one chunk column, indexed as [x local to the chunk][y][z local to the chunk];
     * only the no-argument constructor allocates it.
     */
    private double[][][] distances;
    /**
     * Chunk coordinates, not block coordinates, of the column the buffer covers; isWithinOrigin
     * multiplies them by 16.
     */
    private int originX;
    private int originZ;
    
    /**
     * settings must be non-null; the seed feeds both the noise generator and every Random that
     * populate creates.
     */
    public MediumJungleTree(long seed, FeatureSource settings) {
        if(settings == null)
            throw new NullPointerException();
        
        this.settings = settings;
        this.seed = seed;
        this.noiseGenerator = new SimplexOctaveGenerator(seed, 8); //from bukkit
        this.noiseGenerator.setScale(1.0/8.0);
    }
    
    @Override
    public final void populate(Schematic world, int x, int y, int z) {
        if(world == null)
            throw new NullPointerException();
        
        // Seeding from position and tree seed makes the output reproducible: the same x, y, z and
        // seed always write the same blocks.
        Random random = new Random(Objects.hash(x, y, z, seed));
        // nextInt(1) always returns 0, so trunkCount is 1.
        int trunkCount = 1 + random.nextInt(1);
        for(int trunk = 0; trunk < trunkCount; trunk++) {
            
            // For trunk 0 the multiplier is 1, so trunkRandom starts from the same seed as random
            // and yields the same sequence of draws.
            Random trunkRandom = new Random(Objects.hash(x, y, z, this.seed) * (trunk + 1));
            double offsetX = 0, offsetZ = 0;
            if(trunk % 4 == 0) offsetX = 0 + 0 * 1.0;
            else if(trunk % 3 == 0) offsetX = 0 - 0 * 1.0;
            else if(trunk % 2 == 0) offsetZ = 0 + 0 * 1.0;
            else offsetZ = 0 - 0 * 1.0;
            
            // Direction starts straight up; the modulo chain below tests 8 first, so trunk 0 is
            // tilted about the z axis by minus tilt.
            Vector3 direction = new Vector3(0.0, 1.0, 0.0);
            // up to 20 degrees in radians
            double tilt = 0 + trunkRandom.nextDouble() * 0.3490658503988659;
            //vary the directions here for each tree
            if(trunk % 8 == 0) direction.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), tilt * -1);
            else if(trunk % 7 == 0) direction.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), tilt * 1);
            else if(trunk % 6 == 0) direction.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), tilt * -1);
            else if(trunk % 5 == 0) direction.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), tilt * 1);
            else if(trunk % 4 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0.0, -0.5), tilt);
            else if(trunk % 3 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0.0, 0.5), tilt);
            else if(trunk % 2 == 0) direction.rotateAroundAxis(new Vector3(0.5, 0.0, -0.5), tilt);
            else direction.rotateAroundAxis(new Vector3(0.5, 0.0, 0.5), tilt);
            
            Vector3 randomness = new Vector3(0.04, 0.09, 0.04);
            Vector3 branchFactors = new Vector3(1.02, 1.02, 1.02);
            TreeBranch trunkBranch = new TreeBranch(trunkRandom, direction, randomness,
                                               0.5, 
                                               x + offsetX, y + 0.0, z + offsetZ, 
                                               3, 6);
            trunkBranch.setScale(branchFactors);
            trunkBranch.translate(0.0, 0.7, 0.0);
            // The radius is drawn from [2.5, 3.2); because blobs use half the radius, the first
            // blob is between 1.25 and 1.6 across.
            double trunkRadius = 2.5 + trunkRandom.nextDouble() * 0.7;
            trunkBranch.setRadii(new double[] { trunkRadius }, new double[] { 0.97 });
            
            LinkedList<TreeBranch> branches = new LinkedList<>();
            branches.add(trunkBranch);
            boolean done = false;
            // The trunk comes straight back off the queue, so from here on the queue holds only
            // forks waiting to be drawn.
            TreeBranch b = branches.removeFirst();
            while(!done) {
                // Each step has a 1 in 100 chance of forking the current branch; forks are
                // appended and later drawn in FIFO order.
                boolean spawnBranch = trunkRandom.nextDouble() < 0.01;
                if(spawnBranch) {
                    TreeBranch branch = b.fork();
                    branch.setSpread(0.5, 0.5);
                    branch.setStepRange(3, 8);
                    Vector3 sublimbMutation = new Vector3(0.09, 0.09, 0.09);
                    double[] radii = branch.getRadii();
                    // A fork starts at 90% of the parent's current radius, e.g. a parent at 1.7
                    // gives 1.53, already under 1.62, so that fork draws one blob and is finished.
                    radii[0] *= 0.9;
                    branch.setRadii(radii, branch.getFactors());
                    branches.addLast(branch);
                }
                
                // Cocoa uses the outer random, not trunkRandom, so its draws are shared across trunks
                // in this call.
                boolean spawnCocoa = random.nextDouble() < 0.04;
                double bx, by, bz;
                // Blobs are half the branch radius, so a branch radius of 3.0 gives a blob of
                // radius 1.5.
                double branchRadius = b.getRadii()[0] / 2.0;
                // Position is read before grow, so this step's blob and foliage both sit at the
                // point before growth.
                bx = b.getX();
                by = b.getY(); 
                bz = b.getZ();
                placeBlob(world,
                          BlockPreset.JUNGLE_BARK,
                          BlockPreset.OAK_LEAVES,
                          BlockPreset.JUNGLE_LOG_Y,
                          bx, by, bz, 
                          branchRadius, spawnCocoa);
                
                b.grow();
                
                // Foliage only appears once a branch has thinned to 1.62 or less, so leaves
                // cluster at the tips. A fresh Random from trunkRandom keeps the foliage draws off
                // trunkRandom's sequence.
                if(b.getRadii()[0] <= 1.62)
                    placeFoliage(new Random(trunkRandom.nextInt()),
                                 world, 
                                 BlockPreset.JUNGLE_LEAVES, 
                                 BlockPreset.JUNGLE_BARK, 
                                 bx, by, bz);
                
                // A branch ends once its radius reaches 1.62; the next queued fork then becomes
                // current, and the loop stops only when none remain. A fork made on the final step
                // is queued before this check, so it is still drawn.
                if(b.getRadii()[0] <= 1.62 &&
                   branches.isEmpty())
                    done = true;
                else if(b.getRadii()[0] <= 1.62)
                    b = branches.removeFirst();
            }
        }
        
        // The same growth pattern aimed downward, with forks twice as likely and shrunk to 80%, no
        // cocoa and no foliage.
        int rootCount = 0 + random.nextInt(1);
        for(int trunk = 0; trunk < rootCount; trunk++) {
            
            Random trunkRandom = new Random(Objects.hash(x, y, z, this.seed) * (trunk + 1));
            double offsetX = 0, offsetZ = 0;
            // Each index gets a one-block offset in x or z; index 0 takes +1 in x.
            if(trunk % 4 == 0) offsetX = 1 + 0 * 1.0;
            else if(trunk % 3 == 0) offsetX = -1 - 0 * 1.0;
            else if(trunk % 2 == 0) offsetZ = 1 + 0 * 1.0;
            else offsetZ = -1 - 0 * 1.0;
            
            Vector3 direction = new Vector3(0.0, -1.0, 0.0);
            // up to 20 degrees in radians
            double tilt = 0 + trunkRandom.nextDouble() * 0.3490658503988659;
            //vary the directions here for each tree
            if(trunk % 8 == 0) direction.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), tilt * -1);
            else if(trunk % 7 == 0) direction.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), tilt * 1);
            else if(trunk % 6 == 0) direction.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), tilt * -1);
            else if(trunk % 5 == 0) direction.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), tilt * 1);
            else if(trunk % 4 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0.0, -0.5), tilt);
            else if(trunk % 3 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0.0, 0.5), tilt);
            else if(trunk % 2 == 0) direction.rotateAroundAxis(new Vector3(0.5, 0.0, -0.5), tilt);
            else direction.rotateAroundAxis(new Vector3(0.5, 0.0, 0.5), tilt);
            
            Vector3 randomness = new Vector3(0.04, 0.09, 0.04);
            Vector3 branchFactors = new Vector3(1.02, 1.02, 1.02);
            TreeBranch trunkBranch = new TreeBranch(trunkRandom, direction, randomness,
                                               0.5, 
                                               x + offsetX, y + 0.0, z + offsetZ, 
                                               3, 8);
            trunkBranch.setScale(branchFactors);
            trunkBranch.translate(1.0, 0.0, 0.0);
            // Radius is drawn from [3.0, 6.0) and paired with factor 0.98.
            double trunkRadius = 3.0 + trunkRandom.nextDouble() * 3.0;
            trunkBranch.setRadii(new double[] { trunkRadius }, new double[] { 0.98 });
            
            LinkedList<TreeBranch> branches = new LinkedList<>();
            branches.add(trunkBranch);
            boolean done = false;
            TreeBranch b = branches.removeFirst();
            while(!done) {
                boolean spawnBranch = trunkRandom.nextDouble() < 0.02;
                if(spawnBranch) {
                    TreeBranch branch = b.fork();
                    branch.setSpread(0.5, 0.5);
                    branch.setStepRange(3, 8);
                    Vector3 sublimbMutation = new Vector3(0.09, 0.09, 0.09);
                    double[] radii = branch.getRadii();
                    radii[0] *= 0.8;
                    branch.setRadii(radii, branch.getFactors());
                    branches.addLast(branch);
                }
                
                boolean spawnCocoa = false;
                double bx, by, bz;
                double branchRadius = b.getRadii()[0] / 2.0;
                bx = b.getX();
                by = b.getY(); 
                bz = b.getZ();
                placeBlob(world,
                          BlockPreset.JUNGLE_BARK,
                          BlockPreset.OAK_LEAVES,
                          BlockPreset.JUNGLE_LOG_Y,
                          bx, by, bz, 
                          branchRadius, spawnCocoa);
                
                b.grow();
                
                if(b.getRadii()[0] <= 1.62 &&
                   branches.isEmpty())
                    done = true;
                else if(b.getRadii()[0] <= 1.62)
                    b = branches.removeFirst();
            }
        }
    }
    
    @Override
    public final Schematic getWorld() {
        // Size matches getWidth, getHeight and getDepth. The fill with air comes first because
        // leaves, vines and cocoa are only placed into air cells.
        Schematic world = new Schematic("temp_tree", 20, 26, 20, 0, 0, 0);
        world.fill(BlockPreset.AIR);
        // The point (10, 13, 10) is the same as getOffset, so the tree is centred in the preview.
        populate(world, 10, 13, 10);
        return world;
    }
    
    private void placeBlob(Schematic world,
                           BlockPreset border, 
                           BlockPreset blob,
                           BlockPreset interior,
                           double x,
                           double y,
                           double z,
                           double radius,
                           boolean cocoa) {
        if(world == null || border == null)
            throw new NullPointerException();
        
        // Culling: nothing is drawn when distanceToBounds reports a gap larger than the radius.
        if(world.distanceToBounds(x, y, z) > radius + 0.0)
            return;
        
        // Worked example: x 10.4 and radius 1.5 give xStart round(8.9) = 9 and xEnd round(11.9) =
        // 12, so cells 9 to 11 are visited.
        int xStart = (int) Math.round(x - radius);
        int xEnd = (int) Math.round(x + radius);
        int yStart = (int) Math.round(y - radius);
        int yEnd = (int) Math.round(y + radius);
        int zStart = (int) Math.round(z - radius);
        int zEnd = (int) Math.round(z + radius);
        
        Vector3 cocoaBark = new Vector3(xStart, yStart, zStart);
        // Ends are exclusive, so the box never reaches the rounded far edge.
        for(int ax = xStart; ax < xEnd; ax++) {
            for(int ay = yStart; ay < yEnd; ay++) {
                for(int az = zStart; az < zEnd; az++) {
                    double distance = ChunkMath.distance(x, y, z, ax, ay, az);
                    // Cells outside the sphere are skipped before any test below.
                    if(distance > radius + 0.0)
                        continue;
                    
                    //only add blob blocks along the edges
                    if(distance > radius &&
                       distance < radius + 0.0 &&
                       world.inBounds(ax, ay, az) &&
                       ((BlockPreset) world.getBlock(ax, ay, az)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                        
                        double density = 0.3 + (1 * -1 * Math.abs(noiseGenerator.noise(ax, ay, az, 1.9, 0.5, true)));
                        if(density >= 0.0)
                            world.setBlock(blob, ax, ay, az);
                    }
                    else if(distance <= radius &&
                            distance > radius - 1.2 &&
                            world.inBounds(ax, ay, az) &&
                            !((BlockPreset) world.getBlock(ax, ay, az)).isOneOf(interior)) {
                        
                        world.setBlock(border, ax, ay, az);
                        // The cursor moves only to a bark cell with strictly larger x, so it ends
                        // on the first bark cell found in the highest x column.
                        if(cocoaBark.getX() < ax && cocoa)
                            cocoaBark.setX(ax).setY(ay).setZ(az);
                    }
                    else if(distance <= radius - 1.2) {
                        world.setBlock(interior, ax, ay, az);
                    }
                }
            }
        }
        
        //attach a cocoa pod east of the farthest bark block, once per blob, where that cell is
        //air; none if no bark moved the cursor off the starting corner
        int cx = cocoaBark.getBlockX() + 1;
        int cy = cocoaBark.getBlockY();
        int cz = cocoaBark.getBlockZ();
        if(cocoa && cocoaBark.getX() > xStart && world.inBounds(cx, cy, cz) && ((BlockPreset) world.getBlock(cx, cy, cz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
            world.setBlock(BlockPreset.COCOA_WEST, cx, cy, cz);
    }
    
    private void placeFoliage(Random random,
                              Schematic world,
                              BlockPreset leaf,
                              BlockPreset log,
                              double x,
                              double y,
                              double z) {
        if(world == null || leaf == null)
            throw new NullPointerException();
        
        // Semi-axes of the leaf ellipsoid: 5 in x and z, 4 in y.
        double a = 5.0;
        double b = 4.0;
        double c = 5.0;
        // Culling uses the length of (5, 4, 5), the corner of the ellipsoid's box.
        if(world.distanceToBounds(x, y, z) > ChunkMath.length(a, b, c))
            return;
        
        int x0 = (int) Math.round(x);
        int y0 = (int) Math.round(y);
        int z0 = (int) Math.round(z);
        
        //core
        for(int i = (int) Math.round(x); i < x + a - 1; i += 5)
            world.setBlock(log, i, y0, z0);
        // Each core loop starts at the rounded centre and steps by 5 over a span shorter than 5.
        // Together they only write log at (x0, y0, z0).
        for(int i = (int) Math.round(x); i > x - a + 1; i -= 5)
            world.setBlock(log, i, y0, z0);
        for(int i = (int) Math.round(y); i < y + b - 1; i += 5)
            world.setBlock(log, x0, i, z0);
        for(int i = (int) Math.round(y); i > y - b + 1; i -= 5)
            world.setBlock(log, x0, i, z0);
        for(int i = (int) Math.round(z); i < z + c - 1; i += 5)
            world.setBlock(log, x0, y0, i);
        for(int i = (int) Math.round(z); i > z - c + 1; i -= 5)
            world.setBlock(log, x0, y0, i);
        
        // The z range reuses a, which equals c here. yStart is raised by 2, so the bottom two
        // layers of the box are never visited and the canopy has a flat underside.
        int xStart = (int) Math.round(x - a);
        int xEnd = (int) Math.round(x + a);
        int yStart = (int) Math.round(y - b) + 2;
        int yEnd = (int) Math.round(y + b);
        int zStart = (int) Math.round(z - a);
        int zEnd = (int) Math.round(z + a);
        
        for(int ax = xStart; ax < xEnd; ax++) {
            for(int ay = yStart; ay < yEnd; ay++) {
                for(int az = zStart; az < zEnd; az++) {
                    // Noise lowers density from 0.1 by the absolute noise, so the test below is
                    // shaped by the noise in every cell.
                    double density = 0.1 + (1 * -1 * Math.abs(noiseGenerator.noise(ax, ay, az, 1.9, 0.5, true)));
                    
                    // A cell gets a leaf when density plus (1 minus the ellipsoid norm) is at
                    // least 0, and it holds air. On the surface the norm is 1, so the noise
                    // magnitude must be at most 0.1; at norm 0.5 it may be up to 0.6.
                    if(world.inBounds(ax, ay, az) &&
                       density + (1 * (1.0 - (((ax-x)*(ax-x))/(a*a) + 
                                              ((ay-y)*(ay-y))/(b*b) +
                                              ((az-z)*(az-z))/(c*c)))) >= 0.0 &&
                         ((BlockPreset) world.getBlock(ax, ay, az)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                        
                        world.setBlock(leaf, ax, ay, az);
                        
                        //random vines hanging beside leaf blocks
                        random.nextInt(3);
                        // Each new leaf has a 10% chance to hang vines on every air neighbour in x
                        // and z; the neighbour's bounds are checked separately.
                        boolean addVines = random.nextDouble() < 0.1;
                        if(addVines && world.inBounds(ax+1, ay, az) &&
                           ((BlockPreset) world.getBlock(ax+1, ay, az)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                            world.setBlock(BlockPreset.VINE_WEST, ax + 1, ay, az);
                        if(addVines && world.inBounds(ax-1, ay, az) &&
                           ((BlockPreset) world.getBlock(ax-1, ay, az)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                            world.setBlock(BlockPreset.VINE_EAST, ax - 1, ay, az);
                        if(addVines && world.inBounds(ax, ay, az+1) &&
                           ((BlockPreset) world.getBlock(ax, ay, az+1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                            world.setBlock(BlockPreset.VINE_NORTH, ax, ay, az + 1);
                        }
                        if(addVines && world.inBounds(ax, ay, az-1) &&
                           ((BlockPreset) world.getBlock(ax, ay, az-1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                            world.setBlock(BlockPreset.VINE_SOUTH, ax, ay, az - 1);
                        }
                        
                    }
                }
            }
        }
    }
    
    @Override
    public final int getWidth() {
        // Width, height, depth and offset are constants matching the preview Schematic in
        // getWorld.
        return 20;
    }
    
    @Override
    public final int getHeight() {
        return 26;
    }
    
    @Override
    public final int getDepth() {
        return 20;
    }
    
    @Override
    public final int[] getOffset() {
        // The offset is the centre of the 20 by 26 by 20 box, the point getWorld populates at.
        return new int[] { 10, 13, 10 };
    }
    
    @Override
    public final FeatureSource getSource() {
        return this.settings;
    }
    
    @Override
    public final String getName() {
        return "medium_jungle_tree";
    }
    
    //temp data structure
    
    public MediumJungleTree() {
        // Only allocates the buffer; settings, seed and the noise generator are left unset.
        this.distances = new double[16][256][16];
    }
    
    private double getCached(int x, int y, int z) {
        if(y < 0 || y > 255)
            throw new IllegalArgumentException();

        // Subtracting the chunk base gives x mod 16 even for negatives: x = -3 gives -3 >> 4 = -1,
        // base -16, index 13. Unlike the writers, this method does not check the origin.
        return distances[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)];
    }
    
    private void setCached(int x, int y, int z, double value) {
        // Writes outside y 0 to 255 or outside the origin column are ignored silently.
        if(y < 0 || y > 255 || !isWithinOrigin(x, z))
            return;
        
        distances[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] = value;
    }
    
    private void raiseCached(int x, int y, int z, double value) {
        if(y < 0 || y > 255 || !isWithinOrigin(x, z))
            return;
        
        int lx = x - ((x >> 4) << 4);
        int lz = z - ((z >> 4) << 4);
        // Keeps the larger value, so repeated calls leave the maximum written.
        if(distances[lx][y][lz] < value)
            distances[lx][y][lz] = value;
    }
    
    private void lowerCached(int x, int y, int z, double value) {
        if(y < 0 || y > 255 || !isWithinOrigin(x, z))
            return;
        
        int lx = x - ((x >> 4) << 4);
        int lz = z - ((z >> 4) << 4);
        // Keeps the smaller value, so repeated calls leave the minimum written.
        if(distances[lx][y][lz] > value)
            distances[lx][y][lz] = value;
    }
    
    /**
     * Resets every cell; setOrigin does not clear the buffer, so this is the way to reset it.
     */
    private void fill(double value) {
        for(int x = 0; x < 16; x++) {
            for(int y = 0; y < 256; y++) {
                for(int z = 0; z < 16; z++) {
                    distances[x][y][z] = value;
                }
            }
        }
    }
    
    /**
     * sets the current coordinate range for the cached temp buffer
     */
    private void setOrigin(int x, int z) {
        // Takes chunk coordinates and leaves the buffer contents untouched.
        this.originX = x;
        this.originZ = z;
    }
     
    private boolean isWithinOrigin(int x, int z) {
        // With originX 2, x must lie in [32, 48); the same holds for z with originZ.
        if(x >= originX << 4 && 
           x < (originX << 4) + 16 &&
           z >= originZ << 4 &&
           z < (originZ << 4) + 16)
            return true;
        else
            return false;
    }
    
}
