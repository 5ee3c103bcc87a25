/*
 * Builds Gson instances that write dates as an eight-digit year-month-day value, dropping the time
 * of day, and that name fields from annotations; toJsonElement builds a fresh Gson on each call
 * and turns an object into a JSON tree. Unlike GsonUtil, it registers no Boolean or String
 * adapters, so Booleans are written as true/false and empty strings stay empty.
 */
package com.dalsabex.laundry.client.network.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;

public class CompactDateGson {
    private static final String DATE_PATTERN = "yyyyMMdd";

    public JsonElement toJsonElement(Serializable serializable) {
        Gson gson = createGson();
        return gson.toJsonTree(serializable);
    }

    public static  Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        return gsonBuilder
                .setDateFormat(DATE_PATTERN)
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field field) {
                        // Name order: a FieldAlias value if present, else a SerializedName value,
                        // else the Java field name.
                        FieldAlias fieldAlias = field.getAnnotation(FieldAlias.class);
                        String name;

                        if (fieldAlias == null) {
                            SerializedName serializedName = field.getAnnotation(SerializedName.class);
                            if (serializedName == null) {
                                name = field.getName();
                            } else {
                                name = serializedName.value();
                            }
                        } else {
                            name = fieldAlias.value();
                        }

                        return name;
                    }
                }).enableComplexMapKeySerialization()
                .setDateFormat(DATE_PATTERN)
                .create();
    }
}
