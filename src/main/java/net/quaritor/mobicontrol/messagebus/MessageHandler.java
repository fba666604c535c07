package net.quaritor.mobicontrol.messagebus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a method: the method handles the messages that match one of the filters. It takes no argument
 * or the {@link Message}. On a {@link MessageReceiver} class: its receive() gets those messages.
 * Callers give the filters as value or as filters.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageHandler {
    MessageFilter[] value() default {};

    MessageFilter[] filters() default {};
}
