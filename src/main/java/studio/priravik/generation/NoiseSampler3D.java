/*
 * Function mapping a 3D point to a sample returned as a plain Object.
 */
package studio.priravik.generation;

@FunctionalInterface
public interface NoiseSampler3D
{
	Object apply(double x, double y, double z);
}
