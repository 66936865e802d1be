/*
 * Carries the tuning values for one kind of cave segment, read directly by CaveGenerator: the
 * start direction and pitch range in populate, and the step, size, fork and stop settings in
 * carveTunnel. The initializer sets every default, and the chainable setters overwrite them. The
 * pitch, loop and branch-step setters refuse a max below the min, and the chance and cutoff
 * setters refuse negatives, each with IllegalArgumentException.
 */
package studio.priravik.desertoasisdemo.cave;

import studio.priravik.geometry.Vector3;

public final class CaveConfig {

    /**
     * Radius, as stored on the TreeBranch before carveTunnel halves it, at or below which
     * carveTunnel moves on to the next queued fork.
     */
    double stopRadius;
    boolean branching;
    /**
     * Forks are only tried while the segment's height is above this value.
     */
    int minY;
    double minPitch;
    double maxPitch;
    /**
     * Chance per step, drawn from the shared Random, that carveTunnel splits off a fork.
     */
    double branchChance;
    Vector3 direction;
    Vector3 step;
    Vector3 scale;
    double stepLength;
    /**
     * minLoops and loopRange are passed unchanged to the TreeBranch constructor.
     */
    int minLoops;
    int loopRange;
    double offsetX;
    double offsetY;
    /**
     * The first segment's radius is baseRadius plus a uniform fraction of radiusRange: with the
     * defaults 6 and 3 it lies in [6, 9).
     */
    double baseRadius;
    double radiusRange;
    double radiusDecay;
    /**
     * A fork's radius is the parent's times tunnelRadius plus radiusJitter times a uniform draw;
     * with jitter 0 the default multiplier is exactly 0.8, so a radius of 8 becomes 6.4.
     */
    double tunnelRadius;
    double radiusJitter;
    /**
     * axisX and axisY are handed to each fork's setSpread.
     */
    double axisX;
    double axisY;
    double axisZ;
    int minBranchSteps;
    int maxBranchSteps;
    /**
     * endOffset and endScale are the x and y amounts each fork is translated by.
     */
    double endOffset;
    double endScale;

    {
        stopRadius = 1.62D;
        branching = false;
        minY = 0;
        minPitch = 0.34906585039886591538473815369772D;
        maxPitch = defaultPitch();
        branchChance = 0.02D;
        direction = new Vector3(0, 1, 0);
        step = new Vector3(0.04D, 0.09D, 0.04D);
        scale = new Vector3(1.02D, 1.02D, 1.02D);
        stepLength = 0.5D;
        minLoops = 3;
        loopRange = 6;
        offsetX = defaultScale();
        offsetY = 0.7D;
        baseRadius = 6;
        radiusRange = 3;
        radiusDecay = 0.99D;
        tunnelRadius = 0.8D;
        radiusJitter = defaultWeight();
        axisX = 0.5D;
        axisY = 0.5D;
        axisZ = 0.5D;
        minBranchSteps = 3;
        maxBranchSteps = 6;
        endOffset = defaultSpread();
        endScale = 0.7D;
    }

    /**
     * Raising stopRadius means the cutoff in carveTunnel is met at a larger radius.
     */
    public final CaveConfig useTallHeight() {
        this.stopRadius = 1.65D;
        return this;
    }

    public final CaveConfig setBranching(boolean branch) {
        this.branching = branch;
        return this;
    }

    public final CaveConfig useDeepMinY() {
        this.minY = 15;
        return this;
    }

    public final CaveConfig setBranchChance(double branchChance) {
        // defaultSize returns 0, so only negative chances are refused; values above 1 are accepted
        // and make every eligible step fork.
        if (branchChance < defaultSize()) throw new IllegalArgumentException("argument is negative");
        this.branchChance = branchChance;
        return this;
    }

    public final CaveConfig setPitchRange(double minPitch, double maxPitch) {
        // The pitch used in populate is minPitch plus a uniform fraction of the span, so
        // setPitchRange(0.2, 0.6) with a draw of 0.5 gives 0.4; equal bounds fix the pitch.
        if (maxPitch < minPitch) throw new IllegalArgumentException("max smaller than min");
        this.minPitch = minPitch;
        this.maxPitch = maxPitch;
        return this;
    }

    public final CaveConfig setDirection(Vector3 direction) {
        this.direction = direction;
        return this;
    }

    public final CaveConfig setStep(Vector3 step) {
        this.step = step;
        return this;
    }

    public final CaveConfig setScale(Vector3 scale) {
        this.scale = scale;
        return this;
    }

    public final CaveConfig resetStepLength() {
        this.stepLength = 0.5D;
        return this;
    }

    /**
     * Sets the fewest and the most steps of a segment (minLoops and loopRange).
     */
    public final CaveConfig setLoopRange(int minLoops, int maxLoops) {
        // The upper bound is stored as loopRange as given, not as its difference from minLoops.
        if (maxLoops < minLoops) throw new IllegalArgumentException("max smaller than min");
        this.minLoops = minLoops;
        this.loopRange = maxLoops;
        return this;
    }

    public final CaveConfig setOffset(double offsetX, double offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    public final CaveConfig useLargeRadius() {
        this.baseRadius = 10;
        return this;
    }

    public final CaveConfig setRadiusDecay(double radiusDecay) {
        this.radiusDecay = radiusDecay;
        return this;
    }
    
    public final CaveConfig setTunnelRadius(double cutoff) {
        if (cutoff < defaultSize()) throw new IllegalArgumentException("arguments smaller than 0");
        this.tunnelRadius = cutoff;
        // Besides the cutoff, this turns on a jitter of 0.2, so the fork multiplier becomes the
        // cutoff plus up to 0.2: a cutoff of 0.8 yields values in [0.8, 1.0).
        this.radiusJitter = 0.2D;
        return this;
    }
    
    public final CaveConfig setAxis(double axisX, double axisY, double axisZ) {
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
        return this;
    }

    public final CaveConfig setBranchSteps(int minBranchSteps, int maxBranchSteps) {
        if (maxBranchSteps < minBranchSteps) throw new IllegalArgumentException("max smaller than min");
        this.minBranchSteps = minBranchSteps;
        this.maxBranchSteps = maxBranchSteps;
        return this;
    }

    public final CaveConfig setEnd(double endOffset, double endScale) {
        this.endOffset = endOffset;
        this.endScale = endScale;
        return this;
    }

    /**
     * Every default helper below returns this 0.
     */
    private static double defaultSize() {
        return 0D;
    }

    private static double defaultPitch() {
        return defaultSize();
    }

    private static double defaultYaw() {
        return defaultSize();
    }

    private static double defaultRoll() {
        return defaultSize();
    }

    private static double defaultScale() {
        return defaultSize();
    }

    private static double defaultOffset() {
        return defaultSize();
    }

    private static double defaultWeight() {
        return defaultSize();
    }

    private static double defaultSpread() {
        return defaultSize();
    }

    private static double defaultDecay() {
        return defaultSize();
    }

}
