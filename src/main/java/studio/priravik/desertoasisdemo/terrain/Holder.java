/*
 * Declares an empty, final, package-private class with no fields or methods.
 */
package studio.priravik.desertoasisdemo.terrain;

final class Holder {}
