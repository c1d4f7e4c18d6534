/*
 * Marks fields of Dir for DirManager; it is kept at runtime so reflection can read the relative
 * folder and the storage type.
 */
package com.selvatix.tv.market.dir;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface DirTag {

    public String path() default "";

    public int type();
}
