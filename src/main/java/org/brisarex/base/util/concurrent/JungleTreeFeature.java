package org.brisarex.base.util.concurrent;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import com.google.common.util.concurrent.UncheckedExecutionException;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.ConcurrentInitializer;
import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

/**
 * Grows one to three hollow, leaf-fringed trunks and two downward roots around a feature point,
 * all fixed by the seed and the point. The class also holds helpers that unwrap and rewrap
 * ExecutionException causes.
 */
public final class JungleTreeFeature implements ChunkPopulator
{
    // fields
    private long seed;
    private FeatureSource config;
    private SimplexOctaveGenerator noiseGenerator;

    private int minX;
    private int minY;
    private int minZ;

    private JungleTreeFeature()
    {
    }

    /**
     * Returns null when there is nothing to wrap: a null exception or one without a cause. A
     * RuntimeException or Error cause is thrown unchanged instead, so only checked causes come
     * back wrapped.
     */
    public static ConcurrentException toChecked(ExecutionException exception)
    {
        if (exception != null && exception.getCause() != null)
        {
            rethrowUncheckedCause(exception);
            return new ConcurrentException(exception.getMessage(), exception.getCause());
        }
        return null;
    }

    /**
     * Same unwrapping as toChecked, but a checked cause is returned inside an
     * UncheckedExecutionException, so callers need no throws clause.
     */
    private static UncheckedExecutionException toUnchecked(ExecutionException exception)
    {
        if (exception != null && exception.getCause() != null)
        {
            rethrowUncheckedCause(exception);
            return new UncheckedExecutionException(exception.getMessage(), exception.getCause());
        }
        return null;
    }

    /**
     * Throws only when toChecked produced a wrapper; a null exception or one without a cause
     * returns normally.
     */
    private static void throwChecked(ExecutionException exception) throws ConcurrentException
    {
        ConcurrentException wrapped;
        if ((wrapped = toChecked(exception)) != null)
        {
            throw wrapped;
        }
    }

    /**
     * Returns normally for a null exception or one without a cause; unchecked causes already
     * escape from toUnchecked itself.
     */
    private static void throwUnchecked(ExecutionException exception)
    {
        UncheckedExecutionException wrapped = toUnchecked(exception);
        if (wrapped != null)
        {
            throw wrapped;
        }
    }

    /**
     * Only a non-null throwable that is neither a RuntimeException nor an Error passes the check;
     * the same instance is returned so the call can be used inline.
     */
    static Throwable requireChecked(Throwable throwable)
    {
        Validate.isTrue(throwable != null && !(throwable instanceof RuntimeException) && !(throwable instanceof Error),
            "Not a checked exception: ".concat(String.valueOf(throwable)), new Object[0]);
        return throwable;
    }

    // runtime exceptions and errors behind the execution exception are thrown as they are
    private static void rethrowUncheckedCause(ExecutionException exception)
    {
        if (exception.getCause() instanceof RuntimeException)
        {
            throw (RuntimeException) exception.getCause();
        }
        if (exception.getCause() instanceof Error)
        {
            throw (Error) exception.getCause();
        }
    }

    /**
     * A null initializer yields null without calling anything.
     */
    private static Object initialize(ConcurrentInitializer<?> initializer) throws ConcurrentException
    {
        if (initializer != null)
        {
            return initializer.get();
        }
        return null;
    }

    /**
     * The checked wrapper is dropped and only its cause is carried into the unchecked exception.
     */
    private static Object initializeUnchecked(ConcurrentInitializer<?> initializer)
    {
        try
        {
            return initialize(initializer);
        }
        catch (ConcurrentException e)
        {
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * Returns whichever value the map holds for the key afterwards: the earlier one when another
     * put won, otherwise the given value. A null map returns null.
     */
    @SuppressWarnings("unchecked")
    private static Object putIfAbsent(ConcurrentMap map, Object key, Object value)
    {
        if (map == null)
        {
            return null;
        }
        Object existing;
        if ((existing = map.putIfAbsent(key, value)) != null)
        {
            return existing;
        }
        return value;
    }

    /**
     * The initializer runs only when get finds no entry, but two threads can both see the key
     * missing and both run it. putIfAbsent then keeps the first value and both callers receive it.
     * A null map or initializer returns null.
     */
    private static Object createIfAbsent(ConcurrentMap map, Object key, ConcurrentInitializer<?> initializer)
        throws ConcurrentException
    {
        if (map != null && initializer != null)
        {
            Object current;
            if ((current = map.get(key)) == null)
            {
                return putIfAbsent(map, key, initializer.get());
            }
            return current;
        }
        return null;
    }

    /**
     * Same as createIfAbsent, with a failing initializer surfacing as UncheckedExecutionException
     * around the original cause.
     */
    private static Object createIfAbsentUnchecked(ConcurrentMap map, Object key, ConcurrentInitializer<?> initializer)
    {
        try
        {
            return createIfAbsent(map, key, initializer);
        }
        catch (ConcurrentException e)
        {
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * Wraps a value that is already known; the future is done at once.
     */
    private static Future immediateFuture(Object value)
    {
        return new ImmediateFuture(value);
    }

    /**
     * config must be non-null. The noise generator takes eight octaves from the same seed, so leaf
     * fringes repeat for a given seed.
     */
    public JungleTreeFeature(long seed, FeatureSource config)
    {
        super();
        if (config == null)
        {
            throw new NullPointerException();
        }
        this.seed = seed;
        this.config = config;

        noiseGenerator = new SimplexOctaveGenerator(seed, 8);
        // Block coordinates are multiplied by 0.125, so the noise varies over spans of about eight
        // blocks.
        noiseGenerator.setScale(0.125);
    }

    /**
     * Builds trunks and roots centred on the feature point directly into world. tempWorld only
     * records positions that were already hollowed, so overlapping spheres cannot refill them.
     */
    @Override
    public final void populate(Schematic world, int featureX, int featureY, int featureZ)
    {
        if (world == null)
        {
            throw new NullPointerException();
        }


        // work out world boundaries (to avoid placing blocks outside of the world data structure)
        // object width, height and depth divided by 2 (applied separately to + and - co-ordinates)
        int halfWidth = getWidth() / 2;
        int halfHeight =  getHeight() / 2;
        int halfDepth =  getDepth() / 2;

        // calculate min/max co-ordinates of temp world
        int minWorldX = Math.max(world.getMinX(), featureX - halfWidth);
        int minWorldY = Math.max(world.getMinY(), featureY - halfHeight);
        int minWorldZ = Math.max(world.getMinZ(), featureZ - halfDepth);
        // Example: featureX 100 with half width 35 in a world spanning X 0 to 200 gives 65 to 135.
        // Near an edge the range is clipped to the world, and the temp world's sizes are kept at
        // least 1.
        int maxWorldX = Math.min(world.getMaxX(), featureX + halfWidth);
        int maxWorldY = Math.min(world.getMaxY(), featureY + halfHeight);
        int maxWorldZ = Math.min(world.getMaxZ(), featureZ + halfDepth);


        // set up temp world
        // it stores boolean flags as the "content" instead of full block data objects
        Schematic tempWorld = new Schematic("temp_boolean_flags",
            Math.max(1, maxWorldX - minWorldX), // width (>0)
            Math.max(1, maxWorldY - minWorldY), // height (>0)
            Math.max(1, maxWorldZ - minWorldZ), // depth (>0)
            -minWorldX, -minWorldY, -minWorldZ);


        // declare local variables, reused across iterations
        Vector3 scale;
        Vector3 direction;
        Vector3 startSize;
        TreeBranch treeRoot;
        LinkedList<TreeBranch> branches;
        double branchLength;
        double branchRadius;
        double shiftX;
        double shiftZ;
        double rotateAngle;
        double branchX;
        double branchY;
        double branchZ;
        double branchWidth;
        double branchDepth;
        double[] sizes;
        TreeBranch currentBranch;
        TreeBranch newBranch;
        boolean finished;
        boolean spawnNewBranch;
        boolean branchEnded;
        Random rand;

        // one generator decides how many trunks and roots are built
        Random layoutRandom = new Random(Objects.hash(featureX, featureY, featureZ, seed));

        // build the core trunk
        int trunkCount = 1 + layoutRandom.nextInt(3);

        // Layout and per-trunk generators are seeded from Objects.hash of the point and seed,
        // which is stable across runs, so a point always grows the same tree. trunkCount is 1 to
        // 3, so i is 0, 1 or 2: trunk 0 starts 2 blocks toward +X and is tilted about Z, trunk 1
        // starts 2 blocks toward -Z, and trunk 2 starts 2 blocks toward +Z.
        for (int i = 0; i < trunkCount; i++)
        {
            // set up random seed
            rand = new Random(Objects.hash(featureX, featureY, featureZ, seed) * (i + 1));

            // calculate rotation
            shiftX = 0d;
            shiftZ = 0d;
            if (i % 4 == 0)
            {
                shiftX = 2d;
            }
            else if (i % 3 == 0)
            {
                shiftX = -2d;
            }
            else if (i % 2 == 0)
            {
                shiftZ = 2d;
            }
            else
            {
                shiftZ = -2d;
            }

            // rotate current direction
            direction = new Vector3(0d, 1d, 0d);
            rotateAngle = 0d + (rand.nextDouble() * (Math.PI / 9d)); // random angle from 0d to pi/9

            if (i % 8 == 0)
            {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), -rotateAngle);
            }
            else if (i % 7 == 0)
            {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), rotateAngle);
            }
            else if (i % 6 == 0)
            {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), -rotateAngle);
            }
            else if (i % 5 == 0)
            {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), rotateAngle);
            }
            else if (i % 4 == 0)
            {
                direction.rotateAroundAxis(new Vector3(-0.5d, 0d, -0.5d), rotateAngle);
            }
            else if (i % 3 == 0)
            {
                direction.rotateAroundAxis(new Vector3(-0.5d, 0d, 0.5d), rotateAngle);
            }
            else if (i % 2 == 0)
            {
                direction.rotateAroundAxis(new Vector3(0.5d, 0d, -0.5d), rotateAngle);
            }
            else
            {
                direction.rotateAroundAxis(new Vector3(0.5d, 0d, 0.5d), rotateAngle);
            }

            startSize = new Vector3(0.04d, 0.09d, 0.04d);
            scale = new Vector3(1.02d, 1.02d, 1.02d);

            treeRoot = new TreeBranch(rand, direction, startSize, 0.5d, featureX + shiftX, featureY + 0d, featureZ + shiftZ, 3, 6);
            treeRoot.setScale(scale);
            treeRoot.translate(0d, 0.7d, 0d);

            // calculate trunk length and radius
            branchLength = 4d + rand.nextDouble() * 7d;
            // The inner size starts at 70% of the outer. Length 10 gives sizes 10 and 7, which are
            // halved below to radii 5 and 3.5, leaving a wall 1.5 thick.
            branchRadius = branchLength * 0.7d;
            treeRoot.setRadii(new double[]{branchLength, branchRadius}, new double[]{0.98d, 0.98d});

            branches = new LinkedList<TreeBranch>();
            branches.add(treeRoot);

            finished = false;
            // The root is taken out before the loop. branches then holds only split-off branches
            // waiting their turn, served first in, first out.
            currentBranch = branches.removeFirst();
            while (!finished)
            {
                // chance of spawning an extra branch
                spawnNewBranch = rand.nextDouble() < 0.02d;

                if (spawnNewBranch)
                {
                    newBranch = currentBranch.fork();
                    newBranch.setSpread(0.5d, 0.5d);
                    newBranch.setStepRange(3, 8);

                    direction = new Vector3(0.09d, 0.09d, 0.09d);
                    // A split branch gets 80% of its sizes. Both entries are scaled, so the
                    // inner-to-outer ratio carries over.
                    sizes = newBranch.getRadii();
                    sizes[0] *= 0.8d;
                    sizes[1] *= 0.8d;
                    newBranch.setRadii(sizes, newBranch.getFactors());

                    // store it so we know where to iterate from next
                    branches.addLast(newBranch);
                }

                // half of the branch sizes give the outer and inner radius
                branchWidth = currentBranch.getRadii()[0] / 2;
                branchDepth = currentBranch.getRadii()[1] / 2;

                branchX = currentBranch.getX();
                branchY = currentBranch.getY();
                branchZ = currentBranch.getZ();

                // Trunks use border 1, which gives the one-block leaf fringe around each sphere.
                carveSphere(world, tempWorld, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, BlockPreset.AIR,
                    1, branchX, branchY, branchZ, branchWidth, branchDepth);

                currentBranch.grow();
                finished = false;

                // handle the branch ending
                branchEnded = currentBranch.getRadii()[0] <= 1.62d || (branchWidth - 0.4d) < branchDepth;
                // Width and depth are the radii from before step, while the size check reads after
                // it. A branch ends when its outer size drops to 1.62 or below, or its wall (outer
                // minus inner radius) is under 0.4. At length 4 the wall is 2 - 1.4 = 0.6, so it
                // continues. Each branch is carved at least once before this check.
                if (branchEnded)
                {
                    // no more spawned branches; stop
                    if (branches.isEmpty())
                    {
                        finished = true;
                    }
                    else
                    {
                        // resume on a different branch
                        currentBranch = branches.removeFirst();
                    }
                }
            }
        }


        // build roots (hanging logs from the trunk)
        int rootCount = 2 + layoutRandom.nextInt(1);
        // Root j reuses trunk j's seed, so it draws the same angle as that trunk. For j 0 and 1,
        // root 0 starts 1 block toward +X and root 1 starts 1 block toward -Z, both pointing down.
        for (int j = 0; j < rootCount; j++)
        {
            // set up random seed
            rand = new Random(Objects.hash(featureX, featureY, featureZ, seed) * (j + 1));

            // calculate rotation
            shiftX = 0d;
            shiftZ = 0d;
            if (j % 4 == 0)
            {
                shiftX = 1.0d;
            }
            else if (j % 3 == 0)
            {
                shiftX = -1.0d;
            }
            else if (j % 2 == 0)
            {
                shiftZ = 1.0d;
            }
            else
            {
                shiftZ = -1.0d;
            }

            // rotate current direction
            direction = new Vector3(0d, -1d, 0d);
            rotateAngle = 0d + (rand.nextDouble() * (Math.PI / 9d)); // random angle from 0d to pi/9

            if (j % 8 == 0)
            {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), -rotateAngle);
            }
            else if (j % 7 == 0)
            {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), rotateAngle);
            }
            else if (j % 6 == 0)
            {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), -rotateAngle);
            }
            else if (j % 5 == 0)
            {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), rotateAngle);
            }
            else if (j % 4 == 0)
            {
                direction.rotateAroundAxis(new Vector3(-0.5d, 0d, -0.5d), rotateAngle);
            }
            else if (j % 3 == 0)
            {
                direction.rotateAroundAxis(new Vector3(-0.5d, 0d, 0.5d), rotateAngle);
            }
            else if (j % 2 == 0)
            {
                direction.rotateAroundAxis(new Vector3(0.5d, 0d, -0.5d), rotateAngle);
            }
            else
            {
                direction.rotateAroundAxis(new Vector3(0.5d, 0d, 0.5d), rotateAngle);
            }

            startSize = new Vector3(0.04d, 0.09d, 0.04d);
            scale = new Vector3(1.02d, 1.02d, 1.02d);

            treeRoot = new TreeBranch(rand, direction, startSize, 0.5d, featureX + shiftX, featureY + 0d, featureZ + shiftZ, 3, 8);
            treeRoot.setScale(scale);
            treeRoot.translate(1d, 0d, 0d);

            // calculate root length
            branchLength = 3d + rand.nextDouble() * 3d;
            // Roots carry a single size, so only index 0 may be read or scaled; index 1 does not
            // exist.
            treeRoot.setRadii(new double[]{branchLength}, new double[]{0.98d});

            branches = new LinkedList<TreeBranch>();
            branches.add(treeRoot);

            finished = false;
            currentBranch = branches.removeFirst();
            while (!finished)
            {
                // chance of spawning an extra branch
                spawnNewBranch = rand.nextDouble() < 0.02d;

                if (spawnNewBranch)
                {
                    newBranch = currentBranch.fork();
                    newBranch.setSpread(0.5d, 0.5d);
                    newBranch.setStepRange(3, 8);

                    direction = new Vector3(0.09d, 0.09d, 0.09d);
                    sizes = newBranch.getRadii();
                    sizes[0] *= 0.8d;
                    newBranch.setRadii(sizes, newBranch.getFactors());

                    // store it so we know where to iterate from next
                    branches.addLast(newBranch);
                }

                // roots are solid, so there is no inner radius
                branchWidth = currentBranch.getRadii()[0] / 2;
                branchDepth = 0.0;

                branchX = currentBranch.getX();
                branchY = currentBranch.getY();
                branchZ = currentBranch.getZ();

                // Border 0 leaves no band between outerRadius and outerRadius + border, so roots
                // never get leaves.
                carveSphere(world, tempWorld, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, BlockPreset.AIR,
                    0, branchX, branchY, branchZ, branchWidth, branchDepth);

                currentBranch.grow();
                finished = false;

                // handle the branch ending
                branchEnded = currentBranch.getRadii()[0] <= 1.62d;
                // Roots end on size alone, since there is no inner radius and so no wall to check.
                if (branchEnded)
                {
                    // no more spawned branches; stop
                    if (branches.isEmpty())
                    {
                        finished = true;
                    }
                    else
                    {
                        // resume on a different branch
                        currentBranch = branches.removeFirst();
                    }
                }
            }
        }
    }

    @Override
    public final Schematic getWorld()
    {
        return null;
    }

    /**
     * Draws one slice of a branch into target, using mask as a Boolean mask. Tests run in order and
     * the first match wins: inside innerRadius the block is hollowed and masked; air just outside
     * outerRadius, within border, may get leaves; a shell up to 1.2 thick inside outerRadius
     * becomes bark; anything between the inner radius and that shell becomes log. Example: outer
     * 5, inner 3.5 gives bark from 3.8 to 5 and log from 3.5 to 3.8.
     */
    private void carveSphere(Schematic target, Schematic mask, BlockPreset barkBlock, BlockPreset leavesBlock,
                             BlockPreset logBlock, BlockPreset airBlock, int border, double x, double y, double z, double outerRadius, double innerRadius)
    {
        // check args
        if (target == null || barkBlock == null || leavesBlock == null || logBlock == null || airBlock == null)
        {
            throw new NullPointerException();
        }

        // Zero radii are accepted; only negative ones are rejected.
        if (outerRadius < 0d || innerRadius < 0d)
        {
            throw new IllegalArgumentException("radii must be positive");
        }

        // quick check: see if this object is in the world, or whether it needs processing
        if (target.distanceToBounds(x, y, z) > outerRadius + border)
        {
            return;
        }

        // declare local variables, reuseable over multiple iterations
        int minX;
        int minY;
        int minZ;
        int maxX;
        int maxY;
        int maxZ;
        double currentDistance;
        double noiseValue;

        // Bounds are rounded and widened by border, and the loops exclude the maximum. Example: x
        // 10.3, radius 2.5, border 1 visits X 7 to 13.
        minX = (int) Math.round(x - outerRadius) - border;
        maxX = (int) Math.round(x + outerRadius) + border;
        minY = (int) Math.round(y - outerRadius) - border;
        maxY = (int) Math.round(y + outerRadius) + border;
        minZ = (int) Math.round(z - outerRadius) - border;
        maxZ = (int) Math.round(z + outerRadius) + border;

        // build object, iterate only within bounds
        for (int ix = minX; ix < maxX; ix++)
        {
            for (int iy = minY; iy < maxY; iy++)
            {
                for (int iz = minZ; iz < maxZ; iz++)
                {
                    currentDistance = ChunkMath.distance(x, y, z, ix, iy, iz);

                    // ignore objects too far away OR already processed (using a mask in a hidden world)
                    if (currentDistance > (outerRadius + border) ||
                        (mask.inBounds(ix, iy, iz) && mask.getBlock(ix, iy, iz) != null && (Boolean) mask.getBlock(ix, iy, iz)))
                    {
                        // Only hollowed positions are masked, so a later overlapping sphere cannot
                        // put bark or log back into an earlier hollow. Bark and log are never
                        // masked and can still be overwritten.
                        continue;
                    }

                    // inner sphere
                    if (currentDistance <= innerRadius)
                    {
                        // mask the block we changed
                        if (mask.inBounds(ix, iy, iz))
                        {
                            // Positions outside the mask's range are hollowed but not remembered.
                            mask.setBlock(Boolean.TRUE, ix, iy, iz);
                        }

                        // replace any tree blocks with air
                        if (target.inBounds(ix, iy, iz) &&
                            ((BlockPreset)target.getBlock(ix, iy, iz)).isOneOf(barkBlock, leavesBlock, logBlock))
                        {
                            // Only tree blocks are cleared; any other content inside the hollow
                            // stays.
                            target.setBlock(BlockPreset.AIR, ix, iy, iz);
                        }
                    }
                    // chance spawn leaves outside sphere
                    else if (currentDistance > outerRadius &&
                        currentDistance < (outerRadius + border) &&
                        target.inBounds(ix, iy, iz) &&
                        ((BlockPreset)target.getBlock(ix, iy, iz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                    {
                        // Leaves appear where the normalized noise magnitude is at most 0.2, and
                        // only on air or cave air. A distance of exactly outerRadius is not in
                        // this band and goes to the bark test.
                        noiseValue = -(Math.abs(noiseGenerator.noise(ix, iy, iz, 1.9d, 0.5d, true))) + 0.2d;

                        // chance to spawn leaves
                        if (noiseValue >= 0d)
                        {
                            target.setBlock(leavesBlock, ix, iy, iz);
                        }
                    }
                    // outer sphere
                    else if (
                        currentDistance > innerRadius &&
                            currentDistance <= outerRadius &&
                            currentDistance > (outerRadius - 1.2d) &&
                            target.inBounds(ix, iy, iz) &&
                            !((BlockPreset)target.getBlock(ix, iy, iz)).isOneOf(logBlock)
                        )
                    {
                        // place any bark blocks in the edge
                        target.setBlock(barkBlock, ix, iy, iz);
                    }
                    else if (
                        currentDistance > innerRadius &&
                            currentDistance <= (outerRadius - 1.2d))
                    {
                        // fill the core with log blocks
                        target.setBlock(logBlock, ix, iy, iz);
                    }
                }
            }
        }
    }

    /**
     * Fills the empty space of a noisy ellipsoid with blocks, marks its axes with log blocks
     * and optionally adds hanging drips and vines.
     *
     * @param rand Random generator
     * @param world The world to change
     * @param solidBlock Block placed in empty positions inside the ellipsoid
     * @param logBlock Block marking the axes and the top of each drip
     * @param x The X position of the centre
     * @param y The Y position of the centre
     * @param z The Z position of the centre
     * @param width Radius along X
     * @param height Radius along Y
     * @param depth Radius along Z
     * @param vines Whether vines may be placed around the blocks
     * @param drips Whether hanging drips may be placed under the blocks
     * @param underCut Number of rows left out at the bottom
     */
    private void carveVineCave(Random rand, Schematic world, BlockPreset solidBlock, BlockPreset logBlock,
                               double x, double y, double z, double width, double height, double depth, boolean vines, boolean drips, int underCut)
    {
        if (rand == null || world == null || solidBlock == null)
        {
            throw new NullPointerException();
        }

        if (width < 0d || height < 0d || depth < 0d)
        {
            throw new IllegalArgumentException("radius can't be negative");
        }

        // underCut should be positive
        if (underCut < 0)
        {
            throw new IllegalArgumentException("underCut must be positive");
        }

        double realRadius = ChunkMath.length(width, height, depth);
        int ix, iy, iz;

        if (world.distanceToBounds(x, y, z) > realRadius)
        {
            return;
        }

        // coords
        int minX;
        int minY;
        int minZ;
        int maxX;
        int maxY;
        int maxZ;
        double noiseValue;

        // Axis markers are set before the fill, and the fill skips anything that is not air, so
        // they survive. They are placed every 5 blocks from the rounded centre and stop more than
        // one block short of each radius: x 0 with width 12 marks 0, 5 and 10.
        int centreX = (int) Math.round(x);
        int centreY = (int) Math.round(y);
        int centreZ = (int) Math.round(z);

        // +/- X axis
        for (ix = (int) Math.round(x); ix < x + width - 1; ix += 5)
        {
            world.setBlock(logBlock, ix, centreY, centreZ);
        }

        for (ix = (int) Math.round(x); ix > x - width + 1; ix -= 5)
        {
            world.setBlock(logBlock, ix, centreY, centreZ);
        }

        // +/- Y axis
        for (iy = (int) Math.round(y); iy < y + height - 1; iy += 5)
        {
            world.setBlock(logBlock, centreX, iy, centreZ);
        }

        for (iy = (int) Math.round(y); iy > y - height + 1; iy -= 5)
        {
            world.setBlock(logBlock, centreX, iy, centreZ);
        }

        // +/- Z axis
        for (iz = (int) Math.round(z); iz < z + depth - 1; iz += 5)
        {
            world.setBlock(logBlock, centreX, centreY, iz);
        }

        for (iz = (int) Math.round(z); iz > z - depth + 1; iz -= 5)
        {
            world.setBlock(logBlock, centreX, centreY, iz);
        }

        minX = (int) Math.round(x - width);
        maxX = (int) Math.round(x + width);
        // underCut raises only the lower bound, leaving that many bottom rows unfilled.
        minY = (int) Math.round(y - height) + underCut;
        maxY = (int) Math.round(y + height);
        minZ = (int) Math.round(z - depth);
        maxZ = (int) Math.round(z + depth);

        double distX;
        double distY;
        double distZ;

        // iterate only within bounds
        for (ix = minX; ix < maxX; ix++)
        {
            for (iy = minY; iy < maxY; iy++)
            {
                for (iz = minZ; iz < maxZ; iz++)
                {
                    // skip positions outside the schematic
                    if (!(world.inBounds(ix, iy, iz)))
                    {
                        continue;
                    }

                    // calculate distance to centre
                    distX = (ix - x) * (ix - x) / (width * width);
                    // The three terms sum to 1 on the ellipsoid surface. A position is filled when
                    // 1.1 - |noise| - sum is not negative. For normalized noise every position at
                    // the centre qualifies; at the surface only those where |noise| is at most 0.1
                    // do.
                    distY = (iy - y) * (iy - y) / (height * height);
                    distZ = (iz - z) * (iz - z) / (depth * depth);

                    // noise has a small effect (gives odd shapes)
                    noiseValue = (0.1d - Math.abs(noiseGenerator.noise(ix, iy, iz, 1.9d, 0.5d, true)) + (1 - (distX + distY + distZ)));

                    // make sure the block is within the sphere"ish"
                    if (!(noiseValue < 0))
                    {
                        // skip blocks that already have something in them
                        if (!((BlockPreset) world.getBlock(ix, iy, iz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            continue;
                        }

                        // Drips and vines are rolled only for newly filled blocks.
                        world.setBlock(solidBlock, ix, iy, iz);

                        // chance to spawn a drip under the block
                        boolean dripStone = drips && rand.nextDouble() < 0.025d;
                        // The drip chance is drawn only when drips is true, but the length (7 to
                        // 9) is drawn for every filled block, so toggling drips or vines shifts
                        // every later draw.
                        int initialStoneLength = 7 + rand.nextInt(3);

                        // With centreY 50 and length 8 the column reaches down to 43.
                        for (int dripY = iy; dripStone && dripY > centreY - initialStoneLength; dripY--)
                        {
                            world.setBlock(solidBlock, ix, dripY, iz);
                        }

                        if (dripStone)
                        {
                            // The top of a drip becomes logBlock after the column is filled.
                            world.setBlock(logBlock, ix, iy, iz);
                        }

                        // Each filled block gets a 10% vine roll. On success a vine goes on every
                        // horizontal neighbour that is in bounds and holds air or cave air.
                        boolean vineBlock = vines && rand.nextDouble() < 0.10d;

                        // chance to spawn vines around the block
                        if (vineBlock && world.inBounds(ix + 1, iy, iz) &&
                            ((BlockPreset) world.getBlock(ix + 1, iy, iz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_WEST, ix + 1, iy, iz);
                        }

                        if (vineBlock && world.inBounds(ix - 1, iy, iz) &&
                            ((BlockPreset) world.getBlock(ix - 1, iy, iz)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_EAST, ix - 1, iy, iz);
                        }

                        if (vineBlock && world.inBounds(ix, iy, iz + 1) &&
                            ((BlockPreset) world.getBlock(ix, iy, iz + 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_NORTH, ix, iy, iz + 1);
                        }

                        if (vineBlock && world.inBounds(ix, iy, iz - 1) &&
                            ((BlockPreset) world.getBlock(ix, iy, iz - 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                        {
                            world.setBlock(BlockPreset.VINE_SOUTH, ix, iy, iz - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Extent of the area populate may change around the feature point; populate halves it.
     */
    @Override
    public final int getWidth()
    {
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

    /**
     * Offsets equal the half extents used by populate: 70/2, 60/2 and 70/2.
     */
    @Override
    public final int[] getOffset()
    {
        return new int[]{35, 30, 35};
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
}
