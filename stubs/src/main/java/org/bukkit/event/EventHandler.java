// Stand-in for the Bukkit API's EventHandler annotation (the host server's API); only what the plug-in calls.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** When true, the handler is skipped for an event already cancelled. */
    boolean ignoreCancelled() default false;
}
