package studio.priravik.material;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import studio.priravik.desertoasisdemo.trees.LongCaveGenerator;
import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.schematic.Schematic;

/**
 * Finds safe spawn spots near a center location, offers Boolean conversion helpers, places spawn generators per chunk,
 * checks spawn spots inside a schematic, describes a grid square around a position and keeps track of scheduled tasks.
 */
public final class SafeSpawnFinder implements ChunkListProvider, CouplingMatcher
{

    /**
     * Creates a new SafeSpawnFinder with the given Random instance, clear materials and ground materials.
     */
    private SafeSpawnFinder(Random random, Set clearSet, Set groundSet)
    {
        if (random == null || clearSet == null || groundSet == null) throw new NullPointerException();

        // The sets are stored as given, not copied, so later changes made by the caller show
        // through here. The setters copy instead.
        this.clearMaterials = clearSet;
        this.groundMaterials = groundSet;
        this.random = random;

    }

    /**
     * Creates a new SafeSpawnFinder with the given Random instance and the default clear and ground materials.
     */
    private SafeSpawnFinder(Random random)
    {
        if (random == null) throw new NullPointerException();

        // SNOW counts as clear, so a spot can be the snow layer lying on a ground block.
        this.clearMaterials = new HashSet<>(4);
        this.clearMaterials.add(Material.AIR);
        this.clearMaterials.add(Material.CAVE_AIR);
        this.clearMaterials.add(Material.SNOW);

        groundMaterials = new HashSet<>();
        groundMaterials.add(Material.DIRT);
        groundMaterials.add(Material.GRASS_BLOCK);
        groundMaterials.add(Material.COARSE_DIRT);
        groundMaterials.add(Material.FARMLAND);

        this.random = random;
    }

    /**
     * A set of materials that are considered air. A standable spot is a clear block with a ground block below it.
     * <br>
     * AIR, CAVE_AIR and SNOW are the defaults set by the single-argument constructor.
     */
    private Set clearMaterials;

    /**
     * materials which are considered good ground for mobs to sit on.
     * <br>
     * DIRT, GRASS_BLOCK, COARSE_DIRT and FARMLAND are the defaults set by the single-argument constructor.
     */
    private Set groundMaterials;

    /**
     * A simple setter for the clearMaterials variable. The Set passed over as materials is copied.
     */
    private void setClearMaterials(Set materials)
    {
        if (materials == null) throw new NullPointerException();

        this.clearMaterials = new HashSet<>(materials);
    }

    /**
     * A simple setter for the groundMaterials variable. The Set passed over as materials is copied.
     */
    private void setGroundMaterials(Set materials)
    {
        if (materials == null) throw new NullPointerException();

        this.groundMaterials = new HashSet<>(materials);
    }

    /**
     * A getter for the materials that are clear
     *
     * @return a copy of clearMaterials
     */
    private Set getClearMaterials()
    {
        // Returns a copy so callers cannot change the finder's own set.
        return new HashSet<>(clearMaterials);
    }

    /**
     * A getter for the materials that are ground
     *
     * @return a copy of groundMaterials
     */
    private Set getGroundMaterials()
    {
        return new HashSet<>(groundMaterials);
    }

    /**
     * Tries up to 10 times to find a standable spot around center with more than 8 blocks of the same material
     * stacked above it, searching 10 blocks below and above the center's height.
     *
     * @param center the location around which the spots are attempted.
     * @param shape how the offsets around the center are chosen.
     * @param probingRadius the radius used to pick the offsets.
     * @return the found location or null if none was found.
     */
    private Location findSpawnNearGround(Location center, FillShape shape, int probingRadius)
    {
        if (center == null || shape == null) throw new NullPointerException();
        if (probingRadius < 0) throw new IllegalArgumentException();

        // attempt to place something in a shape around the center
        boolean success = false;
        // The loop ends on the first non-null result. attemptCenter is overwritten by each height
        // search, so after 10 failures the method returns null and not the last offset.
        int attempts = 0;
        Location attemptCenter = null;

        while (attempts < 10 && !success)
        {
            switch (shape)
            {
            case CENTER: attemptCenter = randomCenteredOffset(center, probingRadius); break;
            case FLAT: attemptCenter = randomFlatOffset(center, probingRadius); break;
            case RING: attemptCenter = randomRingOffset(center, probingRadius); break;
            default:
            }

            // find the spot in the height range
            attemptCenter =
                    findOpenSpotY(attemptCenter, (int) center.getY() - 10, (int) center.getY() + 10);

            // The height window is the center's y truncated, plus or minus 10. A center at y 64.7
            // searches 54 to 73.
            if (attemptCenter != null) success = true;

            attempts++;
        }

        return attemptCenter;
    }

    /**
     * Tries up to 10 times to find a standable spot around center with more than 1 block of the same material
     * stacked above it, searching 10 blocks below and above the center's height.
     *
     * @param center has to contain a World. It is the location around which the spots are attempted.
     * @param shape how the offsets around the center are chosen.
     * @param probingRadius the radius used to pick the offsets.
     * @return the found location or null if none was found.
     */
    private Location findSpawnOnSurface(Location center, FillShape shape, int probingRadius)
    {
        if (center == null || shape == null) throw new NullPointerException();
        // Checked up front here. findSpawnNearGround instead lets a world-less center fail quietly
        // after 10 attempts.
        if (center.getWorld() == null) throw new IllegalArgumentException("center must contain a World");
        if (probingRadius < 0) throw new IllegalArgumentException();

        // attempt to place something in a shape around the center
        boolean success = false;
        int attempts = 0;
        Location attemptCenter = null;

        while (attempts < 10 && !success)
        {
            switch (shape)
            {
                case CENTER: attemptCenter = randomCenteredOffset(center, probingRadius); break;
                case FLAT: attemptCenter = randomFlatOffset(center, probingRadius); break;
                case RING: attemptCenter = randomRingOffset(center, probingRadius); break;
                default:
            }

            // find the surface
            attemptCenter =
                    findSpotWithHeadroom(attemptCenter, (int) center.getY() - 10, (int) center.getY() + 10);

            // Same retry rule as findSpawnNearGround; only the headroom needed is smaller.
            if (attemptCenter != null) success = true;

            attempts++;
        }

        return attemptCenter;
    }

    /**
     * Generates a Location at a random angle around center. The distance is random below a quarter, a half or the
     * whole probingRadius, each chosen with about the same chance.
     *
     * @param center the center around which the position is chosen.
     * @param probingRadius the maximum radius.
     * @return a new location at the center's height.
     */
    private Location randomCenteredOffset(Location center, int probingRadius)
    {
        if (center == null) throw new NullPointerException();
        if (probingRadius < 0) throw new IllegalArgumentException();

        double angle = Math.PI * random.nextDouble()*2;

        // Values 0 to 32 pick a quarter, 33 to 65 a half and 66 to 99 the whole radius, which is
        // 33%, 33% and 34%.
        int includeSize = random.nextInt(100);
        int distMax = probingRadius;

        if (includeSize < 33) distMax = probingRadius/4;
        else if (includeSize < 66) distMax = probingRadius/2;

        // Random.nextInt needs a positive bound. In the quarter branch probingRadius must be at
        // least 4, and in the half branch at least 2, or this throws IllegalArgumentException.
        // With probingRadius 20, dist is 0 to 4, 0 to 9 or 0 to 19.
        int dist = random.nextInt(distMax);
        // The angle is uniform in [0, 2*PI). The int casts truncate toward zero, so each offset is
        // whole blocks and the real distance can be a little below dist. The center's fractional x
        // and z are kept.
        int xInc = (int) (Math.sin(angle)*dist);
        int zInc = (int) (Math.cos(angle)*dist);

        return new Location(center.getWorld(), center.getX() + xInc, center.getY(), center
                .getZ() + zInc);
    }

    /**
     * Generates a Location that is about probingRadius off center, varying by up to 1/6 of probingRadius.
     *
     * @param center the center around which the position is chosen.
     * @param probingRadius the radius of the ring.
     * @return a new location at the center's height.
     */
    private Location randomRingOffset(Location center, int probingRadius)
    {
        if (center == null) throw new NullPointerException();
        if (probingRadius < 0) throw new IllegalArgumentException();

        double angle = Math.PI * random.nextDouble()*2;

        // nextInt(probingRadius / 3) needs probingRadius of at least 3. With 12, nextInt(4) gives
        // 0 to 3, and subtracting 2 gives a distance of 10 to 13. The spread is therefore not
        // symmetric around the radius.
        int dist = probingRadius + (random.nextInt(probingRadius/3) - probingRadius/6);
        int xInc = (int) (Math.sin(angle)*dist);
        int zInc = (int) (Math.cos(angle)*dist);

        return new Location(center.getWorld(), center.getX() + xInc, center.getY(), center
                .getZ() + zInc);
    }

    /**
     * Generates a Location at a random distance below probingRadius from the center.
     *
     * @param center the center around which the position is chosen.
     * @param probingRadius the maximum radius.
     * @return a new location at the center's height.
     */
    private Location randomFlatOffset(Location center, int probingRadius)
    {
        if (center == null) throw new NullPointerException();
        if (probingRadius < 0) throw new IllegalArgumentException();

        double angle = Math.PI * random.nextDouble()*2;

        // nextInt needs probingRadius of at least 1, and dist is 0 to probingRadius - 1. The
        // distance, not the area, is uniform, so spots fall more densely near the center.
        int dist = random.nextInt(probingRadius);
        int xInc = (int) (Math.sin(angle)*dist);
        int zInc = (int) (Math.cos(angle)*dist);

        return new Location(center.getWorld(), center.getX() + xInc, center.getY(), center
                .getZ() + zInc);
    }

    /**
     * Searches upwards from min (at least 0) to below max (and below 256) for a standable spot with more than 8
     * blocks of the same material stacked above it.
     *
     * @param candidate the location whose x and z are used.
     * @return a copy of the candidate at the found height, or null if the candidate has no World or nothing was found.
     */
    private Location findOpenSpotY(Location candidate, int min, int max)
    {
        if (candidate == null) throw new NullPointerException();
        // Returning null instead of throwing turns a world-less candidate into a failed attempt.
        // findSpawnNearGround with a world-less center therefore uses all 10 attempts and returns
        // null.
        if (candidate.getWorld() == null) return null;

        // clone the location, work with that
        Location loc = candidate.clone();

        // min is at least 0, max is at most 256
        int startY = 0;
        if (min > 0) startY = min;
        // y runs from min, or 0 when min is negative, up to but not including max, and never
        // reaches 256. If min is not below max, nothing is checked and null is returned.
        for (int y = startY; y < max && y < 256; ++y)
        {
            // setY changes only the clone, so the caller's location keeps its height and the
            // returned location is a separate object.
            loc.setY(y);

            // More than 8 means at least 9 blocks of the spot's material above it, a column of 10
            // identical blocks counting the spot itself.
            if (isStandableSpot(loc) && countStackedBlocks(loc) > 8) return loc;
        }

        // none found
        return null;
    }

    /**
     * Searches upwards from min (at least 0) to below max (and below 256) for the first standable spot.
     *
     * @param candidate the location whose x and z are used.
     * @return a copy of the candidate at the found height, or null if the candidate has no World or nothing was found.
     */
    private Location findGroundSpotY(Location candidate, int min, int max)
    {
        if (candidate == null) throw new NullPointerException();
        if (candidate.getWorld() == null) return null;

        // clone the location, work with that
        Location loc = candidate.clone();

        // min is at least 0, max is at most 256
        int startY = 0;
        if (min > 0) startY = min;
        for (int y = startY; y < max && y < 256; ++y)
        {
            loc.setY(y);

            if (isStandableSpot(loc)) return loc;
        }

        // none found
        return null;
    }

    /**
     * Searches upwards from min (at least 0) to below max (and below 256) for a standable spot with more than 1
     * block of the same material stacked above it.
     *
     * @param candidate the location whose x and z are used.
     * @return a copy of the candidate at the found height, or null if the candidate has no World or nothing was found.
     */
    private Location findSpotWithHeadroom(Location candidate, int min, int max)
    {
        if (candidate == null) throw new NullPointerException();
        if (candidate.getWorld() == null) return null;

        // clone the location, work with that
        Location loc = candidate.clone();

        // min is at least 0, max is at most 256
        int startY = 0;
        if (min > 0) startY = min;
        for (int y = startY; y < max && y < 256; ++y)
        {
            loc.setY(y);

            // More than 1 means at least two matching blocks above the spot, three in all.
            if (isStandableSpot(loc) && countStackedBlocks(loc) > 1) return loc;
        }

        // none found
        return null;
    }

    /**
     * Checks whether the block at the given location is a clear material while the block below it is not.
     *
     * @param candidate The location to check.
     * @return True if it is a surface spot, false otherwise or if the location has no World.
     */
    private boolean isSurfaceAir(Location candidate)
    {
        if (candidate == null) throw new NullPointerException();
        if (candidate.getWorld() == null) return false;

        Location loc = candidate.clone();

        // get the candidate block
        Block candidateBlock = loc.getBlock();
        Material candidateType = candidateBlock.getType();

        // move it one block down and check its material
        loc.add(0, -1, 0);
        Block belowBlock = loc.getBlock();
        Material belowType = belowBlock.getType();

        // Any material outside clearMaterials counts as the block below, not just groundMaterials.
        // This is looser than isStandableSpot.
        if (clearMaterials.contains(candidateType) && !clearMaterials.contains(belowType)) return true;

        return false;
    }

    /**
     * @param candidate The location to check.
     * @return True if it is a valid spot to stand on (a clear block standing on ground material), false otherwise or
     * if the location has no World.
     */
    private boolean isStandableSpot(Location candidate)
    {
        if (candidate == null) throw new NullPointerException();
        if (candidate.getWorld() == null) return false;

        // Cloned because Location is mutable, and add would otherwise move the caller's location
        // one block down.
        Location loc = candidate.clone();

        // get the candidate block
        Block testBlock = loc.getBlock();
        Material candidateType = testBlock.getType();

        // move it one block down and check its material
        loc.add(0, -1, 0);
        testBlock = loc.getBlock();
        Material belowCandidate = testBlock.getType();

        // A clear block above another clear block qualifies only if that material is also in
        // groundMaterials.
        if (clearMaterials.contains(candidateType) && groundMaterials.contains(belowCandidate)) return true;

        return false;
    }

    /**
     * @param candidate any Location.
     * @return how many blocks directly above the candidate have the same material as the candidate's block. It will
     * return 0 if the world was null.
     */
    private static int countStackedBlocks(Location candidate)
    {
        if (candidate == null) throw new NullPointerException();
        if (candidate.getWorld() == null) return 0;

        // Cloned so the upward steps do not move the caller's location.
        Location loc = candidate.clone();

        // material of the starting block
        Block candidateBlock = loc.getBlock();
        // The count compares against the candidate's own material, not against clearMaterials. A
        // column of AIR topped by CAVE_AIR stops at the change even though both are clear.
        Material baseMaterial = candidateBlock.getType();
        int stackSize = 0;

        // count upwards until another material or the height limit is reached
        int y;
        // y only bounds the loop. It starts at the block's height, or 0 if negative, and
        // grows by one per block read, so at most 256 - y blocks above are checked. A candidate at
        // y 250 reads y 251 to 256.
        if ((int) loc.getY() > 0) y = (int) loc.getY();
        else y = 0;
        boolean quitcondition = false;

        while (y < 256 && !quitcondition)
        {
            loc.add(0, 1, 0);
            Block testBlock = loc.getBlock();
            if (testBlock.getType().equals(baseMaterial)) stackSize++;
            else quitcondition = true;

            y++;
        }

        return stackSize;
    }

    /**
     * A random number generator used to pick the offsets around a center.
     */
    private Random random;

    /**
     * Every field keeps its default: null sets, generators and collections, seed 0 and direction
     * '\0'.
     */
    public SafeSpawnFinder() {}

    /**
     * converts a boolean to the corresponding negated boolean -- If the parameter is null, then null is returned
     */
    private static Boolean negate(Boolean value){
        // Null is passed through before unboxing, so this never throws.
        if (value == null) return null;

        //else
        if (value) return Boolean.FALSE;
        else return Boolean.TRUE;
    }

    /**
     * An alternative for writing Boolean.TRUE.equals(TestedObj)
     */
    private static boolean isTrue(Boolean TestedObj){
        return Boolean.TRUE.equals(TestedObj);
    }

    /**
     * An alternative for writing !Boolean.TRUE.equals(TestedObj)
     */
    private static boolean isNotTrue(Boolean TestedObj){
        // True for both null and FALSE.
        return !Boolean.TRUE.equals(TestedObj);
    }

    /**
     * An alternative for writing Boolean.FALSE.equals(TestedObj)
     */
    private static boolean isFalse(Boolean TestedObj){
        return Boolean.FALSE.equals(TestedObj);
    }

    /**
     * An alternative for writing !Boolean.FALSE.equals(TestedObj)
     */
    private static boolean isNotFalse(Boolean TestedObj){
        // True for both null and TRUE.
        return !Boolean.FALSE.equals(TestedObj);
    }

    /**
     * An alternative for writing
     * (TestedObj != null && TestedObj.booleanValue() == true)
     */
    private static boolean isTrueNonNull(Boolean TestedObj){
        // Gives the same result as isTrue, including false for null.
        return (TestedObj != null && TestedObj);
    }

    /**
     * A simple method to get a boolean without possibly throwing a NullPointerException. If TestedObj is not null, then
     * it is returned unboxed. If else, the Default is returned
     */
    private static boolean booleanOrDefault(Boolean TestedObj, boolean Default){
        // The null check comes before unboxing, so a null TestedObj gives Default instead of
        // throwing.
        if (TestedObj == null) return Default;
        return TestedObj;
    }

    /**
     * converts an int to the corresponding boolean, true if the int is not equal to 0.
     */
    private static boolean intToBoolean(int value){
        if (value != 0) return true;
        else return false;
    }

    /**
     * converts an int to the corresponding Boolean, FALSE for 0 and TRUE otherwise.
     */
    private static Boolean intToBooleanObject(int value){
        if (value == 0) return Boolean.FALSE;
        else return Boolean.TRUE;
    }

    /**
     * converts an Integer to the corresponding Boolean, FALSE for 0 and TRUE otherwise.
     * If value is null, then null is passed back
     */
    private static Boolean integerToBoolean(Integer value){
        if (value == null) return null;

        //else
        if (value == 0) return Boolean.FALSE;
        else return Boolean.TRUE;
    }

    /**
     * converts an int to a boolean, if it equals trueChoice or falseChoice.
     * All other ints aren't valid
     */
    private static boolean intToBooleanChoice(int value, int trueChoice, int falseChoice){
        // If trueChoice equals falseChoice, the result is true, because that choice is checked
        // first.
        if (value == trueChoice) return true;
        if (value == falseChoice) return false;

        //else
        throw new IllegalArgumentException("The Integer did not match either specified value");
    }

    /**
     * converts an Integer to a boolean, if it equals trueChoice or falseChoice.
     * All other Integers aren't valid. A null value matches a null choice.
     */
    private static boolean integerToBooleanChoice(Integer value, Integer trueChoice, Integer falseChoice){
        // equals compares values, so different Integer objects with the same value match.
        // Overlapping choices resolve to true first.
        if
        (
            (value != null && value.equals(trueChoice))
            ||
            (value == null && trueChoice == null)
        )
            return true;

        if
        (
                (value != null && value.equals(falseChoice))
                ||
                (value == null && falseChoice == null)
        )
            return false;

        //else
        throw new IllegalArgumentException("The Integer did not match either specified value");
    }

    /**
     * converts an int to a Boolean, if it equals trueChoice, falseChoice or nullChoice.
     * All other ints aren't valid
     */
    private static Boolean intToBooleanObjectChoice(int value, int trueChoice, int falseChoice, int nullChoice){
        // Checked in the order true, false, null; the first matching choice wins.
        if (value == trueChoice) return Boolean.TRUE;
        if (value == falseChoice) return Boolean.FALSE;
        if (value == nullChoice) return null;

        //else
        throw new IllegalArgumentException("The Integer did not match any specified value");
    }

    /**
     * converts an Integer to a Boolean, if it equals trueChoice, falseChoice or nullChoice.
     * All other Integers aren't valid. A null value matches a null choice.
     */
    private static Boolean integerToBooleanObjectChoice(Integer value, Integer trueChoice, Integer falseChoice, Integer nullChoice){
        // Same order as the int version, true first. Values are compared with equals, and null
        // matches only null.
        if
                (
                (value != null && value.equals(trueChoice))
                        ||
                (value == null && trueChoice == null)
        )
            return Boolean.TRUE;

        if
                (
                (value != null && value.equals(falseChoice))
                        ||
                        (value == null && falseChoice == null)
        )
            return Boolean.FALSE;

        if
                (
                (value != null && value.equals(nullChoice))
                        ||
                        (value == null && nullChoice == null)
        )
            return null;

        //else
        throw new IllegalArgumentException("The Integer did not match any specified value");
    }

    /**
     * converts a boolean to the corresponding int
     */
    private static int booleanToInt(boolean value){
        if (value) return 1;
        else return 0;
    }

    /**
     * converts a boolean to the corresponding Integer
     */
    private static Integer booleanToIntegerObject(boolean value){
        if (value) return NumberUtils.INTEGER_ONE;
        else return NumberUtils.INTEGER_ZERO;
    }

    /**
     * converts a Boolean to the corresponding Integer
     * If the Boolean is null, then null is passed back
     */
    private static Integer booleanObjectToInteger(Boolean value){
        if (value == null) return null;

        //else
        if (value) return NumberUtils.INTEGER_ONE;
        else return NumberUtils.INTEGER_ZERO;
    }

    /**
     * converts a boolean to trueChoice or falseChoice.
     */
    private static int booleanToIntChoice(boolean value, int trueChoice, int falseChoice){
        if (value) return trueChoice;
        else return falseChoice;
    }

    /**
     * converts a Boolean to trueChoice or falseChoice.
     * If value is null, then the nullChoice is returned
     */
    private static int booleanObjectToIntChoice(Boolean value, int trueChoice, int falseChoice, int nullChoice){
        // The null check comes before unboxing, so a null value gives nullChoice instead of throwing.
        if (value == null) return nullChoice;

        if (value) return trueChoice;
        else return falseChoice;
    }

    /**
     * converts a boolean to the Integer trueChoice or falseChoice.
     */
    private static Integer booleanToIntegerChoice(boolean value, Integer trueChoice, Integer falseChoice){
        if (value) return trueChoice;
        else return falseChoice;
    }

    /**
     * converts a Boolean to the Integer trueChoice or falseChoice.
     * If the Boolean is null, then the nullChoice Integer is returned
     */
    private static Integer booleanObjectToIntegerChoice(Boolean value, Integer trueChoice, Integer falseChoice, Integer nullChoice){
        // The null check comes before unboxing, so a null value gives nullChoice instead of throwing.
        if (value == null) return nullChoice;

        if (value) return trueChoice;
        else return falseChoice;
    }

    /**
     * converts a String to the corresponding Boolean
     * If the String is null or matches neither a true nor a false form, then null is passed back
     */
    private static Boolean stringToBooleanObject(String value){
        if (value == "true") return Boolean.TRUE;
        if (value == null) return null;

        //else
        switch(value.length()){
            // The string's length decides which words are tried, in any letter case: 1 for y, t,
            // n, f; 2 for on, no; 3 for yes, off; 4 for true; 5 for false. Every other string
            // gives null.
            case 1:
            {
                char firstChar = value.charAt(0);

                // y, t, Y, T -- true
                if
                (
                    firstChar == 'y' || firstChar == 'Y'
                    ||
                    firstChar == 't' || firstChar == 'T'
                )
                    return Boolean.TRUE;

                //n, f, N, F -- false
                if
                (
                    firstChar == 'n' || firstChar == 'N'
                    ||
                    firstChar == 'f' || firstChar == 'F'
                )
                    return Boolean.FALSE;

                //else
                return null;

            }case 2:
            {
                char firstChar = value.charAt(0);
                char secondChar = value.charAt(1);

                // on, On, oN, ON -- true
                if
                (
                    (firstChar == 'o' || firstChar == 'O')
                    &&
                    (secondChar == 'n' || secondChar == 'N')
                )
                    return Boolean.TRUE;

                    // no, No, nO, NO -- false
                if
                (
                    (firstChar == 'n' || firstChar == 'N')
                    &&
                    (secondChar == 'o' || secondChar == 'O')
                )
                    return Boolean.FALSE;

                //else
                return null;

            }case 3:
            {
                char firstChar = value.charAt(0);
                char secondChar = value.charAt(1);
                char thirdChar = value.charAt(2);

                // yes in any combination of upper/lower case -- true
                if
                (
                    (firstChar == 'y' || firstChar == 'Y')
                    &&
                    (secondChar == 'e' || secondChar == 'E')
                    &&
                    (thirdChar == 's' || thirdChar == 'S')
                )
                    return Boolean.TRUE;

                // off in any combination of upper/lower case -- false
                if
                (
                    (firstChar == 'o' || firstChar == 'O')
                    &&
                    (secondChar == 'f' || secondChar == 'F')
                    &&
                    (thirdChar == 'f' || thirdChar == 'F')
                )
                    return Boolean.FALSE;

                //else
                return null;

            }case 4:
            {
                char firstChar = value.charAt(0);
                char secondChar = value.charAt(1);
                char thirdChar = value.charAt(2);
                char fourthChar = value.charAt(3);

                // TRUE in many combinations of upper/lower case: true, tRue, truE, TRue, ...
                if
                (
                    (firstChar == 't' || firstChar == 'T')
                    &&
                    (secondChar == 'r' || secondChar == 'R')
                    &&
                    (thirdChar == 'u' || thirdChar == 'U')
                    &&
                    (fourthChar == 'e' || fourthChar == 'E')
                )
                    return Boolean.TRUE;

                //else
                return null;

            }case 5:
            {
                // check for false in any combination of upper/lower case: false, falsE, falSE, ...
                char firstChar = value.charAt(0);
                char secondChar = value.charAt(1);
                char thirdChar = value.charAt(2);
                char fourthChar = value.charAt(3);
                char fifthChar = value.charAt(4);

                if
                (
                    (firstChar == 'f' || firstChar == 'F')
                    &&
                    (secondChar == 'a' || secondChar == 'A')
                    &&
                    (thirdChar == 'l' || thirdChar == 'L')
                    &&
                    (fourthChar == 's' || fourthChar == 'S')
                    &&
                    (fifthChar == 'e' || fifthChar == 'E')
                )
                    return Boolean.FALSE;

                //else
                return null;
            }default:
            //else
            return null;
        }
    }

    /**
     * converts a String to the corresponding Boolean
     * The String must be equal to trueChoice/falseChoice/nullChoice. A null value matches a null choice.
     */
    private static Boolean stringToBooleanObjectChoice(String value, String trueChoice, String falseChoice, String nullChoice){
        // A null value matches only a null choice; a non-null one is compared with equals. Checking
        // true, then false, then null decides overlapping choices.
        if
        (
                (value != null && value.equals(trueChoice))
                        ||
                (value == null && trueChoice == null)
        )
            return Boolean.TRUE;

        if
        (
                (value != null && value.equals(falseChoice))
                        ||
                        (value == null && falseChoice == null)
        )
            return Boolean.FALSE;

        if
        (
                (value != null && value.equals(nullChoice))
                        ||
                        (value == null && nullChoice == null)
        )
            return null;

        //else
        throw new IllegalArgumentException("The String did not match any specified value");
    }

    /**
     * converts a String to a boolean, true only if the String reads as true
     */
    private static boolean stringToBoolean(String value){
        // Null and unreadable strings give false, the same as a false word.
        Boolean result = stringToBooleanObject(value);

        if (isTrue(result)) return true;
        else return false;
    }

    /**
     * converts a String to the corresponding boolean
     * The String must be equal to trueChoice or falseChoice.
     */
    private static boolean stringToBooleanChoice(String value, String trueChoice, String falseChoice){
        // The identity checks let a null value match a null choice. equals then covers equal
        // strings that are different objects. If both choices are equal, true wins.
        if (value == trueChoice) return true;
        if (value == falseChoice) return false;

        if (value != null)
            {
                if (value.equals(trueChoice)) return true;
                if (value.equals(falseChoice)) return false;
            }

        //else
        throw new IllegalArgumentException("The String did not match either specified value");
    }

    /**
     * converts a boolean to its true/false equivalent if the boolean is not null, if else null is passed over
     */
    private static String booleanToTrueFalse(Boolean value){
        return booleanToStringChoice(value, "true", "false");
    }

    /**
     * converts a boolean to its on/off equivalent if the boolean is not null, if else null is passed over
     */
    private static String booleanToOnOff(Boolean value){
        return booleanToStringChoice(value, "on", "off");
    }

    /**
     * converts a boolean to its yes/no equivalent if the boolean is not null, if else null is passed over
     */
    private static String booleanToYesNo(Boolean value){
        return booleanToStringChoice(value, "yes", "no");
    }

    /**
     * converts a boolean to its equivalent with the trueChoice/falseChoice Strings if the boolean is not null,
     * if else null is passed over
     */
    private static String booleanToStringChoice(Boolean value, String trueChoice, String falseChoice){
        // Null is passed through before unboxing, so this never throws.
        if (value == null) return null;

        //else
        if (value) return trueChoice;
        else return falseChoice;
    }

    /**
     * converts a boolean to its equivalent String true or false, if value is true, then true, else false
     */
    private static String trueFalseString(boolean value){
        if (value) return "true";
        else return "false";
    }

    /**
     * converts a boolean to its equivalent String on or off, if value is true, then on, else off
     */
    private static String onOffString(boolean value){
        if (value) return "on";
        else return "off";
    }

    /**
     * converts a boolean to its equivalent String yes or no, if value is true, then yes, else no
     */
    private static String yesNoString(boolean value){
        if (value) return "yes";
        else return "no";
    }

    /**
     * converts a boolean to one of two given Strings.
     */
    private static String stringChoice(boolean value, String trueChoice, String falseChoice){
        if (value) return trueChoice;
        else return falseChoice;
    }

    /**
     * performs an and operation on the entire Array given in the parameter
     */
    private static boolean andAll(boolean... checkers){
        //input must be given
        if (checkers == null) throw new IllegalArgumentException("The Array must not be null");

        //prevents undefined Array size behavior
        if (checkers.length == 0) throw new IllegalArgumentException("Array is empty");

        //else, check all values
        for (boolean b: checkers){
            // Stops at the first false. An empty array throws instead of giving true.
            if (!b) return false;
        }

        //else, everything matched and is true
        return true;
    }

    /**
     * performs an and operation on the entire Boolean Array given in the parameter. Null elements cause an
     * IllegalArgumentException
     */
    private static Boolean andAllObjects(Boolean... checkers){
        //input must be given
        if (checkers == null) throw new IllegalArgumentException("The Array must not be null");

        //prevents undefined Array size behavior
        if (checkers.length == 0) throw new IllegalArgumentException("Array is empty");

        //else, unbox to primitive values and check them with the primitive andAll method
        try{
            // Any NullPointerException raised while converting or combining is rethrown as
            // IllegalArgumentException, the same type used for a null array.
            boolean[] temp = ArrayUtils.toPrimitive(checkers);
            if (andAll(temp)) return Boolean.TRUE;
            else return Boolean.FALSE;
        }catch(NullPointerException e){
            throw new IllegalArgumentException("The array must not contain any null elements");
        }
    }

    /**
     * performs an or operation on the entire Array given in the parameter
     */
    private static boolean orAll(boolean... checkers){
        //input must be given
        if (checkers == null) throw new IllegalArgumentException("The Array must not be null");

        //prevents undefined Array size behavior
        if (checkers.length == 0) throw new IllegalArgumentException("Array is empty");

        //else, check all values
        for (boolean b: checkers){
            // Stops at the first true. An empty array throws instead of giving false.
            if (b) return true;
        }

        //else, everything was false, return the "or" value = false
        return false;
    }

    /**
     * performs an Or operation on the entire Boolean Array given in the parameter. Null elements cause an
     * IllegalArgumentException
     */
    private static Boolean orAllObjects(Boolean... checkers){
        //input must be given
        if (checkers == null) throw new IllegalArgumentException("The Array must not be null");

        //prevents undefined Array size behavior
        if (checkers.length == 0) throw new IllegalArgumentException("Array is empty");

        //else, unbox to primitive values and check them with the primitive orAll method
        try{
            // Same conversion and rethrow as andAllObjects.
            boolean[] temp = ArrayUtils.toPrimitive(checkers);
            if (orAll(temp)) return Boolean.TRUE;
            else return Boolean.FALSE;
        }catch(NullPointerException e){
            throw new IllegalArgumentException("The array must not contain any null elements");
        }
    }

    /**
     * performs an xor operation on the entire Array given in the parameter
     */
    private static boolean xorAll(boolean... checkers){
        //input must be given
        if (checkers == null) throw new IllegalArgumentException("The Array must not be null");

        //prevents undefined Array size behavior
        if (checkers.length == 0) throw new IllegalArgumentException("Array is empty");

        //else, check all values
        boolean result = false;
        for (boolean b: checkers){
            // Every element is read. The result is true for an odd number of trues, so {true,
            // true, false} gives false.
            result ^= b;
        }

        //"result" is the "xor" value
        return result;
    }

    /**
     * performs an Xor operation on the entire Boolean Array given in the parameter. Null elements cause an
     * IllegalArgumentException
     */
    private static Boolean xorAllObjects(Boolean... checkers){
        //input must be given
        if (checkers == null) throw new IllegalArgumentException("The Array must not be null");

        //prevents undefined Array size behavior
        if (checkers.length == 0) throw new IllegalArgumentException("Array is empty");

        //else, unbox to primitive values and check them with the primitive xorAll method
        try{
            // Same conversion and rethrow as andAllObjects.
            boolean[] temp = ArrayUtils.toPrimitive(checkers);
            if (xorAll(temp)) return Boolean.TRUE;
            else return Boolean.FALSE;
        }catch(NullPointerException e){
            throw new IllegalArgumentException("The array must not contain any null elements");
        }
    }

    /**
     * compares 2 booleans and returns an int
     *   0, if both are the same,
     *   1, if only the first is true, -1 if only the second is true
     */
    private static int compareBooleans(boolean first, boolean second){
        // Orders true above false, giving the same result as Boolean.compare.
        if (first == second) return 0;
        else if (first) return 1;
        else return -1;
    }

    /**
     * The seed of the spawn generators.
     */
    private long seed;

    /**
     * a generator for common spawns
     */
    private LongCaveGenerator commonGenerator;

    /**
     * A generator for rare spawns
     */
    private LongCaveGenerator rareGenerator;

    /**
     * Creates the common and the rare spawn generator from the given seed.
     *
     * @param randomSeed the seed of both generators.
     * @param floorBlock the block preset passed to both generators.
     */
    public SafeSpawnFinder(long randomSeed, BlockPreset floorBlock){
        seed = randomSeed;
        // Both generators share the seed and the block preset and differ only in the numeric
        // arguments.
        commonGenerator = new LongCaveGenerator(seed, 50, 2.0, floorBlock);
        rareGenerator = new LongCaveGenerator(seed, 30, 3.5, floorBlock);
    }

    /**
     * Adds the given sampler to both generators.
     *
     * @param newNoiseSampler3D this NoiseSampler3D will be added to the generators of the SafeSpawnFinder
     * @return this SafeSpawnFinder for easier construction of the finder
     */
    private SafeSpawnFinder addHook(NoiseSampler3D newNoiseSampler3D){
        if (newNoiseSampler3D == null) throw new NullPointerException();

        // The same sampler instance is added to both generators. The method returns this so calls
        // can be chained.
        commonGenerator.addModifier(newNoiseSampler3D);
        rareGenerator.addModifier(newNoiseSampler3D);

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final List getSlots(int chunkX, int chunkZ) {
        // Each chunk gets at most one slot. The Random is seeded from Objects.hash(chunkX, chunkZ,
        // seed), so the same seed and chunk always give the same result. The rare roll happens
        // only when the common roll fails: 7% common, about 0.93 * 0.7% = 0.65% rare. Objects.hash
        // combines with a factor of 31, so chunks with equal 31 * chunkX + chunkZ, such as (0, 31)
        // and (1, 0), get the same rolls. Slot coordinates are the chunk's lowest block x and z,
        // chunk * 16.
        List result = new ArrayList(1);

        // the roll depends only on the chunk and the seed
        Random rnd =
                new Random(Objects.hash(chunkX, chunkZ, seed));

        // some chunks get the common generator
        if (rnd.nextDouble() < 0.07) result.add(new GeneratorSlot(commonGenerator, chunkX*16, chunkZ*16));

        // otherwise a second roll may give the rare generator
        else if (rnd.nextDouble() < 0.007) result.add(new GeneratorSlot(rareGenerator, chunkX*16, chunkZ*16));

        return result;
    }

    /**
     * The radius of the square that is checked around a spawn spot.
     */
    private int radius;

    /**
     * The block types that are allowed in the layer of the spawn spot
     */
    private Set bodyMaterials;

    /**
     * The block types that are required in the neighbouring layer on the direction's side
     */
    private Set floorMaterials;

    /**
     * The side on which the floor layer lies, given at construction.
     * <br>
     * B => below the spot (y - 1)
     * <br>
     * T => above the spot (y + 1)
     * <br>
     * W => at x - 1
     * <br>
     * E => at x + 1
     * <br>
     * N => at z - 1
     * <br>
     * S => at z + 1
     */
    private char direction;
    private static char BOTTOM = 'B';
    private static  char TOP = 'T';
    private static  char WEST = 'W';
    private static  char EAST = 'E';
    private static char NORTH = 'N';
    private static  char SOUTH = 'S';

    /**
     * @param radius the radius of the square checked around a spot, must not be negative.
     * @param bodyMaterials the block types allowed in the layer of the spot.
     * @param floorMaterials the block types required in the neighbouring layer.
     * @param direction the side of the floor layer (B, T, W, E, N or S).
     */
    private SafeSpawnFinder(int radius, Set bodyMaterials, Set floorMaterials, char direction)
    {
        // The direction is validated here so that matches only ever sees one of the six letters.
        // The material sets are stored as given.
        if (radius < 0) throw new IllegalArgumentException("negative radius");

        switch (direction){
            case 'B':
            case 'T':
            case 'W':
            case 'E':
            case 'N':
            case 'S': {
                this.direction = direction;
                this.radius = radius;
                this.floorMaterials = floorMaterials;
                this.bodyMaterials = bodyMaterials;
                break;
            }default: throw new IllegalArgumentException("invalid direction "+direction);
        }
    }

    /**
     * @param field the schematic field to check for a valid spawn.
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the z coordinate
     * @return whether the point is in bounds of the field, a square of side 2*radius+1 around it in the plane of the
     * direction contains only bodyMaterials, and the parallel layer on the direction's side contains only
     * floorMaterials.
     */
    @Override
    public final boolean matches(Schematic field, int x, int y, int z)
    {
        if (field == null) throw new NullPointerException();
        // The center is checked first. Every loop also checks bounds per cell before getBlock and
        // returns false rather than reading outside the field.
        if (!field.inBounds(x, y, z)) return false;

        // B and T check a horizontal x-z square, W and E a y-z square, and N and S an x-y square.
        // Each square has side 2 * radius + 1; radius 2 means 25 cells in the spot's layer and 25
        // in the floor layer. The spot's layer is checked before the floor layer, and the first
        // failing cell ends the test.
        switch (direction){
            case 'B':
            {
                // test for layer 0	(so that mobs aren't covered in e.g. water or suffocate inside blocks)
                for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(xCheck, y, zCheck)) return false;
                        if (!bodyMaterials.contains(field.getBlock(xCheck, y, zCheck))) return false;
                    }

                // test for layer -1
                for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(xCheck, y - 1, zCheck)) return false;
                        if (!floorMaterials.contains(field.getBlock(xCheck, y - 1, zCheck))) return false;
                    }
                break;
            }
            case 'W':
            {
                // test for layer x
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(x, yCheck, zCheck)) return false;
                        if (!bodyMaterials.contains(field.getBlock(x, yCheck, zCheck))) return false;
                    }

                // test for layer x - 1
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(x - 1, yCheck, zCheck)) return false;
                        if (!floorMaterials.contains(field.getBlock(x - 1, yCheck, zCheck))) return false;
                    }
                break;
            }
            case 'E':
            {
                // test for layer x
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(x, yCheck, zCheck)) return false;
                        if (!bodyMaterials.contains(field.getBlock(x, yCheck, zCheck))) return false;
                    }

                // test for layer x + 1
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(x + 1, yCheck, zCheck)) return false;
                        if (!floorMaterials.contains(field.getBlock(x + 1, yCheck, zCheck))) return false;
                    }
                break;
            }
            case 'N':
            {
                // test for layer z
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck){
                        if (!field.inBounds(xCheck, yCheck, z)) return false;
                        if (!bodyMaterials.contains(field.getBlock(xCheck, yCheck, z))) return false;
                    }

                // test for layer z - 1
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck){
                        if (!field.inBounds(xCheck, yCheck, z - 1)) return false;
                        if (!floorMaterials.contains(field.getBlock(xCheck, yCheck, z - 1))) return false;
                    }
                break;
            }
            case 'S':
            {
                // test for layer z
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck){
                        if (!field.inBounds(xCheck, yCheck, z)) return false;
                        if (!bodyMaterials.contains(field.getBlock(xCheck, yCheck, z))) return false;
                    }

                // test for layer z + 1
                for (int yCheck = y - radius; yCheck <= y + radius; ++yCheck)
                    for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck){
                        if (!field.inBounds(xCheck, yCheck, z + 1)) return false;
                        if (!floorMaterials.contains(field.getBlock(xCheck, yCheck, z + 1))) return false;
                    }
                break;
            }
            case 'T':
            {
                // test for layer 0	(so that mobs aren't covered in e.g. water or suffocate inside blocks)
                for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(xCheck, y, zCheck)) return false;
                        if (!bodyMaterials.contains(field.getBlock(xCheck, y, zCheck))) return false;
                    }

                // test for layer +1
                for (int xCheck = x - radius; xCheck <= x + radius; ++xCheck)
                    for (int zCheck = z - radius; zCheck <= z + radius; ++zCheck){
                        if (!field.inBounds(xCheck, y + 1, zCheck)) return false;
                        if (!floorMaterials.contains(field.getBlock(xCheck, y + 1, zCheck))) return false;
                    }
                break;
            }

            default: {
                // Reached only when direction was not set by the four-argument constructor, for
                // example the '\0' left by the no-argument constructor.
                throw new IllegalStateException("invalid direction "+ direction);
            }
        }

        // if we came here the tests were all good
        return true;
    }

    /**
     * Computes the bounds of the grid square around the given position.
     *
     * @param playerX x value of the position
     * @param playerZ z value of the position
     * @param shiftX shift of the grid in x direction
     * @param shiftZ shift of the grid in z direction
     * @param gridSize size of a grid square
     */
    private SafeSpawnFinder(int playerX, int playerZ, int shiftX, int shiftZ, int gridSize){
        //find the coordinates for the minimum and maximum point
        if (playerX >= 0){
            // Java's % keeps the sign of the dividend, so positive and negative positions are
            // snapped separately. With gridSize 16 and no shift, playerX 20 gives minX 16 and maxX
            // 32, playerX 16 gives 16 and 32, and playerX 0 gives 0 and 16. Before the shift is
            // added, both bounds are multiples of gridSize, so the square is always gridSize wide.
            maxX = playerX + gridSize - (playerX + gridSize)%gridSize + shiftX;
            minX = playerX - playerX%gridSize + shiftX;
        }else{
            // Negative positions snap from the other side. With gridSize 16, playerX -20 gives
            // maxX -16 and minX -32, and playerX -16 also gives -32 to -16. A position on a
            // multiple of gridSize is therefore the upper bound when negative and the lower bound
            // when positive or zero.
            maxX = playerX - playerX%gridSize + shiftX;
            minX = playerX - gridSize - (playerX - gridSize)%gridSize + shiftX;
        }

        // Same snapping as for x. The shift moves only the finished bounds, and the square is
        // chosen on the unshifted grid. With gridSize 16 and shiftZ 5, every playerZ from 16 to 31
        // gives 21 to 37. A gridSize of 0 throws ArithmeticException from the integer remainder.
        if (playerZ >= 0){
            maxZ = playerZ + gridSize - (playerZ + gridSize)%gridSize + shiftZ;
            minZ = playerZ - playerZ%gridSize + shiftZ;
        }else{
            maxZ = playerZ - playerZ%gridSize + shiftZ;
            minZ = playerZ - gridSize - (playerZ - gridSize)%gridSize + shiftZ;
        }
    }

    /**
     * @return the lower z bound of the grid square
     */
    private int getMinZ(){
        return minZ;
    }

    /**
     * @return the upper z bound of the grid square
     */
    private int getMaxZ(){
        return maxZ;
    }

    /**
     * @return the lower x bound of the grid square
     */
    private int getMinX(){
        return minX;
    }

    /**
     * @return the upper x bound of the grid square
     */
    private int getMaxX(){
        return maxX;
    }

    /**
     * 4 coordinates that specify the local zone
     */
    private int minX;
    /**
     * 4 coordinates that specify the local zone
     */
    private int maxX;
    /**
     * 4 coordinates that specify the local zone
     */
    private int minZ;
    /**
     * 4 coordinates that specify the local zone
     */
    private int maxZ;

    /**
     * A plugin instance that is used when scheduling tasks
     */
    private JavaPlugin plugin;

    /**
     * Tasks that are affecting players, stored per player UUID.
     */
    private Map playerTasks;

    /**
     * Tasks that are not bound to a player.
     */
    private List tasks;

    /**
     * @param plugin the plugin used to schedule tasks
     */
    private SafeSpawnFinder(JavaPlugin plugin ){
        this.playerTasks = new HashMap();
        this.tasks = new ArrayList(3);

        if (plugin == null) throw new NullPointerException();

        this.plugin = plugin;
    }

    /**
     * @param task the runnable to repeat
     * @param periodInTicks after this number in ticks the runnable will be rescheduled. A tick corresponds to 1/20 sec
     */
    private void scheduleRepeating(Runnable task, int periodInTicks){
        if (task == null) throw new NullPointerException();

        // A delay of 0 starts the task without waiting. These tasks are dropped only by
        // cancelAllTasks and are never pruned.
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, task, 0, periodInTicks);
        tasks.add(bukkitTask);
    }

    /**
     * @param player the player the task is tracked for
     * @param task the runnable to repeat
     * @param periodInTicks The time in ticks in which the task is rescheduled
     */
    private void scheduleForPlayer(Player player, Runnable task, long periodInTicks){
        if (player == null || task == null) throw new NullPointerException();
        if (periodInTicks < 0) throw new IllegalArgumentException("periodInTicks can't be negative");

        //result
        BukkitTask registered;

        registered = Bukkit.getScheduler().runTaskTimer(plugin, task, 0, periodInTicks);

        // Tasks are keyed by UUID, not by the Player object, so another Player object with the
        // same UUID finds the same list.
        UUID playerId = player.getUniqueId();

        //tracks the task for the player
        trackTask(playerId, registered);
    }

    /**
     * Cancels the tracked tasks of the player after removing already cancelled ones, then forgets the player.
     *
     * @param player will be used to find all assigned tasks
     * @return count of tasks that have been cancelled
     */
    private int cancelPlayerTasks(Player player){
        if (player == null) throw new NullPointerException();

        //If we have no tasks, returning 0
        UUID playerId = player.getUniqueId();
        // Pruning first means the returned count covers only tasks that were still active when
        // this ran.
        if (!playerTasks.containsKey(playerId)) return 0;

        //counter
        int result = 0;

        //removes already cancelled tasks
        pruneCancelledTasks(playerId);

        //cancels every remaining task of the player
        for (BukkitTask playerTask : (List<BukkitTask>) playerTasks.get(playerId)){
            playerTask.cancel();
            ++result;
        }

        //removes the Task list
        playerTasks.remove(playerId);

        return result;
    }

    /**
     * Cancels the tracked tasks of every player.
     *
     * @return the number of tasks that were cancelled.
     * @see SafeSpawnFinder#cancelPlayerTasks(Player)
     */
    private int cancelAllPlayerTasks(){
        // Pruning changes only the lists, never the map's keys, so iterating keySet does not throw
        // ConcurrentModificationException. The map is cleared after the loop, not inside it.
        int result = 0;

        //go through players
        for (UUID playerId: (Set<UUID>) playerTasks.keySet()){
            //tasks
            List playerTaskList;

            //prunes canceled Tasks
            pruneCancelledTasks(playerId);

            //ensures they are cancelled
            playerTaskList = (List) playerTasks.get(playerId);
            // Counted after pruning, so tasks that were already cancelled are not included.
            result += playerTaskList.size();
            for (BukkitTask playerTask : (List<BukkitTask>) playerTaskList) {
                playerTask.cancel();
            }
        }

        //empties the playerTasks map
        playerTasks.clear();
        return result;
    }

    /**
     * Cancels all tasks in the tasks list and empties the list.
     */
    private void cancelAllTasks(){
        //go through tasks
        for (BukkitTask task : (List<BukkitTask>) tasks) {
            // All tasks are cancelled first and the list is cleared afterwards, so the list is not
            // modified while it is being iterated.
            task.cancel();
        }

        tasks.clear();
    }

    /**
     * Counts the tracked tasks of a player after removing already cancelled ones.
     *
     * @param player the player for which the number of tasks should be returned
     * @return the number of tracked tasks, 0 if the player has none
     */
    private int countPlayerTasks(Player player){
        if (player == null) throw new NullPointerException();

        //If we have no tasks, returning 0
        UUID playerId = player.getUniqueId();
        if (!playerTasks.containsKey(playerId)) return 0;

        //removes already cancelled tasks
        pruneCancelledTasks(playerId);

        // Pruning edits the stored list, so counting also drops cancelled tasks for good.
        return ((List) playerTasks.get(playerId)).size();
    }

    /**
     * @return the number of tracked tasks over all players, without removing cancelled ones.
     */
    private int countAllPlayerTasks(){
        int result = 0;

        //counting the playerTasks
        for (UUID playerId: (Set<UUID>) playerTasks.keySet()){
            List playerTaskList = (List) playerTasks.get(playerId);
            result += playerTaskList.size();
        }

        return result;
    }

    /**
     * Adds a task to the player's list
     * Cancelled tasks are ignored
     */
    private void trackTask(UUID playerId, BukkitTask taskToTrack){
        if (playerId == null || taskToTrack == null) throw new NullPointerException();

        // A task that is already cancelled is not tracked, so no list is created just for it.
        if (taskToTrack.isCancelled()) return;

        // Lists are created on first use, so a player key always maps to a non-null list.
        if (!playerTasks.containsKey(playerId)) playerTasks.put(playerId, new ArrayList());

        ((List) playerTasks.get(playerId)).add(taskToTrack);
    }

    /**
     * Removes cancelled tasks from the player's list
     */
    private void pruneCancelledTasks(UUID playerId){
        if (playerId == null) throw new NullPointerException();
        if (!playerTasks.containsKey(playerId)) return;//no change

        final List playerTaskList = (List) playerTasks.get(playerId);

        //collect cancelled tasks
        List toRemove = new LinkedList();
        // Cancelled tasks are collected first and removed afterwards. Removing from the list
        // inside the for-each would throw ConcurrentModificationException.
        for (BukkitTask playerTask : (List<BukkitTask>) playerTaskList) {
            if (playerTask.isCancelled()) toRemove.add(playerTask);
        }

        playerTaskList.removeAll(toRemove);
    }
}
