/*
 * Declares an empty package-private class with no members.
 */
package studio.priravik.worldgen;

final class GenerationHelper {
}
