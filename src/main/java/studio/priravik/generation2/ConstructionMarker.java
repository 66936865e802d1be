/*
 * Empty package-private class with no fields or methods.
 */
package studio.priravik.generation2;

final class ConstructionMarker
{

}
