package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Selects messages by destination (given as value or as namespace) and, if set, by action.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageFilter {
    String value() default "";

    String namespace() default "";

    String action() default "";
}
