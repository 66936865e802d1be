/*
 * Places jungle trees into block schematics and picks where they go. getSlots turns the spawn-grid
 * cells that reach into a 16×16 chunk into one jittered, seed-stable position each, paired with a
 * generator from features. populate grows one to three trunks upward and two roots downward as
 * TreeBranch walks. Each step is stamped through carveSphere, which shares a temporary flag
 * schematic so hollowed core voxels stay hollow. matches tests a one-block column against a set of
 * allowed blocks. Each constructor fills different fields: getSlots needs spawnGrid and features
 * from the seed constructor, while the carve methods read noiseGenerator, set only by the
 * seed-and-source constructor.
 */
package studio.priravik.desertoasisdemo.terrain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.brisarex.base.util.DirectionalBlockPredicate;
import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.desertoasisdemo.cave.CaveBlocks;
import studio.priravik.desertoasisdemo.cave.CaveConfig;
import studio.priravik.desertoasisdemo.cave.CaveSettings;
import studio.priravik.desertoasisdemo.cave.RoomConfig;
import studio.priravik.desertoasisdemo.feature.DiscFeature;
import studio.priravik.desertoasisdemo.feature.generator.BranchPartGeneratorBuilder;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.FeatureSource;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.generation.SimplexNoiseSampler;
import studio.priravik.generation2.GeneratorBuilder;
import studio.priravik.generation2.TypedParams;
import studio.priravik.grid.core.GridBuilder;
import studio.priravik.grid.core.GridCell;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

/**
 * 丛林树特征：按网格分布选取生成位置，并通过分支体素雕刻生成树干与树根。
 */
public final class JungleTreeGenerator
    implements ChunkListProvider, CouplingMatcher, ChunkPopulator {

    /**
     * Grid queried in getSlots for candidate cells; assigned only in the seed constructor, and
     * each of its layer ids must index features.
     */
    private GridBuilder spawnGrid;
    private GridBuilder secondGrid;

    @Override
    public final List<GeneratorSlot> getSlots(final int chunkX, final int chunkZ) {
        // Sized for one slot, but a chunk can receive several, one per grid cell whose jittered
        // point lands inside it.
        final ArrayList<GeneratorSlot> result = new ArrayList<>(1);
        final List<GridCell> cells = new ArrayList<>(0);
        // Chunk coordinates times 16 give the block bounds, and the max values are exclusive, so
        // chunk (1, -1) covers x 16..31 and z -16..-1.
        final var minX = chunkX << 4;
        final var minZ = chunkZ << 4;
        final var maxX = minX + 16;
        final var maxZ = minZ + 16;

        // 添加该 feature 的位置
        cells.addAll(spawnGrid.cellsInRegion(minX, minZ, maxX, maxZ));

        cells.forEach(gridCell -> {
            // Seeding from the cell origin means every chunk that sees this cell computes the same
            // point; the product with 567 may wrap in int arithmetic, which stays deterministic.
            // The point is offset by a quarter of the cell size plus a random amount below half of
            // it, so for size 64 it lands 16..47 blocks into the cell; a size below 2 makes
            // nextInt(0) throw.
            int cellX = gridCell.getX();  // 当前网格单元的X起点
            int cellZ = gridCell.getY();  // 当前网格单元的Z起点

            // 基于单元坐标哈希生成可重复的随机种子，确保每次运行位置一致
            Random cellRandom = new Random(Objects.hash(cellX, cellZ) * 567);

            // 计算随机坐标：在单元中心附近抖动 (size/2 范围)
            int randomX = cellX + (gridCell.getSize() >> 2) + cellRandom.nextInt(gridCell.getSize() >> 1);
            int randomZ = cellZ + (gridCell.getSize() >> 2) + cellRandom.nextInt(gridCell.getSize() >> 1);

            // 边界检查：确保位置在当前16x16区块内（防止跨区块溢出）
            if (randomX >= maxX || randomZ >= maxZ) return;  // 超出右/上边界
            // Only the chunk containing the point emits it, so a cell overlapping several chunks
            // is not emitted by more than one of them.
            if (randomX < minX || randomZ < minZ) return;    // 超出左/下边界

            // 添加槽位：使用 GeneratorSlot 包装该层的 feature 和位置
            result.add(new GeneratorSlot(features[gridCell.getLayerId()], randomX, randomZ));
        });

        return result;
    }

    /**
     * Per-layer generators, indexed by GridCell layer id in getSlots; the seed constructor fills
     * the single entry at index 0.
     */
    private ChunkPopulator[] features;

    /**
     * Per-column values for one 16×16 chunk, addressed by block coordinates folded into 0..15;
     * cacheWritten marks which entries hold a value.
     */
    private double[][] heightCache;
    private boolean[][] cacheWritten;

    /**
     * Allocates only the height cache; grid, features, noise and source stay null here.
     */
    public JungleTreeGenerator() {
        heightCache = new double[16][16];
        cacheWritten = new boolean[16][16];
    }

    /**
     * x - ((x >> 4) << 4) is the offset of x inside its chunk and stays in 0..15 for negative
     * input too: x = -3 gives -3 >> 4 = -1, times 16 is -16, so the index is 13.
     */
    private boolean hasCached(final int x, final int z) {
        return cacheWritten[x - ((x >> 4) << 4)][z - ((z >> 4) << 4)];
    }

    private double getCached(final int x, final int z) {
        return heightCache[x - ((x >> 4) << 4)][z - ((z >> 4) << 4)];
    }

    /**
     * Writes the value and sets its flag, the only way hasCached becomes true for a column.
     */
    private void putCached(final int x, final int z, final double y) {
        final int chunkX = x - ((x >> 4) << 4);
        final int chunkZ = z - ((z >> 4) << 4);

        heightCache[chunkX][chunkZ] = y;
        cacheWritten[chunkX][chunkZ] = true;
    }

    /**
     * Resets only the flags; old heights remain in heightCache, but hasCached reports them absent
     * until putCached rewrites them.
     */
    private void clearCache() {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                cacheWritten[x][z] = false;
            }
        }
    }


    /**
     * Builds the grid-driven setup: a branch-part generator coupled into a 30×30×30 generator,
     * stored as the only entry in features, and a spawn grid with one noise-thresholded layer. The
     * noise generator and feature source are not set here.
     */
    public JungleTreeGenerator(final long seed) {
        features = new ChunkPopulator[1];

        // 树可生长的地面：草/土/沙地
        Set<BlockPreset> groundBlocks = new HashSet<>(3);
        // Sand is accepted alongside the dirt and grass presets. This ground set and the air set
        // below are the two sets handed to the directional block rule of the disc source.
        groundBlocks.add(BlockPreset.COARSE_DIRT);
        groundBlocks.add(BlockPreset.GRASS_BLOCK);
        groundBlocks.add(BlockPreset.DIRT);
        groundBlocks.add(BlockPreset.SAND);
        Set<BlockPreset> airBlocks = new HashSet<>(3);
        airBlocks.add(BlockPreset.AIR);
        airBlocks.add(BlockPreset.CAVE_AIR);

        // 初始耦合参数
        final var initialCoupling = new TypedParams("initial_coupling").putDouble("maxDeviationX", 0.03).putDouble("maxDeviationY", 0.08).putDouble("maxDeviationZ", 0.03)
                .putDouble("directionX", 0.).putDouble("directionY", 1.).putDouble("directionZ", 0.)
                .putDouble("thickness",4).putInt("generation", 1);

        // The coupling input starts straight up (direction 0, 1, 0) with thickness 4 at generation
        // 1, its X/Z deviation bound 0.03 below the Y bound 0.08. One LeafSpread instance serves
        // as both noises of the branch part.
        var leafSpread = new LeafSpread();

        // Branch parts use oak log, bark and leaves, stop at thickness 1.62 and decay by 0.98 per
        // step, the same figures the trunk loop in populate uses for its radius limit and factors.
        var branchPart = new BranchPartGeneratorBuilder()
                .seed(seed)
                .name("test_tree_branch")
                .blocks(BlockPreset.OAK_LOG_Y, BlockPreset.OAK_BARK, BlockPreset.OAK_LEAVES)
                .noises(leafSpread, leafSpread)
                .deviationScale(new Vector3(1.02, 1.02, 1.02))
                .stopThickness(1.62)
                .sizeRange(2, 4)
                .distance(1)
                .margins(1, 2)
                .thicknessDecay(0.98)
                .startYZ(0, 0.7)
                .trigger(new VineRule())
                .build();

        var branchPlacer = new BranchPlacer();

        var seedTrunk = new SeedTrunk(seed);

        // The box is offset by (15, 0, 15), half its size on x and z and nothing on y. The same
        // branch part feeds BranchPlacer at coupling index 0 and SeedTrunk at index 1.
        var generator = new GeneratorBuilder()
                .setName("branch_test_generator")
                .setSize(30, 30, 30)
                .setOffset(15, 0, 15)
                .addInput(initialCoupling).addCoupling(branchPart, branchPlacer, 0)
                .addCoupling(branchPart, seedTrunk, 1)
                .setSource(new DiscFeature(1, 140, 170)
                        .addRule(new DirectionalBlockPredicate(1, airBlocks, groundBlocks, 'B'))
                        .addRule(new OasisGenerator(20, airBlocks, (byte) 0))
                ).build();

        // getSlots reads features[layerId], so grid layer 0 maps to this generator.
        features[0] = generator;

        var caveSettings = new CaveSettings()
                .setSeed(seed).setName("test_tree").setSize(100, 100)
                .useDefaultShape()
                .useDefaultNoise()
                .useDefaultBlocks()
                .build();


        // Bukkit octave generator with 8 octaves; setScale(0.125) multiplies input coordinates by
        // 0.125, so the noise changes eight times more slowly than per block.
        var myWorldGen = new SimplexOctaveGenerator(seed, 8);
        myWorldGen.setScale(0.125);
        var sSampler = new SimplexNoiseSampler(myWorldGen);

        var caveRoom = new RoomConfig()
                .setMaterials(BlockPreset.JUNGLE_LEAVES, BlockPreset.JUNGLE_BARK)
                .setShape(sSampler).build();
        var canopyConfig = new CaveConfig() // 树冠分支配置
                .setDirection(new Vector3(0, 1, 0))
                .resetStepLength()
                .setOffset(0d, 0.7d)
                .useTallHeight()
                .setBranching(true) // 生成支
                .useDeepMinY()
                .setBranchChance(0.1d)
                .setLoopRange(2, 4)
                .setStep(new Vector3(0.03, 0.08, 0.03))
                .setScale(new Vector3(1.02, 1.02, 1.02))
                .useLargeRadius()
                .setRadiusDecay(0.983)
                .setPitchRange(0.17453292519943295, 0.3490658503988659)
                .setBranchSteps(2, 4)
                .setTunnelRadius(0.8)
                .setEnd(0d, 0.9d)
                .setAxis(0.1d,0.1d,0.1d);

        myWorldGen = new SimplexOctaveGenerator(seed, 8);
        myWorldGen.setScale(0.125);
        sSampler = new SimplexNoiseSampler(myWorldGen);

        var rootPlacer = new RootPlacer();
        var cp2 = new CaveBlocks()
                .setEdgeNoise(rootPlacer)
                .setFillNoise(sSampler)
                .setBlocks(BlockPreset.JUNGLE_LOG_Y, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES);


        var rootConfig = new CaveConfig() // 树根分支配置
                .useTallHeight()
                .setBranching(false)
                .useDeepMinY()
                .setBranchChance(0.025d)
                .resetStepLength()
                .setRadiusDecay(0.98d)
                .setDirection(new Vector3(0d, -1d, 0d))
                .setPitchRange(Math.PI / 6d, Math.PI / 3d)
                .setStep(new Vector3(0.02, 0.06, 0.02))
                .setScale(new Vector3(1.02, 1.02, 1.02))
                .setLoopRange(3, 8)
                .useLargeRadius()
                .setOffset(1d, 0d)
                .setEnd(1d, 0d)
                .setAxis(0.16d, 0.16d, 0.16d)
                .setBranchSteps(3, 10)
                .setTunnelRadius(0.7d);

        var cp3 = new CaveBlocks()
                .setFillNoise(sSampler)
                .setBlocks(BlockPreset.JUNGLE_LOG_Y, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES)
                .setEdgeNoise(rootPlacer);

        // Only this constructor assigns spawnGrid, which getSlots reads; the layer's
        // NoiseThreshold is seeded from the world seed.
        this.spawnGrid = new GridBuilder();
        this.spawnGrid.addLayer(0, 50, 1, new NoiseThreshold(seed, 0, (byte) 0));

    }


    /**
     * 以给定种子和特征源创建生成器，并初始化雕刻用的噪声生成器。
     * @param seed    世界种子
     * @param feature 特征源
     */
    public JungleTreeGenerator(final long seed, final FeatureSource feature) {
        super();
        // Rejects a null source up front; getSource returns it unchanged.
        if (feature == null) {
            throw new NullPointerException();
        }

        this.seed = seed;
        this.featureSource = feature;

        // Same octave settings as in the seed constructor. carveSphere reads this generator for
        // leaf shells and carveBranch for every voxel it tests.
        this.noiseGenerator = new SimplexOctaveGenerator(seed, 8);
        // 树的噪声生成器
        this.noiseGenerator.setScale(0.125);
    }

    /**
     * World seed mixed into every per-trunk and per-root Random in populate; stays 0 unless the
     * seed-and-source constructor ran.
     */
    private long seed;
    /**
     * 在给定源数据中以指定位置为根生成树干与树根。
     *
     * @param source        要写入的方块数据。
     * @param x             树根的 x 坐标。
     * @param y             树根的高度坐标
     * @param z             树根的 z 坐标
     */
    @Override
    public final void populate(final Schematic source, final int x, final int y, final int z) {
        // A null source is rejected before any bounds are read.
        if (source == null) {
            throw new NullPointerException();
        }

        // Half extents 35, 30, 35 equal getOffset; the box spans 70, 60 and 70, matching getWidth,
        // getHeight and getDepth. It is then clipped to the schematic, so near an edge it shrinks,
        // never below 1 per axis.
        int[] origin = {35, 30, 35};

        // 以原点为中心、在源数据范围内截取的区域
        final int minX = Math.max(source.getMinX(), x - origin[0]);
        final int minY = Math.max(source.getMinY(), y - origin[1]);
        final int minZ = Math.max(source.getMinZ(), z - origin[2]);

        final int maxX = Math.min(source.getMaxX(), x + origin[0]);
        final int maxY = Math.min(source.getMaxY(), y + origin[1]);
        final int maxZ = Math.min(source.getMaxZ(), z + origin[2]);


        // 创建临时分类数据
        final Schematic coreFlags = new Schematic("temp_boolean_flags", Math.max(1, maxX - minX), Math.max(1, maxY - minY), Math.max(1, maxZ - minZ), -minX, -minY, -minZ);
        // carveSphere addresses coreFlags with the same world coordinates as source, and positions
        // outside the clipped box fail inBounds and are never flagged. countRandom is seeded from
        // position and seed, so a rerun at the same spot yields the same counts.
        final Random countRandom = new Random(Objects.hash(x ,y, z, seed));

        final int branchCount = 1 + countRandom.nextInt(3); // 1 到 3 个树支
        for (int i = 0; i < branchCount; i++) {

            // Each trunk's seed is the position hash times i + 1, so trunk 0 and root 0 start from
            // identical random sequences, as do trunk 1 and root 1.
            final Random random = new Random(Objects.hash(x ,y, z, seed) * (i + 1));

            // With at most three trunks only three cases occur: i = 0 shifts x by +2, i = 1 falls
            // through to z -2, and i = 2 hits i % 2 and shifts z by +2.
            double dx = 0.d;
            double dz = 0.d;

            // 按序号选择侧向偏移方向
            if (i % 4 == 0) {
                dx = 2.d;
            } else if (i % 3 == 0) {
                dx = -2.d;
            } else if (i % 2 == 0) {
                dz = 2.d;
            } else {
                dz = -2.d;
            }

            // Tilt is uniform in [0, π/9) radians, up to 20 degrees from vertical.
            double pitch = 0.d + random.nextDouble() * 0.3490658503988659;
            final Vector3 direction = new Vector3(0.d, 1.d, 0.d);
            // For trunks, i = 0 tilts about the z axis by -pitch, i = 1 falls to the last case
            // around (.5, 0, .5), and i = 2 rotates around (.5, 0, -.5).
            if (i % 8 == 0) {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), -pitch);
            } else if (i % 7 == 0) {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), pitch);
            } else if (i % 6 == 0) {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), -pitch);
            } else if (i % 5 == 0) {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), pitch);
            } else if (i % 4 == 0) {
                direction.rotateAroundAxis(new Vector3(-.5d, 0d, -.5d), pitch);
            } else if (i % 3 == 0) {
                direction.rotateAroundAxis(new Vector3(-.5d, 0d, .5d), pitch);
            } else if (i % 2 == 0) {
                direction.rotateAroundAxis(new Vector3(.5d, 0d, -.5d), pitch);
            } else {
                direction.rotateAroundAxis(new Vector3(.5d, 0d, .5d), pitch);
            }
            var maxDeviation = new Vector3(0.04d, 0.09d, 0.04d);
            var scale = new Vector3(1.02, 1.02, 1.02);

            var trunk = new TreeBranch(random, direction, maxDeviation, 0.5d, x +dx, y +0.d, z +dz, 3, 6);
            trunk.setScale(scale);
            trunk.translate(0D, 0.7d, 0D);

            // Diameter is uniform in [4, 11); the second radius is 0.7 of it and becomes the
            // hollow core, so a diameter of 10 gives outer sphere radius 5 and core radius 3.5 on
            // the first step.
            double diameter = 4 + random.nextDouble() * 7d;

            trunk.setRadii(new double[] {diameter, diameter * 0.7},
                    new double[] {0.98, 0.98});

            // Pending forks form a FIFO queue: the current branch is taken out first, and forks
            // are appended and carved only after the current one ends.
            LinkedList<TreeBranch> branches = new LinkedList<>();
            branches.add(trunk);

            boolean fin = false;
            var tb = branches.removeFirst();

            // Each pass forks with a 2% chance, stamps one sphere at the current position, then
            // grows. A branch ends when its radius falls to 1.62 or its outer and core radii get
            // too close, and the loop stops once no queued fork remains.
            while (!fin) {
                // 创建分叉
                if (random.nextDouble() < 0.02) {
                    var branch = tb.fork();
                    branch.setSpread(0.5, 0.5);
                    branch.setStepRange(3, 8);

                    var sr = new Vector3(0.09, 0.09, 0.09);
                    var br = branch.getRadii();
                    // Forks start with both radii scaled to 80% of what getRadii returns.
                    br[0] *= 0.8; br[1] *= 0.8;
                    branch.setRadii(br, branch.getFactors());
                    branches.addLast(branch);
                }

                // bDR and tDR are read before grow, so the end test compares the half radii just
                // carved, while the 1.62 limit is checked on the grown full radius.
                double bDR = tb.getRadii()[0] / 2.d, tDR = tb.getRadii()[1] / 2.d, cox = tb.getX(), coy = tb.getY(), coz = tb.getZ();

                // Shell thickness 1 lets leaves form just outside the bark, and the core radius
                // tDR hollows the trunk and flags those voxels so later overlapping spheres cannot
                // refill them.
                this.carveSphere(source, coreFlags, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, BlockPreset.AIR, 1, cox, coy, coz, bDR, tDR);

                tb.grow();

                // The second test holds once bDR - 0.4 < tDR; with radii d and 0.7d this reads
                // 0.15d < 0.4, true below d ≈ 2.67, while d = 4 gives 2 - 0.4 = 1.6 ≥ 1.4 and
                // continues.
                boolean endBranch = (tb.getRadii()[0] <= 1.62d || bDR - 0.4d < tDR);
                boolean hasNext = !branches.isEmpty();

                // When the current branch ends, the next queued fork becomes current; the loop
                // exits only when a branch ends with the queue empty.
                if (endBranch && !hasNext) {
                    fin = true;
                } else if (endBranch) {
                    tb = branches.removeFirst();
                }

            }
        }

        // 添加树根
        final int rootCount = 2 + countRandom.nextInt(1); // 2 个树根
        // nextInt(1) always returns 0, so rootCount is always 2.
        for (int i = 0; i < rootCount; i++) {

            final Random random = new Random(Objects.hash(x ,y, z, seed) * (i + 1));

            // For the two roots, i = 0 shifts x by +1 and i = 1 shifts z by -1. Pitch and axis
            // choice follow the same index rules as the trunks, but start from straight down.
            double dx = 0.d;
            double dz = 0.d;

            // 按序号选择侧向偏移方向
            if (i % 4 == 0) {
                dx = 1.d;
            } else if (i % 3 == 0) {
                dx = -1.d;
            } else if (i % 2 == 0) {
                dz = 1.d;
            } else {
                dz = -1.d;
            }

            double pitch = 0.d + random.nextDouble() * 0.3490658503988659;
            final Vector3 direction = new Vector3(0.d, -1.d, 0.d);
            if (i % 8 == 0) {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), -pitch);
            } else if (i % 7 == 0) {
                direction.rotateAroundAxis(new Vector3(0d, 0d, 1d), pitch);
            } else if (i % 6 == 0) {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), -pitch);
            } else if (i % 5 == 0) {
                direction.rotateAroundAxis(new Vector3(1d, 0d, 0d), pitch);
            } else if (i % 4 == 0) {
                direction.rotateAroundAxis(new Vector3(-.5d, 0d, -.5d), pitch);
            } else if (i % 3 == 0) {
                direction.rotateAroundAxis(new Vector3(-.5d, 0d, .5d), pitch);
            } else if (i % 2 == 0) {
                direction.rotateAroundAxis(new Vector3(.5d, 0d, -.5d), pitch);
            } else {
                direction.rotateAroundAxis(new Vector3(.5d, 0d, .5d), pitch);
            }
            var maxDeviation = new Vector3(0.04d, 0.09d, 0.04d);
            var scale = new Vector3(1.02, 1.02, 1.02);

            var root = new TreeBranch(random, direction, maxDeviation, 0.5d, x + dx, y + 0.d, z + dz, 3, 8);
            root.setScale(scale);
            root.translate(1D, 0d, 0D);

            // Roots carry one radius only, with diameter uniform in [3, 6), so their spheres have
            // no hollow core beyond a single voxel.
            double diameter = 3 + random.nextDouble() * 3d;

            root.setRadii(new double[] {diameter},
                    new double[] {0.98});

            LinkedList<TreeBranch> branches = new LinkedList<>();
            branches.add(root);

            boolean fin = false;
            var tb = branches.removeFirst();

            while (!fin) {
                // 创建分叉
                if (random.nextDouble() < 0.02) {
                    var branch = tb.fork();
                    branch.setSpread(0.5, 0.5);
                    branch.setStepRange(3, 8);

                    var sr = new Vector3(0.09, 0.09, 0.09);
                    var br = branch.getRadii();
                    br[0] *= 0.8;
                    branch.setRadii(br, branch.getFactors());
                    branches.addLast(branch);
                }

                double bDR = tb.getRadii()[0] / 2.d, cox = tb.getX(), coy = tb.getY(), coz = tb.getZ();

                // r = 0 and cRadius = 0 turn off the leaf shell, since distance cannot be both
                // above and below pRadius. They also shrink the core to the voxel at distance 0,
                // which exists only when the centre lies on integer coordinates.
                this.carveSphere(source, coreFlags, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, BlockPreset.AIR, 0, cox, coy, coz, bDR, 0.d);

                tb.grow();

                // Only the radius limit ends a root, since there is no core radius to compare.
                boolean endBranch = (tb.getRadii()[0] <= 1.62d);
                boolean hasNext = !branches.isEmpty();

                if (endBranch && !hasNext) {
                    fin = true;
                } else if (endBranch) {
                    tb = branches.removeFirst();
                }

            }
        }
    }

    /**
     * 获取该特征引用的世界。
     *
     * @return 该特征引用的 {@link Schematic}
     */
    @Override
    public final Schematic getWorld() {
        return null;
    }



    /**
     * Stamps one sphere of radius pRadius around (cx, cy, cz) into world, classifying each voxel
     * of its bounding cube by distance. The core up to cRadius is cleared of tree material and
     * flagged, a 1.2-thick bark ring lies just inside pRadius, and wood fills between core and
     * ring. Air in the shell out to pRadius + r may become leaves. Voxels already flagged in
     * coreFlags are skipped, so once hollowed they stay hollow.
     */
    private void carveSphere(final Schematic world, final Schematic coreFlags,
                             final BlockPreset bark, final BlockPreset leaves, final BlockPreset wood,
                             final BlockPreset air, final int r, final double cx, final double cy,
                             final double cz, final double pRadius, final double cRadius) {

        // A null world or block preset throws; coreFlags is not checked here and must be non-null.
        if (world == null || bark == null || leaves == null || wood == null || air == null) {
            throw new NullPointerException();
        } else if (pRadius < 0D || cRadius < 0D) {
            throw new IllegalArgumentException("radii must be positive");
        }

        // 快速检查坐标是否在世界之外
        if (world.distanceToBounds(cx, cy, cz) > pRadius + r) {
            // A distance to the world bounds beyond the reach pRadius + r means the sphere touches
            // nothing in world, so the method returns at once.
            return;
        }

        // Bounds round the centre extent and add the shell width: cx = 10.3, pRadius = 2, r = 1
        // gives x from round(8.3) - 1 = 7 to round(12.3) + 1 = 13.
        final int mix = (int) Math.round(cx - pRadius) - r;
        final int max = (int) Math.round(cx + pRadius) + r;

        final int miy = (int) Math.round(cy - pRadius) - r;
        final int may = (int) Math.round(cy + pRadius) + r;

        final int miz = (int) Math.round(cz - pRadius) - r;
        final int maz = (int) Math.round(cz + pRadius) + r;

        double distance = 0D;
        // The upper bounds are inclusive, so the far edge row at max, may and maz is visited as
        // the near one at mix, miy and miz is.
        for (int x = mix; x <= max; x++) {
            for (int y = miy; y <= may; y++) {
                for (int z = miz; z <= maz; z++) {

                    // Classes are tried in order core, leaf shell, bark, wood, and a voxel takes
                    // the first that matches. Bark is skipped where wood already stands, so a new
                    // sphere's ring does not cut into wood from an earlier overlapping step, while
                    // the wood case writes regardless of what is there.
                    distance = ChunkMath.distance(cx, cy, cz, x, y, z);

                    // 超出范围或已被标记的位置跳过
                    if (distance > pRadius + r || (coreFlags.inBounds(x, y, z) && coreFlags.getBlock(x, y, z) != null && (Boolean) coreFlags.getBlock(x, y, z))) {
                        continue;
                    }

                    // With pRadius 5, cRadius 3.5 and r 1, the core reaches 3.5, wood spans 3.5 to
                    // 3.8, bark 3.8 to 5 and the leaf shell 5 to 6. A core wider than pRadius -
                    // 1.2 leaves no wood at all.
                    if (distance <= cRadius) {
                        // 内芯：标记位置并清除已放置的树材料
                        if (coreFlags.inBounds(x, y, z)) {
                            coreFlags.setBlock(true, x, y, z);
                        }
                        if (world.inBounds(x, y, z) && ((BlockPreset)world.getBlock(x, y, z)).isOneOf(bark, leaves, wood)) {
                            world.setBlock(BlockPreset.AIR, x, y, z);
                        }
                    } else if (distance > pRadius && distance < pRadius + r && world.inBounds(x, y, z) && ((BlockPreset)world.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                        // 外壳：按噪声放置叶子
                        if (-Math.abs(noiseGenerator.noise(x, y, z,
                                1.9d, 0.5d, true)) + 0.2d >= 0) {
                            // Normalized noise with frequency 1.9 and amplitude 0.5; a leaf is
                            // placed only where its magnitude is at most 0.2, giving a patchy
                            // shell.
                            world.setBlock(leaves, x, y, z);
                        }
                    } else if (distance > cRadius && distance <= pRadius && distance > pRadius - 1.2d && world.inBounds(x, y, z) && !((BlockPreset)world.getBlock(x, y, z)).isOneOf(wood)) {
                        // 树皮层
                        world.setBlock(bark, x, y, z);
                    } else if (distance > cRadius && distance <= pRadius - 1.2d) {
                        // 木心
                        world.setBlock(wood, x, y, z);
                    }
                }
            }
        }
    }



    // 在椭球范围内按噪声填充方块，可选生成下垂柱和藤蔓。
    private void carveBranch(final Random random, final Schematic world,
                             final BlockPreset ba, final BlockPreset b2, final double cx, final double cy,
                             final double cz, final double rx, final double ry, final double rz, final boolean vines,
                             final boolean stalactites, final int cutAmt) {

        // b2 is not null-checked here; the guide lines and stalactite tops pass it straight to
        // setBlock. cutAmt 0 keeps the full ellipsoid.
        if (random == null || world == null || ba == null) {
            throw new NullPointerException();
        } else if (rx < 0D || ry < 0D || rz < 0D) {
            throw new IllegalArgumentException("radius can't be negative");
        } else if (cutAmt < 0) {
            throw new IllegalArgumentException("underCut must be positive");
        }

        // 快速检查坐标是否在世界之外
        if (world.distanceToBounds(cx, cy, cz) > ChunkMath.length(rx, ry, rz)) {
            // The early exit uses the diagonal length of the three radii as reach, which bounds
            // every point of the ellipsoid.
            return;
        }

        final int cx0 = (int) Math.round(cx), cy0 = (int) Math.round(cy), cz0 = (int) Math.round(cz);

        // 绘制定向线
        for (int dr = cx0; dr < cx + rx - 1D; dr += 5) {
            world.setBlock(b2, dr, cy0, cz0);
        }
        for (int dr = cx0; dr > cx - rx + 1D; dr -= 5) {
            world.setBlock(b2, dr, cy0, cz0);
        }
        for (int dr = cy0; dr < cy + ry - 1D; dr += 5) {
            world.setBlock(b2, cx0, dr, cz0);
        }
        for (int dr = cy0; dr > cy - ry + 1D; dr -= 5) {
            world.setBlock(b2, cx0, dr, cz0);
        }
        for (int dr = cz0; dr < cz + rz - 1D; dr += 5) {
            world.setBlock(b2, cx0, cy0, dr);
        }
        for (int dr = cz0; dr > cz - rz + 1D; dr -= 5) {
            world.setBlock(b2, cx0, cy0, dr);
        }

        final int mix = (int) Math.round(cx - rx), max = (int) Math.round(cx + rx);
        // 底部按 cutAmt 截去
        final int miy = (int) Math.round(cy - ry) + cutAmt;
        // cutAmt raises only the lower y limit, flattening the bottom: ry = 4 around cy = 10 with
        // cutAmt 2 starts at y = 8 instead of 6.
        final int may = (int) Math.round(cy + ry);
        final int miz = (int) Math.round(cz - rz), maz = (int) Math.round(cz + rz);

        for (int x = mix; x <= max; x++) {
            for (int y = miy; y <= may; y++) {
                for (int z = miz; z <= maz; z++) {

                    // Unlike the guide lines, the fill only touches positions inside world.
                    if (!world.inBounds(x, y, z)) {
                        continue;
                    }

                    // A voxel is kept when 1 - e + 0.1 ≥ |noise|, where e is the normalized
                    // ellipsoid sum. At the centre e = 0, so noise up to 1.1 in magnitude passes;
                    // on the surface e = 1, so the magnitude must stay at or below 0.1, which
                    // roughens the edge.
                    if (-Math.abs(noiseGenerator.noise(x, y, z, 1.9d, 0.5d, true)) + 0.1D + (1D - ((x - cx) * (x - cx) / (rx * rx) + (y - cy) * (y - cy) / (ry * ry) + (z - cz) * (z - cz) / (rz * rz))) < 0) {
                        continue;
                    }

                    // 只替换空气
                    if (!((BlockPreset)world.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                        // Existing non-air blocks are kept.
                        continue;
                    }

                    world.setBlock(ba, x, y, z);

                    // 偶尔向下延伸成柱
                    boolean inStalactite = stalactites && random.nextDouble() < 0.025;
                    // A depth of 7 to 9 is drawn for every placed voxel, even when no column is
                    // made. The column runs from y down to just above cy0 - stalDepth, measured
                    // from the centre rather than from y, so a voxel at cy0 - 12 with depth 8
                    // writes nothing below itself.
                    int stalDepth = 7 + random.nextInt(3);
                    for (int dr = y; inStalactite && dr > cy0 - stalDepth;
                         dr--) {
                        world.setBlock(ba, x, dr, z);
                    }

                    // 柱的起点使用第二种方块
                    if (inStalactite) {
                        // The column's top, the voxel just filled with ba, is overwritten with b2.
                        world.setBlock(b2, x, y, z);
                    }

                    // 偶尔在四周的空气中添加藤蔓
                    if (vines && random.nextDouble() < 0.1) {
                        // At a 10% chance per placed voxel, each horizontal air neighbour gets a
                        // vine: +x gets VINE_WEST, -x VINE_EAST, +z VINE_NORTH and -z VINE_SOUTH.
                        if (world.inBounds(x + 1, y, z) &&
                                ((BlockPreset)world.getBlock(x + 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                            world.setBlock(BlockPreset.VINE_WEST, x + 1, y, z);
                        }

                        if (vines && world.inBounds(x - 1, y, z) && ((BlockPreset)world.getBlock(x - 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                            world.setBlock(BlockPreset.VINE_EAST, x - 1, y, z);
                        }

                        if (vines && world.inBounds(x, y, z + 1) && ((BlockPreset)world.getBlock(x, y, z + 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                            world.setBlock(BlockPreset.VINE_NORTH, x, y, z + 1);
                        }

                        if (vines && world.inBounds(x, y, z - 1) && ((BlockPreset)world.getBlock(x, y, z - 1))
                                .isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
                            world.setBlock(BlockPreset.VINE_SOUTH, x, y, z - 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取此块集合的宽度，即 x 方向的范围
     *
     * @return 宽度
     */
    @Override
    public final int getWidth() {
        // 70 is twice the x half extent 35 used in populate and getOffset.
        return 70;
    }

    /**
     * 获取此块集合的高度
     *
     * <p>高度是 y 方向的范围。
     *
     * @return 高度
     */
    @Override
    public final int getHeight() {
        // 60 covers 30 below and 30 above the origin y used in populate.
        return 60;
    }

    /**
     * 获取此块集合的深度，即 z 方向的范围
     *
     * @return 深度
     */
    @Override
    public final int getDepth() {
        // Same as the width, twice the z half extent 35.
        return 70;
    }

    /**
     * 获取原点的偏移量。
     *
     * @return 各轴的偏移量
     */
    @Override
    public final int[] getOffset() {
        // Builds a fresh array each call, so a caller's changes do not affect later calls; the
        // values are the half extents populate clips with.
        int[] offset = new int[3];
        offset[0] = 35; // x 方向
        offset[1] = 30; // y 方向
        offset[2] = 35; // z 方向
        return offset;
    }

    @Override
    public final FeatureSource getSource() {
        // Null unless the seed-and-source constructor built this instance.
        return featureSource;
    }

    @Override
    public final String getName() {
        return "maugly_jungle_tree";
    }

    /**
     * Read by carveSphere and carveBranch; assigned only by the seed-and-source constructor.
     */
    private SimplexOctaveGenerator noiseGenerator;
    private FeatureSource featureSource;

    /**
     * Blocks that matches accepts; only the private size constructor assigns it and size.
     */
    private Set<BlockPreset> allowedBlocks;
    private int size;

    /**
     * size 0 is allowed and makes matches accept any position; negative sizes throw.
     */
    private JungleTreeGenerator(final int size, final Set<BlockPreset> allowedBlocks) {
        super();
        if (allowedBlocks == null) {
            throw new NullPointerException();
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size");
        }

        this.size = size;
        this.allowedBlocks = allowedBlocks;
    }

    @Override
    public final boolean matches(final Schematic schematic, final int x, final int y, final int z) {
        if (schematic == null) {
            throw new NullPointerException();
        }

        // 向上递增
        for (int dy = y, ly = y + size, lx = x + 1, lz = z + 1; dy < ly; dy++) {
            // The x and z limits are x + 1 and z + 1, so only a one-block column of size blocks
            // from y upward is checked: size 3 at (5, 10, 5) tests y = 10, 11 and 12.
            for (int dx = x; dx < lx; dx++) {
                for (int dz = z; dz < lz; dz++) {

                    // 超出边界
                    if (!schematic.inBounds(dx, dy, dz)) {
                        // A column that leaves the schematic fails rather than being clipped.
                        return false;
                    }

                    // 检查此位置的类型
                    if (!allowedBlocks.contains(schematic.getBlock(dx, dy, dz))) {
                        // contains receives the raw getBlock value, so only values equal to a
                        // preset in the set pass.
                        return false;
                    }
                }
            }
        }

        // Reached only when every checked voxel was in bounds and allowed, or when size is 0.
        return true;
    }

}
