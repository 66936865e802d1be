/*
 * Contract that maps one TypedParams to another, with a name and description.
 */
package studio.priravik.filter;

import studio.priravik.generation2.TypedParams;

public interface Transformer {
    TypedParams transform(TypedParams params);
    String getName();
    String getDescription();
}
