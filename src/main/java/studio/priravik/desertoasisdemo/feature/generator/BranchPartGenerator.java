/*
 * Grows one randomized branch from a TypedParams input, carves it into a schematic, and returns
 * follow-up params for child parts. select seeds a Random from the input coordinates, this.seed
 * and the generation. It then builds a TreeBranch from the input direction, deviation and
 * thickness, and alternates carve and grow until radius 0 falls to stopThickness or below. After
 * each step every configured BranchPartTrigger gets its own Random and may add a TypedParams to
 * the result, built by toInput from the branch's current state. BranchPartGeneratorBuilder fills
 * instances in through the byte constructor and writes the package-private fields directly.
 */
package studio.priravik.desertoasisdemo.feature.generator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.generation2.TypedParams;
import studio.priravik.filter.Selector;
import studio.priravik.geometry.TreeBranch;
import studio.priravik.geometry.Vector3;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

public class BranchPartGenerator implements Selector{
    /**
     * Type id that select requires of its input and that getExcluded reports.
     */
    private static String TYPE_NAME = "branch_part_generator";
    long seed;
    double distance;
    Vector3 deviationScale;
    int minSize;
    int maxSize;
    private double reservedA;
    private double reservedB;
    double startZ;
    private double reservedC ;
    double startY;
    private double reservedD;
    /**
     * Passed to TreeBranch.setRadii as the single decay value paired with the input thickness.
     */
    double thicknessDecay;
    BlockPreset coreBlock;
    BlockPreset shellBlock;
    BlockPreset surfaceBlock;
    /**
     * Width in blocks of the surface band outside the carved radius; it also widens the carve
     * bounding box and the early distance check.
     */
    int margin;
    /**
     * Depth in blocks, measured inward from the carved radius, of the shell layer; anything deeper
     * becomes coreBlock.
     */
    int shellThickness;
    NoiseSampler3D surfaceNoise;
    NoiseSampler3D shellNoise;
    /**
     * Holds BranchPartTrigger instances; select and getBlocks cast each element, so any other type
     * fails with ClassCastException.
     */
    List triggers;
    /**
     * select stops after the grow step that brings radius 0 to this value or below.
     */
    double stopThickness;
    String name;

    private BranchPartGenerator() {
        this.triggers = new ArrayList();
    }

    @Override
    public final Set select(Schematic src_schematic, TypedParams input) {
        if(src_schematic == null || input == null) throw new NullPointerException();
        if(!input.getTypeId().equals(TYPE_NAME)) throw new IllegalArgumentException("wrong input type");

        //calculate seed
        int generation = input.getInt("generation");
        // Equal coordinates, seed and generation give the same Random sequence, so replaying the
        // same input reproduces the same branch.
        Random rand = new Random(Objects.hash(input.getCoordX() * 10000, input.getCoordY() * 10000,
                input.getCoordZ() * 10000, this.seed) * generation);

        Set output = new HashSet();
        //construct progression
        Vector3 maxDeviation = new Vector3(input.getDouble("maxDeviationX"), input.getDouble("maxDeviationY"), input.getDouble("maxDeviationZ"));
        Vector3 initDirection = new Vector3(input.getDouble("directionX"), input.getDouble("directionY"), input.getDouble("directionZ"));
        TreeBranch branch = new TreeBranch(rand, initDirection, maxDeviation, this.distance, input.getCoordX(),
                input.getCoordY(), input.getCoordZ(), minSize, maxSize);
        branch.setScale(deviationScale.copy());
        // Applies the configured startY and startZ as the Y and Z arguments of translate, with 0
        // for X.
        branch.translate(getZeroC(), this.startY, this.startZ);
        // Only index 0 of the radius arrays is read later, both for carving and for the stop test.
        branch.setRadii(new double[]{input.getDouble("thickness")}, new double[]{this.thicknessDecay});

        //carve loop
        boolean finish = false;
        while(!finish){
            //carve segment
            this.carve(src_schematic, branch.getX(), branch.getY(), branch.getZ(),
                    branch.getRadii()[0] / 2);

            //step, then stop once the branch is thin enough
            branch.grow();
            // The stop test runs after grow, so the position reached by the final grow is never
            // carved, and triggers see finish true on that last pass.
            finish = branch.getRadii()[0] <= this.stopThickness;

            for(Object trigger : this.triggers){
                BranchPartTrigger helper = (BranchPartTrigger) trigger;
                // Each trigger draws a seed from rand, so the number of triggers changes how many
                // values rand yields per step.
                Random triggerRand = new Random(rand.nextLong());
                branch.getRadii();
                branch.getProgress();
                branch.getDirection().copy();
                //if conditions are met put an input signal
                if(helper.shouldApply(triggerRand, finish)){
                    String targetType = helper.getName();
                    // Children get the same generation value as their parent.
                    int newGeneration = generation;

                    // Params come from the branch after grow, at the position the next segment
                    // would start from.
                    output.add(toInput(branch, targetType, newGeneration));
                }
            }
        }
        return output;
    }

    /**
     * Writes the keys that select reads (direction, maxDeviation, thickness, generation) plus
     * coordinates, with the trigger's name as type id; a trigger named branch_part_generator
     * therefore produces input this class accepts.
     */
    private static TypedParams toInput(TreeBranch branch, String targetType, int newGeneration) {
        TypedParams data = new TypedParams(targetType);
        data.putDouble("directionX", branch.getDirection().getX());
        data.putDouble("directionY", branch.getDirection().getY());
        data.putDouble("directionZ", branch.getDirection().getZ());
        data.putDouble("maxDeviationX", branch.getMaxDeviation().getX());
        data.putDouble("maxDeviationY", branch.getMaxDeviation().getY());
        data.putDouble("maxDeviationZ", branch.getMaxDeviation().getZ());
        // Stores the full radius value; fed back into select it becomes the next branch's starting
        // thickness.
        data.putDouble("thickness", branch.getRadii()[0]);
        data.putInt("generation", newGeneration);
        data.setCoordinates(branch.getX(), branch.getY(), branch.getZ());
        return data;
    }

    private void carve(Schematic src_schematic, final double centerX, final double centerY, final double centerZ,
                       final double thickness){
        if(src_schematic == null) throw new NullPointerException();
        //skip segments that are too far from the schematic
        if(src_schematic.distanceToBounds(centerX, centerY, centerZ) > thickness + this.margin) return;

        //bounding box including the surface margin
        int x1 = (int)Math.round(centerX - thickness) - this.margin;
        // Example: center x 10.4, thickness 2, margin 1 gives x1 = round(8.4) - 1 = 7 and x2 =
        // round(12.4) + 1 = 13.
        int x2 = (int)Math.round(centerX + thickness) + this.margin;
        int y1 = (int)Math.round(centerY - thickness) - this.margin;
        int y2 = (int)Math.round(centerY + thickness) + this.margin;
        int z1 = (int)Math.round(centerZ - thickness) - this.margin;
        int z2 = (int)Math.round(centerZ + thickness) + this.margin;

        // Upper bounds are inclusive, so the box covers x1 up to x2.
        for(int x = x1 ; x <= x2 ; x++){
            for(int y = y1 ; y <= y2 ; y++){
                for(int z = z1 ; z <= z2 ; z++){
                    double distance;
                    //skip blocks beyond the surface margin
                    if((distance = ChunkMath.distance(centerX, centerY, centerZ, x, y, z)) > thickness + this.margin) {
                        continue;
                    }
                    //surface margin, only replaces air
                    if(distance > thickness && distance < thickness + this.margin
                            && src_schematic.inBounds(x, y ,z) && ((BlockPreset)src_schematic.getBlock(x, y, z)).isOneOf(BlockPreset.AIR, BlockPreset.CAVE_AIR)){
                        // Places surfaceBlock only where the noise magnitude is at most 0.2,
                        // giving a patchy skin.
                        if(-Math.abs(((Double) this.surfaceNoise.apply(x, y, z)).doubleValue())
                                + 0.2 >= 0) {
                            src_schematic.setBlock(this.surfaceBlock, x, y, z);
                        }
                    }//shell
                    else if(distance <= thickness && distance > (thickness - this.shellThickness)
                            && src_schematic.inBounds(x, y, z) && (!((BlockPreset)src_schematic.getBlock(x, y, z)).isOneOf(this.coreBlock))) {
                        // Skips when the noise magnitude exceeds 0.1 + (1 - distance/thickness);
                        // with thickness 4, distance 3.5 allows up to 0.225, while distance 4
                        // allows only 0.1.
                        if((-Math.abs(((Double) this.shellNoise.apply(x, y, z)).doubleValue())
                                + 0.1 + (1-(distance / thickness)) < 0)) continue;
                        src_schematic.setBlock(this.shellBlock, x, y, z);
                    }//core
                    else if(distance <= thickness - this.shellThickness){
                        src_schematic.setBlock(this.coreBlock, x, y, z);
                    }
                }
            }
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final Set getBlocks() {
        // Reports the type ids this generator can emit: each trigger's name.
        HashSet output = new HashSet();
        this.triggers.forEach((trigger)->{
            output.add(((BranchPartTrigger)trigger).getName());
        });
        return output;
    }

    @Override
    public final Set getExcluded() {
        // Reports its own input type id.
        HashSet output = new HashSet(1);
        output.add(TYPE_NAME);
        return output;
    }

    /**
     * Package-private entry used by BranchPartGeneratorBuilder; the byte argument is ignored.
     */
    BranchPartGenerator(byte paramB) {
        this();
    }

    private static double getZeroA() {
        return 0.0;
    }

    private static double getZeroB() {
        return 0.0;
    }

    private static double getZeroC() {
        return 0.0;
    }

    private static double getZeroD() {
        return 0.0;
    }
}
