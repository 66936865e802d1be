/*
 * Builds a repeatable cave system at one position. populate derives a Random from the position and
 * settings.seed, picks how many main and branch tunnels to make, and turns each one's start
 * direction by a random pitch before calling carveTunnel. carveTunnel walks a TreeBranch step by
 * step, writing a sphere of blocks at each position through carveSphere, queuing forks as it goes,
 * and adding rooms through carveRoom once the radius has shrunk to the stop value. All tunnels
 * share one Random, so the order and number of draws decide every later shape. The remaining
 * overrides report size, offset and name from CaveSettings and the feature source given to the
 * constructor.
 */
package studio.priravik.desertoasisdemo.cave;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

public final class CaveGenerator implements ChunkPopulator {

    private CaveSettings settings;
    private RoomConfig roomConfig;
    private CaveConfig tunnelConfig;
    private CaveBlocks tunnelBlocks;
    private CaveConfig branchConfig;
    private CaveBlocks branchBlocks;
    private FeatureSource surface;

    public CaveGenerator(CaveSettings settings, RoomConfig roomConfig, CaveConfig tunnelConfig, CaveConfig branchConfig, CaveBlocks tunnelBlocks, CaveBlocks branchBlocks, FeatureSource surface) {
        if (surface == null) throw new NullPointerException();
        this.settings = settings;
        this.roomConfig = roomConfig;
        this.tunnelConfig = tunnelConfig;
        this.branchConfig = branchConfig;
        this.tunnelBlocks = tunnelBlocks;
        this.branchBlocks = branchBlocks;
        this.surface = surface;
    }

    @Override
    public final void populate(Schematic world, int x, int y, int z) {
        if (world == null) throw new NullPointerException();
        // Seeding from the hash of position and seed makes the same origin reproduce the same
        // caves. Random.nextInt throws unless tunnelRange and branchRange are positive; with
        // tunnelMin 2 and tunnelRange 3 the count is 2, 3 or 4.
        Random rand = new Random(Objects.hash(x, y, z, settings.seed));
        int tunnels = settings.tunnelMin + rand.nextInt(settings.tunnelRange);
        int branches = settings.minBranches + rand.nextInt(settings.branchRange);
        double pitch;
        for (int i = 0;i < tunnels;i++) {
            // Each index gets its own pitch source seeded with the position hash times i + 1, in
            // int arithmetic that wraps on overflow; the branch loop below uses the same seeds, so
            // branch i gets the same pitch fraction as tunnel i.
            Random pitchRand = new Random(Objects.hash(x, y, z, settings.seed) * (i + 1));
            double xOffset = 0;
            double zOffset = 0;
            // The start is pushed offsetStep along one horizontal axis, picked by the first
            // matching remainder: i = 0 goes to +x, 1 to -z, 2 to +z, 3 to -x and 6 to -x.
            if (i % 4 == 0) xOffset = settings.offsetStep;
            else if (i % 3 == 0) xOffset = -settings.offsetStep;
            else if (i % 2 == 0) zOffset = settings.offsetStep;
            else zOffset = -settings.offsetStep;
            Vector3 direction = tunnelConfig.direction.copy();
            pitch = tunnelConfig.minPitch + pitchRand.nextDouble() * (tunnelConfig.maxPitch - tunnelConfig.minPitch);
            // The turn axis is picked the same way, larger divisors tested first: i = 0 and 8 turn
            // about z by -pitch, 6 about x by -pitch, 4 about (-0.5, 0, -0.5), 3 about (-0.5, 0,
            // 0.5) and 1 about (0.5, 0, 0.5).
            if (i % 8 == 0) direction.rotateAroundAxis(new Vector3(0, 0, 1), -pitch);
            else if (i % 7 == 0) direction.rotateAroundAxis(new Vector3(0, 0, 1), pitch);
            else if (i % 6 == 0) direction.rotateAroundAxis(new Vector3(1, 0, 0), -pitch);
            else if (i % 5 == 0) direction.rotateAroundAxis(new Vector3(1, 0, 0), pitch);
            else if (i % 4 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), pitch);
            else if (i % 3 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), pitch);
            else if (i % 2 == 0) direction.rotateAroundAxis(new Vector3(0.5, 0, -0.5), pitch);
            else direction.rotateAroundAxis(new Vector3(0.5, 0, 0.5), pitch);
            // Passing the shared rand rather than pitchRand means each tunnel's shape depends on
            // how many draws the earlier tunnels used.
            carveTunnel(world, rand, direction, tunnelConfig, roomConfig, tunnelBlocks, (int) Math.round(x + xOffset), (int) Math.round(y + settings.trunkHeight), (int) Math.round(z + zOffset));
        }
        // Branch tunnels repeat the same offset and axis scheme with branchConfig and
        // branchBlocks, continuing the same rand after all main tunnels.
        for (int i = 0;i < branches;i++) {
            Random pitchRand = new Random(Objects.hash(x, y, z, settings.seed) * (i + 1));
            double xOffset = 0;
            double zOffset = 0;
            if (i % 4 == 0) xOffset = settings.offsetStep;
            else if (i % 3 == 0) xOffset = -settings.offsetStep;
            else if (i % 2 == 0) zOffset = settings.offsetStep;
            else zOffset = -settings.offsetStep;
            Vector3 direction = branchConfig.direction.copy();
            pitch = branchConfig.minPitch + pitchRand.nextDouble() * (branchConfig.maxPitch - branchConfig.minPitch);
            if (i % 8 == 0) direction.rotateAroundAxis(new Vector3(0, 0, 1), -pitch);
            else if (i % 7 == 0) direction.rotateAroundAxis(new Vector3(0, 0, 1), pitch);
            else if (i % 6 == 0) direction.rotateAroundAxis(new Vector3(1, 0, 0), -pitch);
            else if (i % 5 == 0) direction.rotateAroundAxis(new Vector3(1, 0, 0), pitch);
            else if (i % 4 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), pitch);
            else if (i % 3 == 0) direction.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), pitch);
            else if (i % 2 == 0) direction.rotateAroundAxis(new Vector3(0.5, 0, -0.5), pitch);
            else direction.rotateAroundAxis(new Vector3(0.5, 0, 0.5), pitch);
            carveTunnel(world, rand, direction, branchConfig, roomConfig, branchBlocks, (int) Math.round(x + xOffset), (int) Math.round(y + settings.trunkHeight), (int) Math.round(z + zOffset));
        }
    }

    private static void carveTunnel(Schematic world, Random rand, Vector3 direction, CaveConfig config, RoomConfig roomConfig, CaveBlocks blocks, int x, int y, int z) {
        if (world == null || direction == null || config == null || roomConfig == null || blocks == null) throw new NullPointerException();
        Vector3 step = config.step.copy();
        Vector3 scale = config.scale.copy();
        // Starts the first segment at the given block with the config's step and loop settings,
        // then scales it and shifts it by offsetX and offsetY.
        TreeBranch branch = new TreeBranch(rand, direction, step, config.stepLength, x, y, z, config.minLoops, config.loopRange);
        branch.setScale(scale.copy());
        branch.translate(config.offsetX, config.offsetY, 0D);
        // Only index 0 of the radius and factor arrays is read or changed below; with defaults the
        // radius starts in [6, 9) and radiusDecay is its factor.
        double[] radii = { config.baseRadius + rand.nextDouble() * config.radiusRange };
        branch.setRadii(radii, new double[] { config.radiusDecay });
        // Pending forks wait here in first-in, first-out order; the first branch is taken off at
        // once, so the loop starts with an empty queue.
        LinkedList queue = new LinkedList();
        queue.add(branch);
        boolean done = false;
        TreeBranch current = (TreeBranch) queue.removeFirst();
        while (!done) {
            // The && skips the chance draw while the height is at or below minY, so how often rand
            // is used depends on the path's height.
            boolean trigger = config.minY < current.getHeight() && rand.nextDouble() < config.branchChance;
            if (trigger) {
                TreeBranch forked = current.fork();
                forked.setSpread(config.axisX, config.axisY);
                forked.setStepRange(config.minBranchSteps, config.maxBranchSteps);
                Vector3 step2 = config.step.copy();
                double[] forkRadii = forked.getRadii();
                // Scales the fork's starting radius, e.g. 8 times the default 0.8 gives 6.4,
                // before the fork is shifted by endOffset and endScale and queued.
                forkRadii[0] *= config.tunnelRadius + (config.radiusJitter * rand.nextDouble());
                forked.setRadii(forkRadii, forked.getFactors());
                forked.translate(config.endOffset, config.endScale, 0);
                queue.addLast(forked);
            }
            // The sphere uses half the stored radius, so a stored 8 writes a sphere of radius 4,
            // placed at the position before grow moves on.
            double currentRadius = current.getRadii()[0] / 2;
            double x2 = current.getX();
            double y2 = current.getY();
            double z2 = current.getZ();
            carveSphere(world, blocks, x2, y2, z2, currentRadius);
            current.grow();
            // A room is added at every step once the radius has shrunk to config.stopRadius, and only
            // when branching is on.
            if (config.branching && current.getRadii()[0] <= config.stopRadius) carveRoom(new Random(rand.nextInt()), world, roomConfig, x2, y2, z2);
            // Once the radius reaches stopRadius the next queued fork is taken, and the
            // loop ends when none remain; if the radius never shrinks to the cutoff the loop never
            // ends.
            if (current.getRadii()[0] <= config.stopRadius && queue.isEmpty()) done = true;
            else if (current.getRadii()[0] <= config.stopRadius) current = (TreeBranch) queue.removeFirst();
        }

    }

    @Override
    public final Schematic getWorld() {
        return null;
    }

    /**
     * Writes one sphere at a fractional origin: blocks within radius - 1.2 of the centre become
     * the stone preset, and the 1.2-thick band out to the radius may get the crust preset where
     * the noise allows.
     */
    private static void carveSphere(Schematic world, CaveBlocks blocks, double originX, double originY, double originZ, double radius) {
        if (world == null || blocks == null) throw new NullPointerException();
        BlockPreset solid = blocks.stoneBlock;
        BlockPreset coat = blocks.crustBlock;
        BlockPreset air = blocks.airBlock;
        
        // Returns before any work when world.distanceToBounds reports more than radius.
        if (world.distanceToBounds(originX, originY, originZ) > radius) return;
        // Box edges are rounded to the nearest block: radius 4 around 10.3 spans 6 to 14.
        int minX = (int) Math.round(originX - radius);
        int maxX = (int) Math.round(originX + radius);
        int minY = (int) Math.round(originY - radius);
        int maxY = (int) Math.round(originY + radius);
        int minZ = (int) Math.round(originZ - radius);
        int maxZ = (int) Math.round(originZ + radius);
        // Upper bounds are inclusive, so the near and the far edge on each axis are both visited.
        for (int x = minX;x <= maxX;x++) {
            for (int y = minY;y <= maxY;y++) {
                for (int z = minZ;z <= maxZ;z++) {
                    double distance = ChunkMath.distance(originX, originY, originZ, x, y, z);
                    // Blocks outside the radius are never touched.
                    if (distance > radius + 0) continue;
                    if (distance > radius && distance < radius + 0 && world.inBounds(x, y, z)
                            && ((BlockPreset) world.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                        double fill = (double) blocks.fillNoise.apply(x, y, z);
                        if (-Math.abs(fill) + 0 + 0.2 >= 0) world.setBlock(air, x, y, z);
                    } else if (distance <= radius && distance > radius - 1.2 && world.inBounds(x, y, z)
                            && !((BlockPreset) world.getBlock(x, y, z)).isOneOf(solid)) {
                        // In the band, crust is written only where the current block is not
                        // already the stone preset and the noise is small enough.
                        double noise = (double) blocks.edgeNoise.apply(x, y, z);
                        double blend = (1 - (distance / radius));
                        // blend is 0 at the surface and grows inward, so the mask widens with
                        // depth: at radius 4 and distance 3.5, blend is 0.125 and crust goes in
                        // when |noise| is at most 0.225.
                        double mask = -Math.abs(noise) + 0 + 0.1 + blend;
                        if (mask < 0) continue;
                        world.setBlock(coat, x, y, z);
                    } else if (distance <= radius - 1.2) {
                        // The core is written whatever the current block is: with radius 4 it
                        // reaches distance 2.8.
                        world.setBlock(solid, x, y, z);
                    }
                }
            }

        }
    }

    @Override
    public final FeatureSource getSource() {
        // Never null, since the constructor refuses a null surface.
        return surface;
    }

    /**
     * Fills a noisy ellipsoid around the origin with the room config's interior preset, replacing
     * only air or cave air, and adds rim markers, stalactites and vines when the config enables
     * them; its Random is seeded by carveTunnel.
     */
    private static void carveRoom(Random rand, Schematic world, RoomConfig config, double originX, double originY, double originZ) {
        if (world == null || config == null) throw new NullPointerException();
        double radiusX = config.radiusX;
        double radiusY = config.radiusY;
        double radiusZ = config.radiusZ;
        // The early exit uses the length of the three radii as a bound that covers the whole
        // ellipsoid.
        double outerRadius = ChunkMath.length(radiusX, radiusY, radiusZ);
        if (world.distanceToBounds(originX, originY, originZ) > outerRadius) return;
        boolean rim = config.hasRim;
        boolean vines = config.hasVines;
        boolean stalactites = config.hasStalactites;
        BlockPreset shell = config.barkType;
        BlockPreset inside = config.leafType;
        int centerX = (int) Math.round(originX);
        int centerY = (int) Math.round(originY);
        int centerZ = (int) Math.round(originZ);
        // With hasRim, shell blocks mark each axis every 5 blocks out from the rounded centre,
        // stopping short of radius - 1 on each side: for radiusX 12 at origin 0 they land at 0, 5,
        // 10 and -5, -10.
        for (int x = (int) Math.round(originX);x < originX + radiusX - 1 && rim;x+=5)
            world.setBlock(shell, x, centerY, centerZ);
        for (int x = (int) Math.round(originX);x > originX - radiusX + 1 && rim;x-=5)
            world.setBlock(shell, x, centerY, centerZ);
        
        for (int y = (int) Math.round(originY);y < originY + radiusY - 1 && rim;y+=5)
            world.setBlock(shell, centerX, y, centerZ);
        for (int y = (int) Math.round(originY);y > originY - radiusY + 1 && rim;y-=5)
            world.setBlock(shell, centerX, y, centerZ);
        
        for (int z = (int) Math.round(originZ);z < originZ + radiusZ - 1 && rim;z+=5)
            world.setBlock(shell, centerX, centerY, z);
        for (int z = (int) Math.round(originZ);z > originZ - radiusZ + 1 && rim;z-=5)
            world.setBlock(shell, centerX, centerY, z);
        
        int minX = (int) Math.round(originX - radiusX);
        int maxX = (int) Math.round(originX + radiusX);
        // depth raises only the floor of the box, cutting off the lowest part of the room.
        int minY = (int) Math.round(originY - radiusY) + config.depth;
        int maxY = (int) Math.round(originY + radiusY);
        int minZ = (int) Math.round(originZ - radiusZ);
        int maxZ = (int) Math.round(originZ + radiusZ);
        for (int x = minX;x <= maxX;x++) {
            for (int y = minY;y <= maxY;y++) {
                for (int z = minZ;z <= maxZ;z++) {
                    if (!world.inBounds(x, y, z)) continue;
                    double noise = (double) config.shape.apply(x, y, z);
                    // Normalised ellipsoid distance: 0 at the centre and 1 on the surface, so
                    // radiusX 10 and a point 5 out along x gives 0.25.
                    double distance = (((x - originX) * (x - originX)) / (radiusX * radiusX)) + (((y - originY) * (y - originY)) / (radiusY * radiusY)) + (((z - originZ) * (z - originZ)) / (radiusZ * radiusZ));
                    double blend = (1 - distance);
                    // This equals 1.1 - distance - |noise|, so with zero noise the room reaches up
                    // to distance 1.1, and stronger noise pulls the edge inward.
                    double mask = -Math.abs(noise) + 0 + 0.1 + blend;
                    if (mask < 0) continue;
                    BlockPreset type = (BlockPreset) world.getBlock(x, y, z);
                    if (type.isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                        world.setBlock(inside, x, y, z);
                        boolean stalactite = stalactites && rand.nextDouble() < 0.025;
                        // nextInt(3) runs for every filled block whether or not a stalactite was
                        // chosen, giving a height of 7 to 9.
                        int stalactiteHeight = 7 + rand.nextInt(3);
                        int i = y;
                        // The column runs down from y to just above centerY minus the height, so
                        // its length depends on where y sits relative to the room centre;
                        // out-of-bounds cells are skipped and only air is filled.
                        while (stalactite && i > centerY - stalactiteHeight) {
                            if (!world.inBounds(x, i, z)) {
                                i--;
                                continue;
                            }
                            BlockPreset type2 = (BlockPreset) world.getBlock(x, i, z);
                            if (type2.isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                                world.setBlock(inside, x, i, z);
                            }
                            i--;
                        }
                        if (stalactite) {
                            // The starting block is then switched from the interior preset to the
                            // shell preset.
                            world.setBlock(shell, x, y, z);
                        }
                        // A 10% draw, made only when hasVines is set, puts a vine into each air
                        // neighbour on the four horizontal sides, each side with its own facing
                        // preset.
                        boolean vineHere = vines && rand.nextDouble() < 0.1;
                        if (vineHere && world.inBounds(x + 1, y, z)) {
                            BlockPreset type2 = (BlockPreset) world.getBlock(x + 1, y, z);
                            if (type2.isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                                world.setBlock(BlockPreset.VINE_WEST, x + 1, y, z);
                        }
                        if (vineHere && world.inBounds(x - 1, y, z)) {
                            BlockPreset type2 = (BlockPreset) world.getBlock(x - 1, y, z);
                            if (type2.isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                                world.setBlock(BlockPreset.VINE_EAST, x - 1, y, z);
                        }
                        if (vineHere && world.inBounds(x, y, z + 1)) {
                            BlockPreset type2 = (BlockPreset) world.getBlock(x, y, z + 1);
                            if (type2.isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                                world.setBlock(BlockPreset.VINE_NORTH, x, y, z + 1);
                        }
                        if (vineHere && world.inBounds(x, y, z - 1)) {
                            BlockPreset type2 = (BlockPreset) world.getBlock(x, y, z - 1);
                            if (type2.isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR))
                                world.setBlock(BlockPreset.VINE_SOUTH, x, y, z - 1);
                        }
                    }

                }
            }

        }
    }

    @Override
    public final int getWidth() {
        return settings.width;
    }

    @Override
    public final int getHeight() {
        return settings.height;
    }

    @Override
    public final int getDepth() {
        return settings.depth;
    }

    @Override
    public final int[] getOffset() {
        // Integer halves of each dimension, so a width of 15 gives an offset of 7.
        return new int[] { settings.width / 2, settings.height / 2, settings.depth / 2 };
    }

    @Override
    public final String getName() {
        return settings.name;
    }

}
