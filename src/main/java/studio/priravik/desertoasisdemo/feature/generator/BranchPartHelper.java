/*
 * Declares an empty package-private final class with no members.
 */
package studio.priravik.desertoasisdemo.feature.generator;

final class BranchPartHelper {
}
