/*
 * Carves jungle-style trees into a Schematic around a seeded origin: populate grows one to three
 * upward trunks, then two downward-pointing passes. Each trunk or pass is a TreeBranch stepped in
 * a loop, and placeSphere stamps each of its positions into the target. A second, boolean-valued
 * Schematic covering the clipped area records cells already hollowed, so later overlapping spheres
 * leave them open. Each Random here is seeded from a hash of the origin and seed, so the same
 * inputs repeat the same draws. A shared SimplexOctaveGenerator thins the leaves in placeSphere
 * and placeCanopy, and a 16x16 per-column noise cache is also kept.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

@SuppressWarnings("Duplicates")
public final class JungleTreeGenerator2 implements ChunkPopulator {
    private int trunkHeight;
    private int heightLimit;
    private int minHeight;
    /**
     * Mixed into every Random seed in populate.
     */
    private long seed;

    /**
     * Returned by getSource. The constructor taking it rejects null.
     */
    private FeatureSource settings;

    /**
     * Requires non-null settings. Builds an 8-octave simplex generator from the same seed at scale
     * 0.125. It does not allocate the cache arrays, which only the no-argument constructor
     * creates.
     */
    public JungleTreeGenerator2(long seed, FeatureSource settings) {
        if ( settings == null ) throw new NullPointerException();

        this.seed = seed;
        this.settings = settings;

        this.noiseGenerator = new SimplexOctaveGenerator(seed, 8);
        this.noiseGenerator.setScale(0.125);
    }

    @Override
    public final void populate(Schematic target, int originX, int originY, int originZ) {
        if ( target == null ) throw new NullPointerException();


        // The working box is origin ± getOffset() on each axis, clipped to the target. For
        // example, originX 100 with a target X range of 90..200 gives minX 90 and maxX 135.
        int minX = Math.max(target.getMinX(), originX - getOffset()[0]);
        int minY = Math.max(target.getMinY(), originY - getOffset()[1]);
        int minZ = Math.max(target.getMinZ(), originZ - getOffset()[2]);
        int maxX = Math.min(target.getMaxX(), originX + getOffset()[0]);
        int maxY = Math.min(target.getMaxY(), originY + getOffset()[1]);
        int maxZ = Math.min(target.getMaxZ(), originZ + getOffset()[2]);
        // Flag grid for hollowed cells. Its size is the clipped span, at least 1 on each axis, and
        // the negated lower corner is passed as the last three arguments. Spheres check inBounds
        // before touching it, so cells outside it are never flagged.
        Schematic hollowed = new Schematic("temp_boolean_flags", Math.max(1, maxX - minX), Math.max(1, maxY - minY), Math.max(1, maxZ - minZ), -minX, -minY, -minZ);

        // Objects.hash returns an int. The per-trunk seeds below multiply it in int arithmetic, so
        // the product can wrap before it is widened to long.
        Random random = new Random(Objects.hash(originX, originY, originZ, seed));
        // One to three trunks, since nextInt(3) gives 0 to 2.
        int branches = 1 + random.nextInt(3);
        for ( int b = 0; b < branches; b ++ ) {
            // Each trunk's stream is the base hash times b + 1. For b = 0 it is seeded the same as
            // random.
            Random rand = new Random(Objects.hash(originX, originY, originZ, seed) * (b + 1));

            double lean = 0.0;
            {
                double shiftX = 0.0;
                double shiftZ = 0.0;
                // Start offset by trunk index: b = 0 moves 2 along +X, b = 1 falls through to −2
                // on Z, and b = 2 takes +2 on Z.
                if ( b % 4 == 0 ) shiftX = 2.0;
                else if ( b % 3 == 0 ) shiftX = -2.0;
                else if ( b % 2 == 0 ) shiftZ = 2.0;
                else shiftZ = -2.0;
                // Tilt angle in [0, π/9), under 20 degrees.
                lean += rand.nextDouble() * (Math.PI / 9.0);
                Vector3 direction = new Vector3(0, 1, 0);
                // Straight up is tilted by lean about an axis chosen from b. b = 0 rotates by
                // −lean about Z, b = 1 uses the (0.5, 0, 0.5) diagonal, and b = 2 uses the (0.5,
                // 0, −0.5) diagonal.
                if ( b % 8 == 0 ) direction.rotateAroundAxis(new Vector3(0, 0, 1), -lean);
                else if ( b % 7 == 0 ) direction.rotateAroundAxis(new Vector3(0, 0, 1), lean);
                else if ( b % 6 == 0 ) direction.rotateAroundAxis(new Vector3(1, 0, 0), -lean);
                else if ( b % 5 == 0 ) direction.rotateAroundAxis(new Vector3(1, 0, 0), lean);
                else if ( b % 4 == 0 ) direction.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), lean);
                else if ( b % 3 == 0 ) direction.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), lean);
                else if ( b % 2 == 0 ) direction.rotateAroundAxis(new Vector3(0.5, 0, -0.5), lean);
                else direction.rotateAroundAxis(new Vector3(0.5, 0, 0.5), lean);

                Vector3 deviation = new Vector3(0.04, 0.09, 0.04);
                double limit = 0.5;
                TreeBranch trunk;
                ( trunk = new TreeBranch(
                        rand,
                        direction,
                        deviation,
                        limit,
                        originX + shiftX, originY + 0.0, originZ + shiftZ,
                        3, 6
                ) ).setScale(new Vector3(1.02, 1.02, 1.02));
                trunk.translate(0.0, 0.7, 0.0);

                double firstLeg;
                // The first radius lies in [4, 11) and the second is 0.7 of it, e.g. 8 and 5.6.
                // Both get factor 0.98.
                double secondLeg = (firstLeg = 4 + (rand.nextDouble() * 7)) * 0.7;
                trunk.setRadii(new double[] { firstLeg, secondLeg }, new double[] { 0.98, 0.98 });

                // Branches waiting to be grown. Forks are appended and taken in FIFO order once
                // the current branch stops.
                LinkedList<TreeBranch> queue = new LinkedList<>();
                queue.add(trunk);

                boolean done = false;
                TreeBranch current = queue.removeFirst();
                while (!done) {
                    // About 2% of steps fork the branch being grown. The fork gets spread 0.5,
                    // step range 3 to 8 and radii at 0.8 of the current ones, then waits in the
                    // queue.
                    if ( rand.nextDouble() < 0.02 ) {
                        TreeBranch copy = current.fork();
                        copy.setSpread(0.5, 0.5);
                        copy.setStepRange(3, 8);
                        new Vector3(0.09, 0.09, 0.09);

                        double[] copySegs = copy.getRadii();
                        // The array is scaled in place before it is passed back to setRadii.
                        copySegs[0] *= 0.8;
                        copySegs[1] *= 0.8;
                        copy.setRadii(copySegs, copy.getFactors());

                        queue.addLast(copy);
                    }


                    // Half of each radius sizes the sphere: the outer wood reach and the inner
                    // hollow. With radii 8 and 5.6, wood reaches 4 and the hollow 2.8.
                    double primaryRadius = current.getRadii()[0] / 2.0;
                    double secondaryRadius = current.getRadii()[1] / 2.0;
                    double centerX = current.getX();
                    double centerY = current.getY();
                    double centerZ = current.getZ();
                    // Thickness 1 allows a one-block leaf band just outside the wood.
                    placeSphere(target, hollowed, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, BlockPreset.AIR, 1,
                            centerX,centerY,centerZ, primaryRadius,secondaryRadius
                    );

                    // The stop test below compares this step's halves, taken before grow, with the
                    // first radius read after grow.
                    current.grow();
                    // A branch ends once its first radius is at most 1.62 or the wall gets thin.
                    // At the starting 0.7 ratio, the second test holds only when primaryRadius <
                    // 4/3, since 0.3·r < 0.4; with 4 and 2.8, 3.6 < 2.8 is false. An ended branch
                    // hands over to the next queued one, and an empty queue ends the trunk.
                    if ( current.getRadii()[0] <= 1.62 || primaryRadius - 0.4 < secondaryRadius ) {
                        if ( queue.isEmpty() ) {
                            done = true;
                        } else {
                            current = queue.removeFirst();
                        }
                    }
                }
            }
        }

        // nextInt(1) is always 0, so there are exactly two passes. The draw still advances random.
        int canopies = 2 + random.nextInt(1);
        for ( int c = 0; c < canopies; c ++ ) {
            // Seeds match trunks b = 0 and b = 1, so each pass starts from the same stream as the
            // trunk of the same index and draws the same lean.
            Random rand = new Random(Objects.hash(originX, originY, originZ, seed) * (c + 1));
            double lean = 0.0;
            {
                double shiftX = 0.0;
                double shiftZ = 0.0;
                // Offsets are one block here: c = 0 goes +X and c = 1 goes −Z.
                if ( c % 4 == 0 ) shiftX = 1.0;
                else if ( c % 3 == 0 ) shiftX = -1.0;
                else if ( c % 2 == 0 ) shiftZ = 1.0;
                else shiftZ = -1.0;

                lean += rand.nextDouble() * (Math.PI / 9.0);
                // These branches start pointing down and are tilted by the same index-based axis
                // choice as the trunks.
                Vector3 direction = new Vector3(0, -1, 0);
                if ( c % 8 == 0 ) direction.rotateAroundAxis(new Vector3(0, 0, 1), -lean);
                else if ( c % 7 == 0 ) direction.rotateAroundAxis(new Vector3(0, 0, 1), lean);
                else if ( c % 6 == 0 ) direction.rotateAroundAxis(new Vector3(1, 0, 0), -lean);
                else if ( c % 5 == 0 ) direction.rotateAroundAxis(new Vector3(1, 0, 0), lean);
                else if ( c % 4 == 0 ) direction.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), lean);
                else if ( c % 3 == 0 ) direction.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), lean);
                else if ( c % 2 == 0 ) direction.rotateAroundAxis(new Vector3(0.5, 0, -0.5), lean);
                else direction.rotateAroundAxis(new Vector3(0.5, 0, 0.5), lean);

                Vector3 deviation = new Vector3(0.04, 0.09, 0.04);
                double limit = 0.5;
                TreeBranch trunk;
                ( trunk = new TreeBranch(
                        rand,
                        direction,
                        deviation,
                        limit,
                        originX + shiftX, originY + 0.0, originZ + shiftZ,
                        3, 8
                ) ).setScale(new Vector3(1.02, 1.02, 1.02));
                // Shifted one block along +X instead of upward.
                trunk.translate(1.0, 0.0, 0.0);

                double firstLeg;
                // A single radius in [3, 6). There is no inner radius, so this pass carves no
                // hollow tube.
                firstLeg = 3 + (rand.nextDouble() * 3);
                trunk.setRadii(new double[] { firstLeg }, new double[] { 0.98 });

                LinkedList<TreeBranch> queue = new LinkedList<>();
                queue.add(trunk);

                boolean done = false;
                TreeBranch current = queue.removeFirst();
                while (!done) {
                    if ( rand.nextDouble() < 0.02 ) {
                        TreeBranch copy = current.fork();
                        copy.setSpread(0.5, 0.5);
                        copy.setStepRange(3, 8);
                        new Vector3(0.09, 0.09, 0.09);

                        double[] copySegs = copy.getRadii();
                        copySegs[0] *= 0.8;
                        copy.setRadii(copySegs, copy.getFactors());

                        queue.addLast(copy);
                    }

                    double primaryRadius = current.getRadii()[0] / 2.0;
                    // Zero inner radius: only a cell lying exactly on the branch position can be
                    // carved and flagged.
                    double secondaryRadius = 0.0;
                    double centerX = current.getX();
                    double centerY = current.getY();
                    double centerZ = current.getZ();
                    // Thickness 0 makes the leaf band rx < d < rx empty, so these spheres place
                    // only wood and inner blocks.
                    placeSphere(target, hollowed, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, BlockPreset.AIR, 0,
                            centerX,centerY,centerZ, primaryRadius,secondaryRadius
                    );

                    current.grow();
                    // Only the radius limit ends a branch here, since there is no inner radius to
                    // compare.
                    if ( current.getRadii()[0] <= 1.62 ) {
                        if ( queue.isEmpty() ) {
                            done = true;
                        } else {
                            current = queue.removeFirst();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getWidth() {
        return 70;
    }

    @Override
    public final int getHeight() {
        return 60;
    }

    @Override
    public final int getDepth() {
        return 70;
    }

    @Override
    public final int[] getOffset() {
        // Half of getWidth, getHeight and getDepth. populate uses it as the reach from the origin
        // on each axis.
        return new int[] { 35, 30, 35 };
    }

    @Override
    public final FeatureSource getSource() {
        return settings;
    }

    @Override
    public final String getName() {
        return "maugly_jungle_tree";
    }

    @Override
    public final Schematic getWorld() {
        return null;
    }



    /**
     * Allocates only the 16x16 noise cache. Seed, settings and the noise generator stay unset.
     */
    public JungleTreeGenerator2() {
        this.noiseCache = new double[16][16];
        this.cacheFlags = new boolean[16][16];
    }

    private SimplexOctaveGenerator noiseGenerator;
    // Per-column cache, indexed by the block coordinates within their 16x16 chunk
    private double[][] noiseCache;
    /**
     * Marks which cache entries hold a value. clearCache resets only these flags and leaves old
     * numbers in noiseCache, which then read as absent.
     */
    private boolean[][] cacheFlags;

    private boolean isCached(int x, int z) {
        // x - (x >> 4 << 4) maps any coordinate into 0 to 15, negatives included: −1 >> 4 is −1,
        // << 4 gives −16, and −1 − (−16) = 15.
        return cacheFlags[x - (x >> 4 << 4)][z - (z >> 4 << 4)];
    }

    private double getCached(int x, int z) {
        return noiseCache[x - (x >> 4 << 4)][z - (z >> 4 << 4)];
    }

    private void setCached(int x, int z, double h) {
        noiseCache[x - (x >> 4 << 4)][z - (z >> 4 << 4)] = h;
        // Setting the flag after storing the value makes isCached report the entry as present.
        cacheFlags[x - (x >> 4 << 4)][z - (z >> 4 << 4)] = true;
    }

    private void clearCache() {
        for ( int x = 0; x < 16; x ++ ) for ( int z = 0; z < 16; z ++ ) cacheFlags[x][z] = false;
    }


    /**
     * Stamps one branch step as shells around (x, y, z) by distance d. Cells with d ≤ ry are
     * carved and flagged. Cells with ry < d ≤ rx − 1.2 get inner, rx − 1.2 < d ≤ rx gets wood, and
     * rx < d < rx + branchThickness may get leaves.
     */
    private void placeSphere(
            Schematic target,
            Schematic hollowed,
            BlockPreset wood,
            BlockPreset leaves,
            BlockPreset inner,
            BlockPreset air,
            int branchThickness,
            double x,
            double y,
            double z,
            double rx,
            double ry
    ) {
        if ( target == null || wood == null || leaves == null || inner == null || air == null ) throw new NullPointerException();
        if ( rx < 0 || ry < 0 ) throw new IllegalArgumentException("radii must be positive");
        // Skips spheres whose centre lies farther from the target than their full reach.
        if ( target.distanceToBounds(x, y, z) > rx+branchThickness ) return;


        // The box uses rx + branchThickness on all three axes, including y, even though ry only
        // sets the carved core.
        int fromX = (int) Math.round(x - rx) - branchThickness;
        int toX = (int) Math.round(x + rx) + branchThickness;
        int fromY = (int) Math.round(y - rx) - branchThickness;
        int toY = (int) Math.round(y + rx) + branchThickness;
        int fromZ = (int) Math.round(z - rx) - branchThickness;
        int toZ = (int) Math.round(z + rx) + branchThickness;

        // Both bounds are inclusive, so cells at the full reach are visited on every side.
        for ( int xx = fromX; xx <= toX; xx ++ ) for ( int yy = fromY; yy <= toY; yy ++ ) for ( int zz = fromZ; zz <= toZ; zz ++ ) {
                double distance = ChunkMath.distance(x, y, z, xx, yy, zz);
                if ( distance > rx+branchThickness ) continue;
                // Cells carved by an earlier sphere are skipped, so a later overlapping step
                // cannot refill the hollow with wood, inner or leaves.
                if ( hollowed.inBounds(xx, yy, zz) && hollowed.getBlock(xx, yy, zz) != null && (Boolean) hollowed.getBlock(xx, yy, zz) ) continue;

                if ( distance <= ry ) {
                    if ( hollowed.inBounds(xx, yy, zz) ) hollowed.setBlock(true, xx, yy, zz);

                    // Only wood, leaves or inner blocks are cleared here, and they become
                    // BlockPreset.AIR rather than the air argument. Any other block stays.
                    if ( target.inBounds(xx, yy, zz) && ((BlockPreset) target.getBlock(xx, yy, zz)).isOneOf(wood, leaves, inner) ) target.setBlock(BlockPreset.AIR, xx, yy, zz);
                    continue;
                }

                if ( distance > rx && distance < rx + branchThickness ) {
                    if ( target.inBounds(xx, yy, zz) && ((BlockPreset) target.getBlock(xx, yy, zz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR) ) {
                        // Leaves go only into air or cave air, and only where |noise| ≤ 0.2, which
                        // leaves a patchy shell.
                        if ( -Math.abs(noiseGenerator.noise(xx, yy, zz, 1.9, 0.5, true)) + 0.2 >= 0.0 ) target.setBlock(leaves, xx, yy, zz);
                    }
                } else if ( distance > ry && distance <= rx && distance > rx - 1.2 ) {
                    // Wood never replaces inner, so the core laid by earlier spheres survives the
                    // next sphere's wall.
                    if ( target.inBounds(xx, yy, zz) && !((BlockPreset) target.getBlock(xx, yy, zz)).isOneOf(inner) ) target.setBlock(wood, xx, yy, zz);
                } else if ( distance > ry && distance <= rx - 1.2 ) {
                    target.setBlock(inner, xx, yy, zz);
                }
            }
    }

    /**
     * Ellipsoidal leaf cluster with radii rx, ry and rz. underCut raises the lower y limit to
     * flatten the bottom. When strands is set, some leaves get hanging strands; when vines is set,
     * vines are hung on free neighbours.
     */
    private void placeCanopy(Random rand, Schematic target, BlockPreset leaves, BlockPreset log, double x, double y, double z, double rx, double ry, double rz, boolean vines, boolean strands, int underCut) {
        if ( rand == null || target == null || leaves == null ) throw new NullPointerException();
        if ( rx < 0 || ry < 0 || rz < 0 ) throw new IllegalArgumentException("radius can't be negative");
        if ( underCut < 0 ) throw new IllegalArgumentException("underCut must be positive");
        // Returns early when the centre is farther from the target than the largest radius.
        if ( target.distanceToBounds(x, y, z) > ChunkMath.max(rx, ry, rz) ) return;


        int cx = (int) Math.round(x);
        int cy = (int) Math.round(y);
        int cz = (int) Math.round(z);
        // Before the fill, logs are set every 5 blocks along the three axes through the rounded
        // centre, stopping short of radius − 1. With x = 0 and rx = 12, the X axis gets 10, 5, 0,
        // −5 and −10, and the centre is set on both passes.
        for ( int xx = (int) Math.round(x); xx < x+rx-1; xx += 5 ) target.setBlock(log, xx, cy, cz);
        for ( int xx = (int) Math.round(x); xx > x-rx+1; xx -= 5 ) target.setBlock(log, xx, cy, cz);
        for ( int yy = (int) Math.round(y); yy < y+ry-1; yy += 5 ) target.setBlock(log, cx, yy, cz);
        for ( int yy = (int) Math.round(y); yy > y-ry+1; yy -= 5 ) target.setBlock(log, cx, yy, cz);
        for ( int zz = (int) Math.round(z); zz < z+rz-1; zz += 5 ) target.setBlock(log, cx, cy, zz);
        for ( int zz = (int) Math.round(z); zz > z-rz+1; zz -= 5 ) target.setBlock(log, cx, cy, zz);

        int fromX = (int) Math.round(x - rx);
        int toX = (int) Math.round(x + rx);
        // underCut raises only the lower y bound, which cuts off the bottom of the ellipsoid.
        int fromY = (int) Math.round(y - ry) + underCut;
        int toY = (int) Math.round(y + ry);
        int fromZ = (int) Math.round(z - rz);
        int toZ = (int) Math.round(z + rz);
        for ( int xx = fromX; xx <= toX; xx ++ ) for ( int yy = fromY; yy <= toY; yy ++ ) for ( int zz = fromZ; zz <= toZ; zz ++ ) {
            if ( !target.inBounds(xx, yy, zz) ) continue;

            double hMod = -Math.abs(noiseGenerator.noise(xx, yy, zz, 1.9, 0.5, true));
            double nxx = xx - x;
            double nyy = yy - y;
            double nzz = zz - z;
            // Noisy ellipsoid test: with e the normalised squared distance, a cell is kept when e
            // ≤ 1.1 − |noise|. With zero noise, cells slightly outside the ellipsoid (e up to 1.1)
            // still qualify.
            if ( hMod + 0.1 + (1.0 - (((nxx*nxx)/(rx*rx) + (nyy*nyy)/(ry*ry) + (nzz*nzz)/(rz*rz))) ) < 0.0 ) continue;

            // Only air and cave air receive leaves, so existing blocks and logs set above are
            // kept.
            if ( ((BlockPreset) target.getBlock(xx, yy, zz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR) ) {
                target.setBlock(leaves, xx, yy, zz);

                // About 2.5% of placed leaves, when strands is set, start a strand reaching down to
                // 7–9 blocks below the centre height. The top cell of the strand then becomes a
                // log.
                boolean strand = strands && rand.nextDouble() < 0.025;
                // Drawn for every placed leaf, whether or not a strand starts.
                int strandLength = 7 + rand.nextInt(3);
                // With cy 50, strandLength 8 and yy 53, leaves fill y 53 down to 43, the last
                // value above cy − 8.
                for ( int len = yy; strand && len > cy-strandLength; len -- ) target.setBlock(leaves, xx, len, zz);
                if ( strand ) target.setBlock(log, xx, yy, zz);


                // When vines is set, 10% of placed leaves put a vine on each horizontal neighbour
                // that is air or cave air. Each side gets its own preset.
                boolean isVining = vines && rand.nextDouble() < 0.1;
                if ( isVining && target.inBounds(xx+1, yy, zz) && ((BlockPreset) target.getBlock(xx+1, yy, zz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR) ) target.setBlock(BlockPreset.VINE_WEST, xx+1, yy, zz);
                if ( isVining && target.inBounds(xx-1, yy, zz) && ((BlockPreset) target.getBlock(xx-1, yy, zz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR) ) target.setBlock(BlockPreset.VINE_EAST, xx-1, yy, zz);
                if ( isVining && target.inBounds(xx, yy, zz+1) && ((BlockPreset) target.getBlock(xx, yy, zz+1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR) ) target.setBlock(BlockPreset.VINE_NORTH, xx, yy, zz+1);
                if ( isVining && target.inBounds(xx, yy, zz-1) && ((BlockPreset) target.getBlock(xx, yy, zz-1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR) ) target.setBlock(BlockPreset.VINE_SOUTH, xx, yy, zz-1);
            }
        }
    }
}
