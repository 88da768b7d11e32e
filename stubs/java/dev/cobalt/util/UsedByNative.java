// Stand-in for the Cobalt engine's dev.cobalt.util.UsedByNative: marks what the engine's native
// code reaches by name, so it must keep its name.
package dev.cobalt.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface UsedByNative {
}
