package app.cloud.game.client.notify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-parameter method that NotifyCenter calls with each posted event of its type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InitHandler {
    /** A name for the handler, for the reader and the log. */
    String value() default "";
}
