package studio.priravik.generation2;

import studio.priravik.filter.Selector;

/**
 * 
 * Pairs selector with parameters to generate new entities.
 * 
 *
 */
final class GenerationTask
{
	/**
	 * Selector that picks new parameters from the schematic, fed with params.
	 */
	Selector selector;
	TypedParams params;
}
