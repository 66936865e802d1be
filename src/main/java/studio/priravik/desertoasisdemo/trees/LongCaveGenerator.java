package studio.priravik.desertoasisdemo.trees;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.material.BlockPreset;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.schematic.Schematic;

/**
 * Generates a long cave.
 */
public final class LongCaveGenerator implements ChunkPopulator {

    /**
     * Modifiers that scale the carving radius.
     */
    private List modifiers;

    /**
     * Noise used to roughen the carved walls.
     */
    private SimplexOctaveGenerator noise;

    private int reserved;

    /**
     * Height ceiling of area to carve.
     */
    private int maxY;

    /**
     * Height floor of area to carve.
     */
    private int minY;

    /**
     * Side length of the square area to carve.
     */
    private int areaSize;

    /**
     * Minimum cave length.
     */
    private int minLength;

    /**
     * Amount of random variance to add to cave length.
     */
    private int lengthVariance;

    /**
     * Maximum random amount added to the base radius.
     */
    private double radiusVariance;

    /**
     * Base radius of the spheres carved along the cave.
     */
    private double baseRadius;

    /**
     * The seed used to generate this generator.
     */
    private long seed;

    /**
     * The material to use as the floor block.
     */
    private BlockPreset floorBlock;

    /**
     * Constructs a long cave generator.
     *
     * @param seed          - Seed to use.
     * @param lengthVariance - Amount of random variation added to the length of cave generated.
     * @param baseRadius   - A base amount added to random value, only used as scale factor.
     * @param floorBlock     - The block to use as the floor.
     *
     * @throws NullPointerException floorBlock is null or baseRadius is negative.
     * @throws IllegalArgumentException lengthVariance is not positive.
     */
    public LongCaveGenerator(long seed,
                             int lengthVariance,
                             double baseRadius,
                             BlockPreset floorBlock) {

        // A null floorBlock is rejected here.
        if (floorBlock == null) {
            throw new NullPointerException();
        }

        if (lengthVariance <= 0) {
            throw new IllegalArgumentException("invalid length");
        }
        // A negative baseRadius is rejected with NullPointerException, not
        // IllegalArgumentException.
        if (baseRadius < 0.0) {
            throw new NullPointerException();
        }

        // The height band, the area size and the minimum length are fixed and not configurable.
        this.minY = 20;
        this.maxY = 64;
        this.areaSize = 144;

        this.seed = seed;


        // The cave length is minLength plus 0..lengthVariance-1. For example, 50 with a variance of
        // 10 gives 50..59.
        this.minLength = 50;
        this.lengthVariance = lengthVariance;
        this.baseRadius = baseRadius;
        this.radiusVariance = 1.5;
        this.floorBlock = floorBlock;

        this.modifiers = new ArrayList(0);
        // The noise uses 8 octaves and is scaled by 0.1 so wall roughness changes over several
        // blocks.
        noise = new SimplexOctaveGenerator(seed, 8);

        noise.setScale(0.1);
    }

    /**
     * This returns the generator so calls can be chained. Modifiers are applied in the order they
     * are added.
     */
    public final LongCaveGenerator addModifier(NoiseSampler3D modifier) {
        if (modifier == null) {
            throw new NullPointerException();
        }
        this.modifiers.add(modifier);
        return this;
    }

    /**
     * Carves the cavern template.
     *
     * @param world     - The world to carve.
     * @param originX - The origin.x.
     * @param originY - The origin.y.
     * @param originZ - The origin.z.
     */
    @Override
    public final void populate(Schematic world,
                               int originX,
                               int originY,
                               int originZ) {

        if (world == null) {
            throw new NullPointerException();
        }

        // The seed mixes the origin with the generator seed, so the same origin and seed always
        // give the same cave, and different origins give different caves.
        Random random = new Random(Objects.hash(originX, originY, originZ, seed));
        //Random cave Y...
        int caveY = minY + random.nextInt(maxY - minY);
        //Random cave length...
        int caveLength = minLength + random.nextInt(lengthVariance);
        //Blocks to not replace...
        BlockPreset[] excludeBlocks = new BlockPreset[] { BlockPreset.BEDROCK };
        // One radius is drawn per cave and shared by both halves. It lies between baseRadius and
        // baseRadius + 1.5 before falloff and modifiers scale it.
        double randomRadius = baseRadius + (random.nextDouble() * radiusVariance);
        //Jitter factor for x, y, z direction of both cave features...
        Vector3 jitterLocal = new Vector3(1, 0, 0);
        Vector3 jitterBranch = new Vector3(1, 0.5, 1);
        Vector3 scaleLocal = new Vector3(0.08, 0.15, 0.08);

        // Create 2 branches for left and right cave.
        TreeBranch leftCave = new TreeBranch(random, jitterLocal, scaleLocal, 1.0, originX, caveY, originZ, 3, 20);
        leftCave.setSpread(1.0, 1.0);
        leftCave.setScale(jitterBranch);
        // The right half is split from the left before either grows, so both start at the same
        // point. Reversing its direction makes the two halves run away from each other.
        TreeBranch rightCave = leftCave.fork();
        rightCave.setDirection(rightCave.getDirection().inverse());

        // Generate left side of cavern.
        while (leftCave.getLength() < caveLength) {

            double x = leftCave.getX();
            double y = leftCave.getY();
            double z = leftCave.getZ();
            // The falloff is 0 outside the carve area or height band, so the radius goes to zero
            // there and no sphere is carved.
            double radius = randomRadius * ellipsoidFalloff(x, y, z, originX, originZ);

            // Apply local modifiers.
            for (NoiseSampler3D modifier : (List<NoiseSampler3D>) modifiers) {
                // Modifiers multiply in turn, so a single modifier returning zero or a negative
                // value cancels carving at this point.
                radius *= (Double) modifier.apply(x, y, z);
            }
            // This guard is needed because carveSphere throws on a negative radius, and a zero
            // radius would carve nothing anyway.
            if (radius > 0) {
                carveSphere(world, BlockPreset.CAVE_AIR, excludeBlocks, x, y, z, radius, floorBlock);
            }
            leftCave.grow();
        }
        // Generate right side of cavern.
        while (rightCave.getLength() < caveLength) {



            double x = rightCave.getX();
            double y = rightCave.getY();
            double z = rightCave.getZ();
            double radius = randomRadius * ellipsoidFalloff(x, y, z, originX, originZ);

            // Apply local modifiers.
            for (NoiseSampler3D modifier : (List<NoiseSampler3D>) modifiers) {
                // This has the same rule as the left half: modifiers multiply, and a non-positive
                // result skips carving.
                radius *= (Double) modifier.apply(x, y, z);
            }
            if (radius > 0) {
                carveSphere(world, BlockPreset.CAVE_AIR, excludeBlocks, x, y, z, radius, floorBlock);
            }
            rightCave.grow();
        }
    }

    private double ellipsoidFalloff(double x, double y, double z, double midX, double midZ) {

        double yFactor = 1.0;
        double xFactor = 1.0;
        double zFactor = 1.0;

        // See if cave is out of generation range...
        if (y >= maxY) {
            return 0.0f;
        } else if (y < minY) {
            return 0.0f;
        } else if (y >= maxY - 15) {
            // Near the ceiling the factor ramps linearly over 15 blocks. For example, y = 60 with
            // maxY 64 gives (64 - 60) / 15 ≈ 0.27. The division stays in double because y is a
            // double.
            yFactor = (maxY - y) / 15;
        } else if (y < minY + 15) {
            // Near the floor it ramps up the same way. For example, y = 25 with minY 20 gives 5 /
            // 15 ≈ 0.33.
            yFactor = (y - minY) / 15;
        }

        // Get generation bounds.
        double minX = midX - (areaSize / 2.0);
        // The area is a square of side areaSize centred on the origin. With areaSize 144 it spans midX
        // ± 72.
        double maxX = midX + (areaSize / 2.0);
        double minZ = midZ - (areaSize / 2.0);
        double maxZ = midZ + (areaSize / 2.0);

        // See if cave is out of generation area...
        if (x < minX) {
            return 0.0f;
        } else if (x > maxX) {
            return 0.0f;
        } else if (z < minZ) {
            return 0.0f;
        } else if (z > maxZ) {
            return 0.0f;
        }
        // Calculate fade factors.
        if (x < minX + 15) {
            // The horizontal edges fade over the same 15-block margin as y, so caves thin out
            // instead of ending in a wall.
            xFactor = (x - minX) / 15;
        } else if (x > maxX - 15) {
            xFactor = (maxX - x) / 15;
        }
        if (z < minZ + 15) {
            zFactor = (z - minZ) / 15;
        } else if (z > maxZ - 15) {
            zFactor = (maxZ - z) / 15;
        }

        // The factors multiply, so a corner near two edges fades faster than either edge alone.
        // The result is always in 0..1.
        return yFactor * xFactor * zFactor;
    }

    private void carveSphere(Schematic world, BlockPreset replaceWith, BlockPreset[] exclude,
                             double originX, double originY, double originZ,
                             double radius,
                             BlockPreset replaceBottom) {


        if (world == null || replaceWith == null) {
            throw new NullPointerException();
        }

        if (radius < 0.0) {
            throw new IllegalArgumentException("radius can't be negative");
        }
        //Find out if the center of this sphere location is able to generate into.
        double originDistance = world.distanceToBounds(originX, originY, originZ);

        // If the sphere's centre lies farther from the schematic bounds than its radius, no block
        // of it can land inside, so the sphere is skipped.
        if (originDistance > radius) {
            return;
        }
        // Bounding box of the sphere.
        double minX = originX - radius,
                minY = originY - radius,
                minZ = originZ - radius,
                maxX = originX + radius,
                maxY = originY + radius,
                maxZ = originZ + radius;

        // The bounds are rounded, and the loops below exclude the max. A radius of 2 at x = 10.0
        // therefore visits x = 8..11.
        int iMinX = (int) Math.round( minX ),
                iMaxX = (int) Math.round( maxX ),
                iMinY = (int) Math.round( minY ),
                iMaxY = (int) Math.round( maxY ),
                iMinZ = (int) Math.round( minZ ),
                iMaxZ = (int) Math.round( maxZ );
        // Fill blocks inside sphere.
        for (int x = iMinX; x < iMaxX; x++) {
            for (int y = iMinY; y < iMaxY; y++) {
                for (int z = iMinZ; z < iMaxZ; z++) {
                    // Make sure not to write outside the bounds...
                    if (!world.inBounds(x, y, z)) {
                        // The bounding box may cross the schematic edge, so each cell is checked
                        // before it is read or written.
                        continue;
                    }
                    //Falloff from the origin, roughened by noise...
                    double density = -Math.abs(noise.noise(x, y, z, 1.9, 0.5, true)) + 0.1
                            + (1 - ((x - originX) * (x - originX) / (radius * radius)
                            + (y - originY) * (y - originY) / (radius * radius)
                            + (z - originZ) * (z - originZ) / (radius * radius)));

                    // The value is 1 minus the normalised squared distance, plus 0.1, minus
                    // |noise|. At the centre with zero noise it is 1.1. A negative value means the
                    // cell lies outside the roughened sphere.
                    if (density < 0) {
                        continue;
                    }
                    BlockPreset existing = (BlockPreset) world.getBlock(x, y, z);
                    // Excluded presets, here bedrock, are never overwritten.
                    if (existing.isOneOf(exclude)) {
                        continue;
                    }
                    BlockPreset block = replaceWith;
                    // Cells at or below y = 0 receive the floor block instead of air.
                    if (y <= 0) {
                        block = replaceBottom;
                    }
                    world.setBlock(block, x, y, z);
                }
            }
        }
    }

    @Override
    public final Schematic getWorld() {
        return null;
    }

    @Override
    public final int getWidth() {
        return areaSize;
    }

    @Override
    public final int getHeight() {
        // This is the carve band height. With the fixed bounds 20 and 64 it is 44.
        return maxY - minY;
    }

    @Override
    public final int getDepth() {
        return areaSize;
    }

    @Override
    public final FeatureSource getSource() {
        return EmptyFeature.getInstance();
    }

    @Override
    public final int[] getOffset() {
        // The offset is half of each extent. With the defaults it is {72, 22, 72}.
        return new int[] { areaSize / 2, (maxY - minY) / 2, areaSize / 2 };
    }

    @Override
    public final String getName() {
        return "long_cave";
    }

    public LongCaveGenerator() {

    }

    private static double maxDouble(double... values) {
        double max = Double.MIN_VALUE;
        for (int i = 0; i < 3; i++) {
            double value = values[i];
            if (max < value) {
                max = value;
            }
        }
        return max;
    }

    private static double minDouble(double... values) {
        if (values == null) {
            throw new NullPointerException();
        }
        // An empty array throws rather than returning the MAX_VALUE sentinel.
        if (values.length <= 0) {
            throw new IllegalArgumentException("array can't be empty");
        }
        double min = Double.MAX_VALUE;
        for (double value : values) {
            if (min > value) {
                min = value;
            }
        }
        return min;
    }

    private static int maxInt(int... values) {
        if (values == null) {
            throw new NullPointerException();
        }
        if (values.length <= 0) {
            throw new IllegalArgumentException("array can't be empty");
        }
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            if (max < value) {
                max = value;
            }
        }
        return max;
    }

    private static int minInt(int... values) {
        if (values == null) {
            throw new NullPointerException();
        }
        if (values.length <= 0) {
            throw new IllegalArgumentException("array can't be empty");
        }
        int min = Integer.MAX_VALUE;
        for (int value : values) {
            if (min > value) {
                min = value;
            }
        }
        return min;
    }

    private static int clampNonNegative(int value) {
        // Values of 255 or more throw. Negatives become 0.
        if (value >= 255) {
            throw new IllegalArgumentException("floor must be smaller than ceil");
        }
        if (value > 0) {
            return value;
        }
        return 0;
    }

    private static double clamp(double value, double floor, double ceil) {
        // Equal bounds are rejected as well as inverted ones.
        if (floor >= ceil) {
            throw new IllegalArgumentException("floor must be smaller than ceil");
        }
        if (value < floor) {
            return floor;
        }
        if (value > ceil) {
            return ceil;
        }
        return value;
    }

    private static double distance3d(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Math.sqrt(Math.pow(x2 - x1, 2.0) + Math.pow(y2 - y1, 2.0) + Math.pow(z2 - z1, 2.0));
    }

    private static double distance2d(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2.0) + Math.pow(y2 - y1, 2.0));
    }

    private static boolean isPowerOfFour(int value) {
        if (value == 0) {
            return false;
        }
        // The value is divided by 4 until it reaches 1. For example, 16 → 4 → 1 returns true,
        // while 8 → 2 fails 2 % 4 and returns false.
        for (; value != 1; value >>= 2) {
            if (value % 4 != 0) {
                return false;
            }
        }
        return true;
    }
}
