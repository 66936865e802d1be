/*
 * Grows one procedural jungle tree into a caller-supplied Schematic, built from thick upward limbs
 * and thinner downward roots. populate seeds a Random from the position and seed and gives each
 * limb its own Random, so the same inputs give the same tree. Each limb walks step by step. At
 * each step placeBlob stamps a sphere of core, bark and optional leaf shell, and queued forks run
 * after the current limb ends. Thin upward tips get a canopy of leaves, logs and vines from
 * placeLogsAndVines; both stamping methods share one seeded noise generator. A separate per-chunk
 * density grid, placed by setChunk, is read and written through bounds-checked helpers.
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

public final class JungleTreeGenerator implements ChunkPopulator
{
    private int layerCount, baseHeight, maxBranches;
    private FeatureSource config;
    private String label;
    private long seed;
    /**
     * Seeded simplex noise shared by placeBlob and placeLogsAndVines, so leaf and canopy gaps
     * repeat for a given seed.
     */
    private SimplexOctaveGenerator noise;
    /**
     * Indexed by chunk-local x and z and absolute y from 0 to 255; see getDensity for the index
     * math.
     */
    private double[][][] density;
    /**
     * Chunk coordinates set by setChunk; isInChunk turns them into a block range.
     */
    private int chunkX, chunkZ;

    /**
     * Creates an 8-octave noise generator at scale 1/8 from the seed; a null config is rejected at
     * once with NullPointerException.
     */
    public JungleTreeGenerator(long seed, FeatureSource config)
    {
        if (config == null)
        {
            throw new NullPointerException();
        }

        this.config = config;
        this.seed = seed;
        this.noise = new SimplexOctaveGenerator(seed, 8);
        this.noise.setScale(1.0 / 8);
    }

    @Override
    public final void populate(Schematic world, int branchX, int branchY, int branchZ)
    {
        if (world == null)
        {
            throw new NullPointerException();
        }

        // Objects.hash of the position and seed makes the tree deterministic per position.
        // nextInt(3) below yields 0 to 2, so there are 2 to 4 upward limbs.
        Random random = new Random(Objects.hash(branchX, branchY, branchZ, seed));

        int upCount = 2 + random.nextInt(3);

        for (int n = 0; n < upCount; ++n)
        {
            // Each limb's seed is the base hash times n+1, in wrapping int math, so limb 0 reuses
            // the base hash. The downward loop uses the same formula, so limb n up and limb n down
            // start from the same random stream.
            Random branchRandom = new Random(Objects.hash(branchX, branchY, branchZ, seed) * (n + 1));

            double shiftX = 0, shiftZ = 0;

            // Offsets each limb two blocks from the trunk point; for n = 0, 1, 2, 3 this gives
            // x+2, z-2, z+2 and x-2, and the pattern repeats at n = 4.
            if (n % 4 == 0)
            {
                shiftX = 2;
            }

            else if (n % 3 == 0)
            {
                shiftX = -2;
            }

            else if (n % 2 == 0)
            {
                shiftZ = 2;
            }

            else
            {
                shiftZ = -2;
            }

            Vector3 unit = new Vector3(0.0, 1.0, 0.0);

            // tilt of up to 20 degrees, in radians
            double angle = 0 + branchRandom.nextDouble() * 0.3490658503988659;

            // For n = 0 the tilt is about the z axis by -angle. For n = 1, 2, 3 and 4 it is about
            // the diagonal axes (0.5,0,0.5), (0.5,0,-0.5), (-0.5,0,0.5) and (-0.5,0,-0.5).
            if (n % 8 == 0)
            {
                unit.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), -angle);
            }

            else if (n % 7 == 0)
            {
                unit.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), angle);
            }

            else if (n % 6 == 0)
            {
                unit.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), -angle);
            }

            else if (n % 5 == 0)
            {
                unit.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), angle);
            }

            else if (n % 4 == 0)
            {
                unit.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), angle);
            }

            else if (n % 3 == 0)
            {
                unit.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), angle);
            }

            else if (n % 2 == 0)
            {
                unit.rotateAroundAxis(new Vector3(0.5, 0, -0.5), angle);
            }

            else
            {
                unit.rotateAroundAxis(new Vector3(0.5, 0, 0.5), angle);
            }

            Vector3 scale = new Vector3(0.04, 0.09, 0.04);
            Vector3 modifier = new Vector3(1.02, 1.02, 1.02);

            TreeBranch base = new TreeBranch(branchRandom, unit, scale, 0.5, branchX + shiftX, branchY + 0.0, branchZ + shiftZ, 3, 6);
            base.setScale(modifier);
            base.translate(0, 0.7, 0);
            // Length is in [6, 9), and this first radius halves into a blob radius of 3 up to just
            // under 4.5.
            double length = 6.0 + branchRandom.nextDouble() * 3;
            base.setRadii(new double[] {length}, new double[] {0.99});

            LinkedList<TreeBranch> q = new LinkedList<>();

            boolean stop = false;

            // base is dequeued straight away, so it is the limb being walked and the queue holds
            // only forks still waiting.
            q.add(base);

            base = q.removeFirst();

            while (!stop)
            {
                // Each step has a 2% chance to fork. Forks go to the back of the queue, so they
                // are walked in the order made, after the current limb ends.
                boolean fork = branchRandom.nextDouble() < 0.02;

                if (fork)
                {
                    TreeBranch forked = base.fork();
                    forked.setSpread(0.5, 0.5);
                    forked.setStepRange(3, 8);

                    double[] radii = forked.getRadii();
                    // The fork starts 20% thinner, for example a radius of 5.0 becomes 4.0.
                    radii[0] *= 0.8;
                    forked.setRadii(radii, forked.getFactors());
                    q.addLast(forked);
                }

                double radius = base.getRadii()[0] / 2;
                double cx = base.getX(), cy = base.getY(), cz = base.getZ();

                // The blob radius is half the first branch radius, and plus = 1 adds a one-block
                // shell where leaves may appear.
                placeBlob(world, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, 1, cx, cy, cz, radius);

                // grow runs after stamping, so the checks below see the new radius, while the
                // canopy is centred on the stamped point cx, cy, cz.
                base.grow();

                // A first radius of 1.62 or less, a blob radius of at most 0.81, marks a tip. It
                // gets a canopy whose Random is seeded from this limb's stream.
                if (base.getRadii()[0] <= 1.62)
                {
                    placeLogsAndVines(new Random(branchRandom.nextInt()), world, BlockPreset.JUNGLE_LEAVES, BlockPreset.JUNGLE_BARK, cx, cy, cz);
                }

                // The walk leaves only through this break, once the current limb is thin and no
                // fork waits. Otherwise a thin limb is swapped for the oldest fork, so the loop
                // depends on grow shrinking the radius.
                if (base.getRadii()[0] <= 1.62 && q.isEmpty())
                {
                    break;
                }

                else if (base.getRadii()[0] <= 1.62)
                {
                    base = q.removeFirst();
                }
            }
        }

        // downward branches

        int downCount = 4 + random.nextInt(3);

        // Downward limbs number 4 to 6. For n = 4 and 5 the shift is x+2 and z-2, and the tilt for
        // n = 5 is about the x axis by +angle.
        for (int n = 0; n < downCount; ++n)
        {
            Random branchRandom = new Random(Objects.hash(branchX, branchY, branchZ, seed) * (n + 1));

            double shiftX = 0, shiftZ = 0;

            if (n % 4 == 0)
            {
                shiftX = 2;
            }

            else if (n % 3 == 0)
            {
                shiftX = -2;
            }

            else if (n % 2 == 0)
            {
                shiftZ = 2;
            }

            else
            {
                shiftZ = -2;
            }

            Vector3 unit = new Vector3(0.0, -1.0, 0.0);

            // tilt of up to 20 degrees, in radians
            double angle = 0 + branchRandom.nextDouble() * 0.3490658503988659;

            if (n % 8 == 0)
            {
                unit.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), -angle);
            }

            else if (n % 7 == 0)
            {
                unit.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), angle);
            }

            else if (n % 6 == 0)
            {
                unit.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), -angle);
            }

            else if (n % 5 == 0)
            {
                unit.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), angle);
            }

            else if (n % 4 == 0)
            {
                unit.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), angle);
            }

            else if (n % 3 == 0)
            {
                unit.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), angle);
            }

            else if (n % 2 == 0)
            {
                unit.rotateAroundAxis(new Vector3(0.5, 0, -0.5), angle);
            }

            else
            {
                unit.rotateAroundAxis(new Vector3(0.5, 0, 0.5), angle);
            }

            Vector3 scale = new Vector3(0.04, 0.09, 0.04);
            Vector3 modifier = new Vector3(1.02, 1.02, 1.02);

            // Compared with upward limbs, these take a step range ending at 8 and sit one block
            // along x. Their length in [3, 6) gives blob radii of 1.5 up to just under 3, with
            // factor 0.98.
            TreeBranch b = new TreeBranch(branchRandom, unit, scale, 0.5, branchX + shiftX, branchY + 0.0, branchZ + shiftZ, 3, 8);
            b.setScale(modifier);
            b.translate(1.0, 0, 0);
            double length = 3.0 + branchRandom.nextDouble() * 3;
            b.setRadii(new double[] {length}, new double[] {0.98});

            LinkedList<TreeBranch> q = new LinkedList<>();

            boolean stop = false;

            q.add(b);

            b = q.removeFirst();

            while (!stop)
            {
                boolean fork = branchRandom.nextDouble() < 0.02;

                if (fork)
                {
                    TreeBranch forked = b.fork();
                    forked.setSpread(0.5, 0.5);
                    forked.setStepRange(3, 8);
                    new Vector3(0.09, 0.09, 0.09);

                    double[] radii = forked.getRadii();
                    radii[0] *= 0.8;
                    forked.setRadii(radii, forked.getFactors());
                    q.addLast(forked);
                }

                double radius = b.getRadii()[0] / 2;
                double cx = b.getX(), cy = b.getY(), cz = b.getZ();

                // With plus = 0 the leaf-shell test, dist greater than radius yet below radius,
                // can never pass. Roots therefore get only bark and core, and never a canopy.
                placeBlob(world, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, 0, cx, cy, cz, radius);

                b.grow();

                if (b.getRadii()[0] <= 1.62 && q.isEmpty())
                {
                    break;
                }

                else if (b.getRadii()[0] <= 1.62)
                {
                    b = q.removeFirst();
                }
            }
        }
    }

    @Override
    public final Schematic getWorld()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Stamps a sphere centred on a point: core inside radius-1.2, bark out to radius, and where
     * plus > 0, noisy leaves in a shell of width plus. Only world and bark are null-checked.
     */
    private void placeBlob(Schematic world, BlockPreset bark, BlockPreset leaves, BlockPreset core, int plus, double branchX, double branchY,
                           double branchZ, double radius)
    {
        if (world == null || bark == null)
        {
            throw new NullPointerException();
        }

        // Skips the whole box when the sphere cannot reach the schematic's bounds.
        if (world.distanceToBounds(branchX, branchY, branchZ) > radius + plus)
        {
            return;
        }

        // Bounds are rounded and the loops stop before the high end. For example, centre x 10.3,
        // radius 2 and plus 1 give lox 7 and hix 13, so x runs from 7 to 12.
        int lox = (int) Math.round(branchX - radius) - plus, hix = (int) Math.round(branchX + radius) + plus;
        int loy = (int) Math.round(branchY - radius) - plus, hiy = (int) Math.round(branchY + radius) + plus;
        int loz = (int) Math.round(branchZ - radius) - plus, hiz = (int) Math.round(branchZ + radius) + plus;

        for (int x = lox; x < hix; ++x)
        {
            for (int y = loy; y < hiy; ++y)
            {
                for (int z = loz; z < hiz; ++z)
                {
                    double dist;

                    if ((dist = ChunkMath.distance(branchX, branchY, branchZ, x, y, z)) > radius + plus)
                    {
                        continue;
                    }

                    // Leaves only replace air or cave air. The noise test keeps a block when 0.2 -
                    // |noise| is at least 0, that is when |noise| is 0.2 or less, so the shell
                    // comes out patchy.
                    if (dist > radius && dist < radius + plus && world.inBounds(x, y, z) &&
                            ((BlockPreset) world.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                    {
                        double value = -Math.abs(noise.noise(x, y, z, 1.9, 0.5, true));

                        value += 0.2;

                        if (value >= 0)
                        {
                            world.setBlock(leaves, x, y, z);
                        }
                    }

                    else if (dist <= radius && dist > radius - 1.2 && world.inBounds(x, y, z) &&
                            !((BlockPreset) world.getBlock(x, y, z)).isOneOf(core))
                    {
                        // Bark fills a band 1.2 thick just inside radius, 2.8 to 4 for radius 4.
                        // It does not overwrite core, so an overlapping later blob keeps the core
                        // from an earlier step.
                        world.setBlock(bark, x, y, z);
                    }

                    else if (dist <= radius - 1.2)
                    {
                        // Core overwrites whatever is there. With radius 1.2 or less, no cell
                        // qualifies, except at distance 0 when radius is exactly 1.2.
                        world.setBlock(core, x, y, z);
                    }
                }
            }
        }
    }

    /**
     * Builds a flattened canopy around a limb tip: short log spokes, an ellipsoid of leaves with
     * half-axes 6, 2 and 6 roughened by noise, and random hanging strands and vines. It draws from
     * the given Random once per leaf placed.
     */
    private void placeLogsAndVines(Random random, Schematic world, BlockPreset leaves, BlockPreset wood, double branchX, double branchY, double branchZ)
    {
        if (world == null || leaves == null)
        {
            throw new NullPointerException();
        }

        // Skips the canopy when the tip is farther from the schematic than ChunkMath.length(6, 2,
        // 6).
        if (world.distanceToBounds(branchX, branchY, branchZ) > ChunkMath.length(6.0, 2.0, 6.0))
        {
            return;
        }

        int cx = (int) Math.round(branchX), cy = (int) Math.round(branchY), cz = (int) Math.round(branchZ);

        // Each spoke starts at the rounded centre and steps by 5. For x = 10.0 only x 10 is set,
        // since 15 is not below 15.0. For x = 10.4 both 10 and 15 are set.
        for (int i = (int) Math.round(branchX); i < branchX + 6.0 - 1.0; i += 5)
        {
            world.setBlock(wood, i, cy, cz);
        }

        for (int i = (int) Math.round(branchX); i > branchX - 6.0 + 1.0; i -= 5)
        {
            world.setBlock(wood, i, cy, cz);
        }

        for (int i = (int) Math.round(branchY); i < branchY + 2.0 - 1.0; i += 5)
        {
            world.setBlock(wood, cx, i, cz);
        }

        for (int i = (int) Math.round(branchY); i > branchY - 2.0 + 1.0; i -= 5)
        {
            world.setBlock(wood, cx, i, cz);
        }

        for (int i = (int) Math.round(branchZ); i < branchZ + 6.0 - 1.0; i += 5)
        {
            world.setBlock(wood, cx, cy, i);
        }

        for (int i = (int) Math.round(branchZ); i > branchZ - 6.0 + 1.0; i -= 5)
        {
            world.setBlock(wood, cx, cy, i);
        }

        // The box spans the ellipsoid's half-axes, and the loops exclude the upper end.
        int lox = (int) Math.round(branchX - 6.0), hix = (int) Math.round(branchX + 6.0);
        int loy = (int) Math.round(branchY - 2.0), hiy = (int) Math.round(branchY + 2.0);
        int loz = (int) Math.round(branchZ - 6.0), hiz = (int) Math.round(branchZ + 6.0);

        for (int x = lox; x < hix; ++x)
        {
            for (int y = loy; y < hiy; ++y)
            {
                for (int z = loz; z < hiz; ++z)
                {
                    if (!world.inBounds(x, y, z))
                    {
                        continue;
                    }

                    // Each offset is squared and divided by the squared half-axis, so the sum is 1
                    // on the ellipsoid surface.
                    double dx = (x - branchX) * (x - branchX) / 36.0;
                    double dy = (y - branchY) * (y - branchY) / 4.0;
                    double dz = (z - branchZ) * (z - branchZ) / 36.0;

                    double noiseVal = -Math.abs(noise.noise(x, y, z, 1.9, 0.5, true));

                    noiseVal += 0.1;

                    // The score is 1.1 - |noise| - sum. At the centre a noise of 0.3 scores 0.8
                    // and keeps a leaf, while on the surface a leaf needs |noise| of 0.1 or less.
                    noiseVal += 1.0 - (dx + dy + dz);

                    if (!(noiseVal < 0) && ((BlockPreset) world.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                    {
                        world.setBlock(leaves, x, y, z);

                        // Both draws happen for every leaf, whether or not it hangs. This keeps
                        // the random sequence tied to the leaf count alone, and hangLength is 7 to
                        // 9.
                        boolean hangLeaves = random.nextDouble() < 0.025;
                        int hangLength = 7 + random.nextInt(3);

                        // Fills air below the leaf down to cy - hangLength + 1. The start cell
                        // already holds a leaf and is skipped, and the line after this loop
                        // replaces it with wood.
                        for (int y2 = y; hangLeaves && y2 > cy - hangLength; --y2)
                        {
                            if (world.inBounds(x, y2, z) && ((BlockPreset) world.getBlock(x, y2, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                            {
                                world.setBlock(leaves, x, y2, z);
                            }
                        }

                        if (hangLeaves)
                        {
                            world.setBlock(wood, x, y, z);
                        }

                        // One 10% draw decides vines for all four sides; each side is then placed
                        // only if it lies within bounds and is air or cave air.
                        boolean addVines = random.nextDouble() < 0.1;

                        if (addVines && world.inBounds(x + 1, y, z) && ((BlockPreset) world.getBlock(x + 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_WEST, x + 1, y, z);
                        }

                        if (addVines && world.inBounds(x - 1, y, z) && ((BlockPreset) world.getBlock(x - 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_EAST, x - 1, y, z);
                        }

                        if (addVines && world.inBounds(x, y, z + 1) && ((BlockPreset) world.getBlock(x, y, z + 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_NORTH, x, y, z + 1);
                        }

                        if (addVines && world.inBounds(x, y, z - 1) && ((BlockPreset) world.getBlock(x, y, z - 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_SOUTH, x, y, z - 1);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getWidth()
    {
        // The fixed extents are 70 by 60 by 70, and getOffset returns half of each.
        return 70;
    }

    @Override
    public final int getHeight()
    {
        return 60;
    }

    @Override
    public final int getDepth()
    {
        return 70;
    }

    @Override
    public final int[] getOffset()
    {
        // Each value is half the matching extent: 35 of 70, 30 of 60 and 35 of 70.
        return new int[] {35, 30, 35};
    }

    @Override
    public final FeatureSource getSource()
    {
        return config;
    }

    @Override
    public final String getName()
    {
        return "maugly_jungle_tree";
    }

    public JungleTreeGenerator()
    {
        super();
        // Allocates one cell per block of a chunk column, 16 by 256 by 16, for the density helpers
        // below.
        this.density = new double[16][256][16];
    }

    private double getDensity(int x, int y, int z)
    {
        if (y < 0 || y > 255)
        {
            throw new IllegalArgumentException();
        }

        // x - (x >> 4 << 4) is x modulo 16 rounded toward negative infinity; for x = -3 it gives
        // -3 - (-16) = 13. Only y is range-checked here; x and z are not checked against the
        // current chunk.
        return density[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)];
    }

    private void setDensity(int x, int y, int z, double val)
    {
        // Writes outside y 0 to 255 or outside the current chunk are dropped silently, not
        // rejected.
        if (y >= 0 && y <= 255 && isInChunk(x, z))
        {
            density[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)] = val;
        }
    }

    private void raiseDensity(int x, int y, int z, double val)
    {
        if (y >= 0 && y <= 255 && isInChunk(x, z))
        {
            // Keeps the larger of the stored value and val, so repeated calls can only raise a
            // cell.
            if (density[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)] < val)
            {
                density[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)] = val;
            }
        }
    }

    private void lowerDensity(int x, int y, int z, double val)
    {
        if (y >= 0 && y <= 255 && isInChunk(x, z))
        {
            // Keeps the smaller of the stored value and val, the mirror of raiseDensity.
            if (density[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)] > val)
            {
                density[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)] = val;
            }
        }
    }

    private void fillDensity(double val)
    {
        // Resets all 16 × 256 × 16 = 65536 cells, whatever chunk is current.
        for (int x = 0; x < 16; ++x)
        {
            for (int y = 0; y < 256; ++y)
            {
                for (int z = 0; z < 16; ++z)
                {
                    density[x][y][z] = val;
                }
            }
        }
    }

    private void setChunk(int chunkX, int chunkZ)
    {
        // Must be called before the set, raise and lower helpers, which use these values through
        // isInChunk to filter writes.
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    private boolean isInChunk(int x, int z)
    {
        // Chunk c covers blocks c*16 through c*16+15; for chunkX = -1 that is x from -16 to -1.
        if (x < (chunkX << 4) || x >= (chunkX << 4) + 16 || z < (chunkZ << 4) || z >= (chunkZ << 4) + 16)
        {
            return false;
        }

        else
        {
            return true;
        }
    }
}
