/*
 * Contract for choosing a set from a schematic using typed parameters, exposing name, blocks and
 * exclusions.
 */
package studio.priravik.filter;

import java.util.Set;

import studio.priravik.generation2.TypedParams;
import studio.priravik.schematic.Schematic;

public interface Selector {
    Set select(Schematic schematic, TypedParams params);
    String getName();
    Set getBlocks();
    Set getExcluded();

}
