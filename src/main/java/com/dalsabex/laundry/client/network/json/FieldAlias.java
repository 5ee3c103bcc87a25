/*
 * Kept at runtime and allowed only on fields, so reflection on a Field can find it during
 * serializing and parsing.
 */
package com.dalsabex.laundry.client.network.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JSON name of a field, read by the naming strategies of GsonUtil and CompactDateGson.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAlias {
    /**
     * Has no default, so every use must give the name.
     */
    String value();
}
