package studio.priravik.geometry;

import java.util.Random;

/**
 * A random-walk cursor that traces one branch (or cave) step by step.
 * <p>
 * Each {@link #grow()} moves the cursor {@code distance} along its direction, then lets the
 * direction wander: the walk is cut into segments of min to max steps, and every step of a segment
 * adds the same turn, drawn per axis within the maximum deviation, before the direction is brought
 * back to unit length. After each step the maximum deviation is multiplied per axis by the scale
 * vector and every radius by its decay factor. {@link #fork()} starts a new branch at the current
 * position with its own copies of direction, deviation, scale, radii and factors; it shares the
 * random source, so the draws stay in one deterministic sequence.
 */
public final class TreeBranch
{
	private Random random;
	private Vector3 direction;
	private Vector3 maxDeviation;
	private Vector3 scale;
	private double distance;
	private double x;
	private double y;
	private double z;
	private int minSteps;
	private int maxSteps;
	private double[] radii;
	private double[] factors;
	/**
	 * Turn added to the direction at every step of the current segment.
	 */
	private Vector3 turn;
	private int segmentStepsLeft;
	private double length;
	private int progress;

	/**
	 * @param random the source of every draw of this branch and its forks.
	 * @param direction the start direction; a unit-length copy is kept.
	 * @param maxDeviation the largest turn per step on each axis; a copy is kept.
	 * @param distance the length of one step.
	 * @param x start x.
	 * @param y start y.
	 * @param z start z.
	 * @param min the fewest steps of a segment.
	 * @param max the most steps of a segment.
	 */
	public TreeBranch(Random random, Vector3 direction, Vector3 maxDeviation, double distance, double x, double y, double z, int min, int max)
	{
		// Any null argument throws a NullPointerException with no message.
		if(random != null && direction != null && maxDeviation != null) {
			this.random = random;
			// A zero direction becomes NaN here, because withLength divides by its length.
			this.direction = direction.copy().withLength(1.0);
			this.maxDeviation = maxDeviation.copy();
			this.scale = new Vector3(1.0, 1.0, 1.0);
			this.distance = distance;
			this.x = x;
			this.y = y;
			this.z = z;
			this.minSteps = min;
			this.maxSteps = max;
			// Empty arrays make the decay loop in grow do nothing until setRadii is called.
			this.radii = new double[0];
			this.factors = new double[0];
			this.turn = new Vector3(0.0, 0.0, 0.0);
			// 0 makes the first grow draw a turn and a segment length.
			this.segmentStepsLeft = 0;
			this.length = 0.0;
			this.progress = 0;
		} else throw new NullPointerException();
	}

	/**
	 * One step: move, turn, then scale the deviation and decay the radii.
	 */
	public final void grow()
	{
		// The cursor moves before it turns, so the first step goes straight along the start
		// direction.
		this.x += this.direction.getX() * this.distance;
		this.y += this.direction.getY() * this.distance;
		this.z += this.direction.getZ() * this.distance;
		this.length += this.distance;
		this.progress++;

		// A new segment draws a new turn and its length of min to max steps.
		if(this.segmentStepsLeft <= 0) {
			this.turn = new Vector3(
					(this.random.nextDouble() * 2.0 - 1.0) * this.maxDeviation.getX(),
					(this.random.nextDouble() * 2.0 - 1.0) * this.maxDeviation.getY(),
					(this.random.nextDouble() * 2.0 - 1.0) * this.maxDeviation.getZ());
			// Inclusive range: min 2 and max 4 give 2, 3 or 4 steps. nextInt throws when max is
			// below min. Each new segment draws three doubles and then one int, always in this
			// order.
			this.segmentStepsLeft = this.minSteps + this.random.nextInt(this.maxSteps - this.minSteps + 1);
		}
		this.direction.setX(this.direction.getX() + this.turn.getX())
				.setY(this.direction.getY() + this.turn.getY())
				.setZ(this.direction.getZ() + this.turn.getZ());
		// If the turn cancels the direction to zero, it becomes NaN.
		this.direction.withLength(1.0);
		this.segmentStepsLeft--;

		// The default scale of 1 keeps the deviation; with 0.9 it falls to 0.81 of its start after
		// two steps.
		this.maxDeviation.setX(this.maxDeviation.getX() * this.scale.getX())
				.setY(this.maxDeviation.getY() * this.scale.getY())
				.setZ(this.maxDeviation.getZ() * this.scale.getZ());

		// Only as many radii decay as the shorter array has entries.
		for(int i = 0; i < this.radii.length && i < this.factors.length; i++)
			this.radii[i] *= this.factors[i];
	}

	/**
	 * A new branch at the current position with its own copies of direction, deviation, scale,
	 * radii and factors. It starts a fresh segment, with length and progress at 0.
	 */
	public final TreeBranch fork()
	{
		// The constructor copies direction and deviation and scales the direction to unit length.
		// The random is shared, so every draw the child makes shifts the parent's later draws.
		TreeBranch child = new TreeBranch(this.random, this.direction, this.maxDeviation, this.distance,
				this.x, this.y, this.z, this.minSteps, this.maxSteps);
		// Copies, so replacing or changing the child's scale, radii or factors never reaches the
		// parent.
		child.scale = this.scale.copy();
		child.radii = this.radii.clone();
		child.factors = this.factors.clone();
		return child;
	}

	/**
	 * Turns the direction once by a random amount, up to horizontal on x and z and up to vertical
	 * on y, so a fork leaves its parent at an angle.
	 */
	public final void setSpread(double horizontal, double vertical)
	{
		// Three doubles come from the shared random. Unlike grow, this does not start a new
		// segment.
		this.direction.randomize(this.random, horizontal, vertical).withLength(1.0);
	}

	/**
	 * The bounds of a segment in steps; the next step starts a new segment.
	 */
	public final void setStepRange(int min, int max)
	{
		this.minSteps = min;
		this.maxSteps = max;
		// The turn now in use is dropped; the next grow draws a new one within the new bounds.
		this.segmentStepsLeft = 0;
	}

	/**
	 * The per-axis factor the maximum deviation is multiplied by after every step.
	 */
	public final void setScale(Vector3 scale)
	{
		if(scale != null) {
			// The vector is kept, not copied, so later changes to it reach this branch.
			this.scale = scale;
		} else throw new NullPointerException();
	}

	/**
	 * Moves the cursor by the given amounts.
	 */
	public final void translate(double x, double y, double z)
	{
		this.x += x;
		this.y += y;
		this.z += z;
	}

	/**
	 * @param radii the sizes carried along the branch; the array is kept, not copied.
	 * @param factors the decay of each size per step.
	 */
	public final void setRadii(double[] radii, double[] factors)
	{
		if(radii != null && factors != null) {
			this.radii = radii;
			this.factors = factors;
		} else throw new NullPointerException();
	}

	/**
	 * The array itself, so changes to it reach this branch.
	 */
	public final double[] getRadii()
	{
		return this.radii;
	}

	public final double[] getFactors()
	{
		return this.factors;
	}

	public final double getX()
	{
		return this.x;
	}

	public final double getY()
	{
		return this.y;
	}

	public final double getZ()
	{
		return this.z;
	}

	/**
	 * Same as getY.
	 */
	public final double getHeight()
	{
		return this.y;
	}

	/**
	 * The distance walked so far.
	 */
	public final double getLength()
	{
		return this.length;
	}

	/**
	 * The number of steps taken so far.
	 */
	public final int getProgress()
	{
		return this.progress;
	}

	/**
	 * The live direction of unit length.
	 */
	public final Vector3 getDirection()
	{
		return this.direction;
	}

	public final void setDirection(Vector3 direction)
	{
		if(direction != null) {
			// Kept as given, neither copied nor scaled: a longer vector stretches the next move
			// until grow rescales it.
			this.direction = direction;
		} else throw new NullPointerException();
	}

	/**
	 * The live maximum deviation, already scaled by every step taken.
	 */
	public final Vector3 getMaxDeviation()
	{
		// The same object the branch scales, so changes to it reach the next steps.
		return this.maxDeviation;
	}
}
