/*
 * Fills a ball clipped to a cone around the input direction into a schematic, and returns
 * follow-up params for each voxel it keeps. A voxel in a cube of about twice the radius is kept
 * when its angle to the direction is at most maxTheta. It must also lie no farther from the origin
 * than the radius scaled by thetaFalloff and reduced by densityFunction. Kept voxels get
 * innerBlock or outerBlock by depth, and positions holding a protected block are left unchanged.
 * Each enabled LegacyPlayerHandle in features adds one TypedParams per kept voxel, whether or not
 * a block was placed.
 */
package studio.priravik.desertoasisdemo.feature.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;

import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.generation2.TypedParams;
import studio.priravik.filter.Selector;
import studio.priravik.geometry.Vector3;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

public final class VectorMushroomHatGenerator implements Selector {
    /**
     * The only input type id select accepts, and the single entry of supportedTypes.
     */
    private static String TYPE = "vector_mushroom_hat_input";
    private Set supportedTypes;

    //paramters
    //maximum angle to the direction vector
    private double maxTheta;
    //filling blocks
    private BlockPreset innerBlock;
    private BlockPreset outerBlock;
    private Set protectedBlocks;
    //radius function (Theta)
    private BiFunction thetaFalloff;
    //radius function (Coordinates)
    private NoiseSampler3D densityFunction;
    //optional follow-up outputs per placed block
    private List features;

    private static BiFunction unusedFalloff;

    static {
        BiFunction defaultFalloff = (BiFunction<Double, Double, Double>) (theta, maxtheta) ->
                (Math.cos(theta / maxtheta * 2.0) + 1.0) * 0.25 + 0.5;
    }

    /**
     * Passing this as falloff_adjust leaves computedRadius equal to the theta-scaled radius.
     */
    public static final NoiseSampler3D ZERO_FUNCTION = (x, y, z) -> 0.0;

    /**
     * maxTheta is stored unchecked; collision_blacklist is kept by reference, so later changes to
     * that set affect placement.
     */
    public VectorMushroomHatGenerator(double maxTheta, BlockPreset inner_block, BlockPreset outer_block, 
                                      Set collision_blacklist, BiFunction radius_falloff, NoiseSampler3D falloff_adjust){
        if(inner_block == null || radius_falloff == null || falloff_adjust == null
                || outer_block == null || collision_blacklist == null) throw new NullPointerException();
        
        this.maxTheta = maxTheta;
        this.innerBlock = inner_block;
        this.outerBlock = outer_block;
        this.protectedBlocks = collision_blacklist;
        this.thetaFalloff = radius_falloff;
        this.densityFunction = falloff_adjust;

        this.supportedTypes = new HashSet(1);
        this.supportedTypes.add(TYPE);

        this.features = new ArrayList(1);
    }

    @Override
    public final Set select(Schematic src_schematic, TypedParams data) {
        if(src_schematic == null || data == null) throw new NullPointerException();
        if(!data.getTypeId().equals(TYPE)) throw new IllegalArgumentException("incorrect type " + data.getTypeId() + " required " + TYPE);

        //load params
        double originX = data.getCoordX();
        double originY = data.getCoordY();
        double originZ = data.getCoordZ();

        Vector3 direction = new Vector3(data.getDouble("directionX"), data.getDouble("directionY"), data.getDouble("directionZ"));
        
        double radius = data.getDouble("radius");
        if(radius < 0) throw new IllegalArgumentException("negative radius from input");

        //Loop------------------------------------------------------------------
        HashSet out_tasks = new HashSet();

        // Offsets run from -round(radius) up to just below radius; radius 3 gives -3..2 on each
        // axis.
        for(int x =-((int)Math.round(radius)) ; x < radius ; x++){
            for(int y =-((int)Math.round(radius)) ; y < radius ; y++){
                for(int z =-((int)Math.round(radius)) ; z < radius ; z++) {
                    //early cull check, 
                    int bX =  ((int)originX) + x; int bZ = ((int)originZ) + y; int bY = ((int)originY) + z;
                    Vector3 relative = new Vector3(x, z, y);
                    double computedTheta = relative.angle(direction);
                    // The angle cull runs before the falloff and density calls.
                    if(computedTheta > this.maxTheta) continue;
                    double radiusFactor = (Double) thetaFalloff.apply(computedTheta, (this.maxTheta / Math.PI));
                    double attachedRadius = radius * radiusFactor;
                    // Unit vector toward the voxel; angle and density sample depend only on
                    // direction, so all voxels along one ray share computedRadius.
                    Vector3 offset = relative.copy().withLength(1);
                    //subtract the coordinate based radius adjustment for a jittered contour

                    double computedRadius = (attachedRadius - (Double) densityFunction.apply(
                            (offset.getX() + originX), (offset.getY() + originY), (offset.getZ() + originZ)));
                    // Same length as relative, the voxel's distance from the origin.
                    double computedDistance = ChunkMath.distance(x, z, y, 0, 0, 0);
                    //radius cull check
                    if(computedDistance > computedRadius) continue;
                    //fill block per computations
                    BlockPreset placeBlock;
                    // Blocks more than 2 inside the computed radius get innerBlock; the outermost
                    // band of 2 gets outerBlock.
                    if((computedRadius - computedDistance) > 2){
                        placeBlock = this.innerBlock;
                    }else{
                        placeBlock = this.outerBlock;
                    }

                    //if inbounds  && place block if it is not among the blacklist blocks
                    if(src_schematic.inBounds(bX, bY, bZ) && !this.protectedBlocks.contains(src_schematic.getBlock(bX, bY, bZ))){
                        //place block
                        src_schematic.setBlock(placeBlock, bX, bY, bZ);
                    }
                    //generate trigger entries
                    for(Object feature : this.features){
                        LegacyPlayerHandle featureHandle = (LegacyPlayerHandle) feature;
                        // A disabled handle emits nothing for this voxel.
                        if(!featureHandle.isEnabled()) continue;
                        //if triggered
                        out_tasks.add(
                                new TypedParams(featureHandle.getTypeName())
                                .setCoordinates(bX, bY, bZ)
                                        .putDouble("theta", computedTheta)
                                        .putDouble("distance_from_center", computedDistance)
                                        .putDouble("radius_at_theta", computedRadius)
                        );
                    }
                }
            }
        }

        return out_tasks;
    }

    @Override
    public final String getName() {
        return "mushroom_hat";
    }

    @Override
    public final Set getBlocks() {
        return Collections.emptySet();
    }
    
    @Override
    public final Set getExcluded() {
        // Returns a copy so callers cannot change the stored set.
        return new HashSet(this.supportedTypes);
    }

    /**
     * Rejects null so select's isEnabled call never meets a null handle.
     */
    private VectorMushroomHatGenerator addFeature(LegacyPlayerHandle feature){
        if(feature == null) throw new NullPointerException();
        this.features.add(feature);
        return this;
    }
}
