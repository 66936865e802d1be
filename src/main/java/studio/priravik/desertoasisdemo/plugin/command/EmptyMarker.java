/*
 * Package-private final class with no members of its own.
 */
package studio.priravik.desertoasisdemo.plugin.command;

final class EmptyMarker {
    
}
