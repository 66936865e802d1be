/*
 * Builds a jungle tree into a Schematic for a ChunkPopulator. populate seeds a Random from the
 * offset and seed, then walks TreeBranch objects from a FIFO queue. Each step stamps a log core
 * inside a bark shell with placeBranch, grows the branch and sometimes forks a shorter child into
 * the queue. Once a branch's length falls to 1.62 or below, placeCanopy lays a noise-shaped leaf
 * ellipsoid with vines. Both helpers share the seeded SimplexOctaveGenerator, and getWorld renders
 * a 20×26×20 preview at the offset getOffset reports.
 */
package org.a.a.a.d;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

/**
 * Given the same starting schematic, repeated populate calls at the same offset place the same
 * blocks, since every random source comes from the offset and the seed fixed at construction.
 */
public final class MediumJungleTreeFeature implements ChunkPopulator {

  private int sizeX;
  private int sizeY;
  private int sizeZ;

  /**
   * Mixed into every per-position hash, so changing it reseeds the branch shapes as well as the
   * noise generator's foliage pattern.
   */
  private long seed;
  private FeatureSource settings;

  /**
   * Shared by placeBranch and placeCanopy. Noise is sampled at integer block coordinates, so a
   * cell gets the same value whichever branch reaches it.
   */
  private SimplexOctaveGenerator noiseGenerator;

  /**
   * Leaves every field at its default; only the seeded constructor creates the noise generator and
   * stores the settings.
   */
  public MediumJungleTreeFeature() {
    super();
  }

/**
 * Calls a public method named "add" plus the listener type's simple name, for example
 * addFooListener for type FooListener. A missing or inaccessible method becomes an
 * IllegalArgumentException; an exception thrown inside the add method is rethrown as a
 * RuntimeException wrapping its cause.
 */
private static void addListener(Object target, Class listenerType, Object listener) {
    try {
      MethodUtils.invokeMethod(target, "add" + listenerType.getSimpleName(), listener);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException("Class " + target.getClass().getName() + " does not "
        + "have a public add" + listenerType.getSimpleName() + " method which takes a parameter of type "
        + listenerType.getName() + ".");
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException("Class " + target.getClass().getName() + " does not "
        + "have an accessible add" + listenerType.getSimpleName() + " method which takes a parameter "
        + "of type " + listenerType.getName() + ".");
    } catch (InvocationTargetException e) {
      throw new RuntimeException("Unable to add listener.", e.getCause());
    }
  }

  /**
   * Builds a dynamic proxy implementing listenerType, loaded through the target's class loader,
   * and registers it on eventSource via addListener. The proxy's handler forwards calls to
   * target.methodName, filtered by eventTypes; an empty eventTypes lets every method through.
   */
  private static void addProxyListener(Object target, String methodName, Object eventSource, Class listenerType, String... eventTypes) {
    InvocationHandler handler = new MethodForwardingHandler(target, methodName, eventTypes);
    Object listener = listenerType.cast(Proxy.newProxyInstance(target.getClass().getClassLoader(), new Class[] {listenerType}, handler));
    addListener(eventSource, listenerType, listener);
  }

  public MediumJungleTreeFeature(long seed, FeatureSource settings) {
    if (settings == null) throw new NullPointerException();
    this.settings = settings;
    this.seed = seed;

    // Eight octaves; setScale multiplies all coordinates by 0.125 before sampling, which stretches
    // the pattern over roughly eight blocks per unit.
    this.noiseGenerator = new SimplexOctaveGenerator(seed, 8);
    this.noiseGenerator.setScale(0.125);
  }

  @Override
public final void populate(Schematic schematic, int offsetx, int offsety, int offsetz) {
    if (schematic == null) throw new NullPointerException();

    // Objects.hash boxes the three offsets and the seed, so equal offsets and seed always give the
    // same sequence.
    Random random = new Random(Objects.hash(offsetx, offsety, offsetz, seed));

      // upward branches
      int branchCount = 1 + random.nextInt(1);
      // nextInt(1) returns 0, so branchCount works out to 1 + 0 = 1.
      for (int axis = 0; axis < branchCount; axis++) {

        // For axis 0 the multiplier is 1, so this Random starts from the same seed as random above
        // and yields the same values in lockstep.
        Random branch = new Random(Objects.hash(offsetx, offsety, offsetz, seed) * (axis + 1));

        double startX = 0 + (axis % 4 == 0 ? 0
          : axis % 3 == 0 ? -0
          : axis % 2 == 0 ? 0 : -0);

        double startZ = 0 + (axis % 4 == 0 ? 0
          : axis % 3 == 0 ? -0
          : axis % 2 == 0 ? 0 : -0);

        // With axis 0, axis % 8 == 0 holds, so the start direction is rotated about the z axis by
        // -tilt.
        Vector3 startDir = new Vector3(0.0, 1.0, 0.0);
        {
          // tilt lies in [0, 0.349) radians, so the start direction leans at most about 20 degrees
          // from vertical.
          double tilt = 0 + branch.nextDouble() * 0.3490658503988659;

          if (axis % 8 == 0) {
            startDir.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), -tilt);
          } else if (axis % 7 == 0) {
            startDir.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), tilt);
          } else if (axis % 6 == 0) {
            startDir.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), -tilt);
          } else if (axis % 5 == 0) {
            startDir.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), tilt);
          } else if (axis % 4 == 0) {
            startDir.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), tilt);
          } else if (axis % 3 == 0) {
            startDir.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), tilt);
          } else if (axis % 2 == 0) {
            startDir.rotateAroundAxis(new Vector3(0.5, 0, -0.5), tilt);
          } else {
            startDir.rotateAroundAxis(new Vector3(0.5, 0, 0.5), tilt);
          }
        }

        Vector3 branchThickness = new Vector3(0.04, 0.09, 0.04);
        Vector3 scaleV = new Vector3(1.02, 1.02, 1.02);


        TreeBranch tree = new TreeBranch(branch, startDir, branchThickness,
          0.5, offsetx + startX, offsety + 0, offsetz + startZ, 3, 6);

        tree.setScale(scaleV);

        tree.translate(0.0, 0.7, 0.0);
        // Initial length lies in [2.5, 3.2), so the first placed radius (half the length) lies in
        // [1.25, 1.6).
        tree.setRadii(new double[]{2.5 + (branch.nextDouble() * 00.7)}, new double[]{0.97});

        LinkedList<TreeBranch> trees = new LinkedList<>();
        trees.add(tree);
        boolean done = false;
        // The queue starts empty after this removal; forks are appended and taken in FIFO order
        // only after the current branch finishes.
        TreeBranch currentTreeBranch = trees.removeFirst();
        while (!done) {

          // Fork decisions draw from branch, not random, so the coco draws below never shift the
          // fork pattern.
          if (branch.nextDouble() < 0.01) {

            TreeBranch child = currentTreeBranch.fork();
            child.setSpread(0.5, 0.5);
            child.setStepRange(3, 8);

            Vector3 translate = new Vector3(
              0.09,
              0.09,
              0.09);

            // shortens the child's length array in place
            double[] radii = child.getRadii();
            // Example: a parent length of 2.8 gives the child 2.52.
            radii[0] *= 0.9;
            child.setRadii(radii, child.getFactors());
            trees.addLast(child);

          }



          // Each step has a 4% chance of asking placeBranch to attach cocoa.
          boolean coco = random.nextDouble() < 0.04;

          // Example: length 2.8 gives radius 1.4, leaving a log core of cells within 0.2 of the
          // centre.
          double radius = currentTreeBranch.getRadii()[0] / 2;

          double x = currentTreeBranch.getX();
          double y = currentTreeBranch.getY();
          double z = currentTreeBranch.getZ();
          // Blocks go at the position read before grow, so the first stamp sits exactly at the
          // branch's start point.
          placeBranch(schematic, BlockPreset.JUNGLE_BARK,
            BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y,
            x,
            y,
            z,
            radius, coco);
          currentTreeBranch.grow();

          double length = currentTreeBranch.getRadii()[0];

          // The canopy is centred on the pre-grow position. Its Random takes a value from branch,
          // so placing a canopy shifts every later fork draw.
          if (length <= 1.62) {
            placeCanopy(new Random(branch.nextInt()), schematic, BlockPreset.JUNGLE_LEAVES, BlockPreset.JUNGLE_BARK,
              x, y, z);
          }

          // A branch ends once its length is at most 1.62; the loop stops only when no queued
          // branch remains, otherwise the next one is dequeued. This guard keeps removeFirst from
          // running on an empty queue.
          if (length <= 1.62 && trees.isEmpty()) {

            done = true;

          } else {

            if (length <= 1.62) currentTreeBranch = trees.removeFirst();

          }
        }
      }

    // downward branches
    int downwardCount = 0 + random.nextInt(1);
    for (int axis = 0; axis < downwardCount; axis++) {

      // As in the upward loop, axis 0 gives this Random the same seed as random.
      Random branch = new Random(Objects.hash(offsetx, offsety, offsetz, seed) * (axis + 1));

      double startX = 0 + (axis % 4 == 0 ? 1
        : axis % 3 == 0 ? -1
        : axis % 2 == 0 ? 0 : 0);

      double startZ = (0 + (axis % 4 == 0 ? 0
        : axis % 3 == 0 ? -0
        : axis % 2 == 0 ? 1 : -1));

      // Starts pointing straight down, then tilts by up to the same 0.349 radians.
      Vector3 startDir = new Vector3(0.0, -1.0, 0.0);
      {
        double tilt = 0 + branch.nextDouble() * 0.3490658503988659;

        if (axis % 8 == 0) {
          startDir.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), -tilt);
        } else if (axis % 7 == 0) {
          startDir.rotateAroundAxis(new Vector3(0.0, 0.0, 1.0), tilt);
        } else if (axis % 6 == 0) {
          startDir.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), -tilt);
        } else if (axis % 5 == 0) {
          startDir.rotateAroundAxis(new Vector3(1.0, 0.0, 0.0), tilt);
        } else if (axis % 4 == 0) {
          startDir.rotateAroundAxis(new Vector3(-0.5, 0, -0.5), tilt);
        } else if (axis % 3 == 0) {
          startDir.rotateAroundAxis(new Vector3(-0.5, 0, 0.5), tilt);
        } else if (axis % 2 == 0) {
          startDir.rotateAroundAxis(new Vector3(0.5, 0, -0.5), tilt);
        } else {
          startDir.rotateAroundAxis(new Vector3(0.5, 0, 0.5), tilt);
        }
      }

      Vector3 branchThickness = new Vector3(0.04, 0.09, 0.04);
      Vector3 scaleV = new Vector3(1.02, 1.02, 1.02);


      TreeBranch tree = new TreeBranch(branch, startDir, branchThickness,
        0.5, offsetx + startX, offsety + 0, offsetz + startZ, 3, 8);

      tree.setScale(scaleV);


      tree.translate(1.0, 0.0, 0.0);
      // Longer start, [3, 6), with factor 0.98. Forks happen at 2% per step, children take 0.8 of
      // the length, and no canopy or cocoa is placed.
      tree.setRadii(new double[]{3 + (branch.nextDouble() * 3.0)}, new double[]{0.98});

      LinkedList<TreeBranch> trees = new LinkedList<>();
      trees.add(tree);
      boolean done = false;
      TreeBranch currentTreeBranch = trees.removeFirst();
      while (!done) {

        if (branch.nextDouble() < 0.02) {

          TreeBranch child = currentTreeBranch.fork();
          child.setSpread(0.5, 0.5);
          child.setStepRange(3, 8);

          Vector3 translate = new Vector3(
            0.09,
            0.09,
            0.09);

          // shortens the child's length array in place
          double[] radii = child.getRadii();
          radii[0] *= 0.8;
          child.setRadii(radii, child.getFactors());
          trees.addLast(child);

        }



        double radius = currentTreeBranch.getRadii()[0] / 2;

        double x = currentTreeBranch.getX();
        double y = currentTreeBranch.getY();
        double z = currentTreeBranch.getZ();
        placeBranch(schematic, BlockPreset.JUNGLE_BARK,
          BlockPreset.OAK_LEAVES, BlockPreset.JUNGLE_LOG_Y, x,
          y, z,
          radius, false);
        currentTreeBranch.grow();


        double length = currentTreeBranch.getRadii()[0];


        if (length <= 1.62 && trees.isEmpty()) {

          done = true;

        } else {

          if (length <= 1.62) currentTreeBranch = trees.removeFirst();

        }
      }
    }

  }

  @Override
  public final Schematic getWorld() {
    // Dimensions match getWidth, getHeight and getDepth; the grid is filled with air first, so the
    // placement checks for air succeed everywhere the tree has not yet drawn.
    Schematic world = new Schematic("temp_tree", 20, 26, 20, 0, 0, 0);
    world.fill(BlockPreset.AIR);
    // Each array index picks one component, so this populates at (10, 13, 10), the same values
    // getOffset returns.
    populate(world, new int[] {10, 13, 10}[0], new int[] {10, 13, 10}[1], new int[] {10, 13, 10}[2]);
    return world;
  }

  /**
   * Fills a sphere of the given radius around the start point: cells within radius - 1.2 become
   * log, the outer 1.2 of the shell becomes mat. With a radius of 1.2 or less no core cell
   * qualifies.
   */
  private void placeBranch(Schematic tree, BlockPreset mat, BlockPreset leaf, BlockPreset log, double startX, double startY, double startZ, double radius, boolean coco) {
    if (tree == null) throw new NullPointerException();
    if (mat == null) throw new NullPointerException();

    double distance = tree.distanceToBounds(startX, startY, startZ);

    // Skips branches whose centre is farther outside the schematic, by distanceToBounds, than the
    // sphere reaches.
    if (distance > radius + 0) return;

    // Example: centre 10.3 with radius 1.5 gives minX = round(8.8) = 9 and maxX = round(11.8) =
    // 12.
    int minX = (int) Math.round(startX - radius);
    int maxX = (int) Math.round(startX + radius);

    int minY = (int) Math.round(startY - radius);
    int maxY = (int) Math.round(startY + radius);

    int minZ = (int) Math.round(startZ - radius);
    int maxZ = (int) Math.round(startZ + radius);

    Vector3 cocoaBark = new Vector3(minX, minY, minZ);

    // Upper bounds are exclusive, so in the example above x runs 9, 10, 11.
    for (int x = minX; x < maxX; x++) {
      for (int y = minY; y < maxY; y++) {
        for (int z = minZ; z < maxZ; z++) {

          double dist = ChunkMath.distance(startX, startY, startZ, x, y, z);

          if (dist > radius + 0) continue;

          if (dist > radius && dist < radius + 0 && tree.inBounds(x, y, z) && ((BlockPreset) tree.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
            //place leaves
            double scale = 1.9;
            double threshold = 0.3;

            double noise = Math.abs(noiseGenerator.noise(x, y, z, scale, 0.5, true));

            double fin = -noise + threshold;

            if (fin >= 0) {
              tree.setBlock(leaf, x, y, z);
            }

          } else if (dist <= radius && dist > radius - 1.2 && tree.inBounds(x, y, z) && !((BlockPreset) tree.getBlock(x, y, z)).isOneOf(log)){
            // Shell cells never overwrite an existing log cell, so a later, thinner stamp cannot
            // cover an earlier core.
            tree.setBlock(mat, x, y, z);

            // Strict comparison keeps the first bark cell reached at each new largest x (lowest y,
            // then lowest z), and cells at minX never replace the initial corner.
            if (cocoaBark.getX() < x && coco) {
              cocoaBark.setX(x).setY(y).setZ(z);
            }

          } else if (dist <= radius - 1.2) {
              // Core cells are written whatever block they hold.
              tree.setBlock(log, x, y, z);
          }

        }
      }
    }

    // Cocoa goes once, one cell east of the tracked bark cell, when a bark cell was tracked and
    // that cell is open air.
    int x2 = cocoaBark.getBlockX() + 1;
    int y2 = cocoaBark.getBlockY();
    int z2 = cocoaBark.getBlockZ();
    if (coco && cocoaBark.getBlockX() > minX && tree.inBounds(x2, y2, z2) && ((BlockPreset) tree.getBlock(x2, y2, z2)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
      // Placed only into air or cave air, one cell east of the tracked bark cell.
      tree.setBlock(BlockPreset.COCOA_WEST, x2, y2, z2);
    }
  }

  /**
   * Puts one bark block at the rounded centre, then fills an ellipsoid with half-extents 5, 4, 5
   * with leaves wherever noise is low enough, adding vines next to some of the new leaves.
   */
  private void placeCanopy(Random random, Schematic tree, BlockPreset mat, BlockPreset bark, double startX, double startY,
   double startZ) {

    if (tree == null) throw new NullPointerException();
    if (mat == null) throw new NullPointerException();

    double distance = tree.distanceToBounds(startX, startY, startZ);

    // Skips canopies whose centre lies farther outside the schematic than ChunkMath.length of the
    // half-extents 5, 4, 5.
    if (distance > ChunkMath.length(5.0, 4.0, 5.0)) return;

    int startXI = (int) Math.round(startX);
    int startYI = (int) Math.round(startY);
    int startZI = (int) Math.round(startZ);
    // Each of these six loops runs once, since the rounded start is within 0.5 of the centre and
    // the step of 5 then overshoots. Together they set only the rounded centre cell to bark.
    for (int x = (int) Math.round(startX); x < startX + 5 - 1; x+=5) {
      tree.setBlock(bark, x, startYI, startZI);
    }
    for (int x = (int) Math.round(startX); x > startX - 5 + 1; x-=5) {
      tree.setBlock(bark, x, startYI, startZI);
    }

    for (int y = (int) Math.round(startY); y < startY + 4 - 1; y+=5) {
      tree.setBlock(bark, startXI, y, startZI);
    }
    for (int y = (int) Math.round(startY); y > startY - 4 + 1; y-=5) {
      tree.setBlock(bark, startXI, y, startZI);
    }

    for (int z = (int) Math.round(startZ); z < startZ + 5 - 1; z+=5) {
      tree.setBlock(bark, startXI, startYI, z);
    }
    for (int z = (int) Math.round(startZ); z > startZ - 5 + 1; z-=5) {
      tree.setBlock(bark, startXI, startYI, z);
    }


    int minX = (int) Math.round(startX - 5);
    int maxX = (int) Math.round(startX + 5);

    // Two bottom layers are trimmed, so leaves reach 4 blocks above the centre but only 2 below.
    int minY = (int) Math.round(startY - 4) + 2;
    int maxY = (int) Math.round(startY + 4);

    int minZ = (int) Math.round(startZ - 5);
    int maxZ = (int) Math.round(startZ + 5);

    for (int x = minX; x < maxX; x++) {
      for (int y = minY; y < maxY; y++) {
        for (int z = minZ; z < maxZ; z++) {

          if (!tree.inBounds(x, y, z)) continue;

          double scale = 1.9;
          double threshold = 0.1;

          // Octave frequency grows by 1.9 and amplitude halves each octave; with normalized set,
          // the result is divided by the summed amplitudes.
          double noise = Math.abs(noiseGenerator.noise(x, y, z, scale, 0.5, true));

          // ellipsoid falloff: 1 at the centre, 0 at radii 5, 4, 5
          double dist = 1 - ((x - startX) * (x - startX) / 25.0 + (y - startY) * (y - startY) / 16.0 + (z - startZ) * (z - startZ) / 25.0);

          // Example: a cell 3 blocks out along x gives dist = 1 - 9/25 = 0.64 and fin = 0.74 -
          // noise, so it gets a leaf when noise is at most 0.74.
          double fin = -noise + threshold + dist;


          if (fin < 0) continue;


          // Leaves only fill air, so bark, logs and vines placed earlier stay in place.
          if (!((BlockPreset) tree.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) continue;

          tree.setBlock(mat, x, y, z);

          // result unused; still advances the random sequence
          random.nextInt(3);


          // A vine turns its neighbour cell non-air, so when the x, y, z loops later reach that
          // cell the leaf pass skips it.
          boolean vines = random.nextDouble() < 0.1;
          if (vines && tree.inBounds(x + 1, y, z) && ((BlockPreset) tree.getBlock(x + 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
            tree.setBlock(BlockPreset.VINE_WEST, x + 1, y, z);
          }
          if (vines && tree.inBounds(x - 1, y, z) && ((BlockPreset) tree.getBlock(x - 1, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
            tree.setBlock(BlockPreset.VINE_EAST, x - 1, y, z);
          }
          if (vines && tree.inBounds(x, y, z + 1) && ((BlockPreset) tree.getBlock(x, y, z + 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
            tree.setBlock(BlockPreset.VINE_NORTH, x, y, z + 1);
          }
          if (vines && tree.inBounds(x, y, z - 1) && ((BlockPreset) tree.getBlock(x, y, z - 1)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)) {
            tree.setBlock(BlockPreset.VINE_SOUTH, x, y, z - 1);
          }

        }
      }
    }
  }

  /**
   * Width, height and depth here equal the dimensions of the schematic built in getWorld.
   */
  @Override
  public final int getWidth() {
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
    // Returns a fresh array each call, so callers may modify it without affecting the offset
    // getWorld uses.
    return new int[] {10, 13, 10};
  }

  @Override
  public final FeatureSource getSource() {
    return settings;
  }

  @Override
  public final String getName() {
    return "medium_jungle_tree";
  }
}
