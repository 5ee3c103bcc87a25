/*
 * Loads a resource by id as the kind ResType names and returns it as Object: a String, a boxed
 * Integer color, a boxed Float dimension or a Drawable.
 */
package com.common.viewinject;

import android.content.Context;

public class ResLoader {

    public enum ResType {
        STRING, COLOR, DIMENSION, DRAWABLE
    }

    public static Object loadRes(ResType type, Context context, int id) {
        switch (type) {
            case STRING:
                return context.getString(id);
            case COLOR:
                // getColor gives the packed ARGB int, which is returned boxed.
                return context.getResources().getColor(id);
            case DIMENSION:
                return context.getResources().getDimension(id);
            case DRAWABLE:
                return context.getResources().getDrawable(id);
            default:
                return null;
        }
    }
}
