/*
 * Supplies the Gson setup used for reading server JSON, plus helpers that build a new Gson on each
 * call and map a JSON tree or text to a given class or to an ordered map. Dates use a
 * fourteen-digit pattern: four digits for the year, then two each for month, day, hour, minute and
 * second.
 */
package com.dalsabex.laundry.client.network.json;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

public final class GsonUtil {
    private static final String DATE_PATTERN = "yyyyMMddHHmmss";

    public static LinkedHashMap toMap(JsonElement element) {
        Gson gson = createGson();
        // With Gson's default handling of untyped values, numbers in the map come back as Double,
        // and key order follows the JSON.
        return gson.fromJson(element, LinkedHashMap.class);
    }

    public static <T> T fromJsonElement(JsonElement element,
                                        Class<T> classOfT) {
        Gson gson = createGson();
        return gson.fromJson(element, classOfT);
    }

    public static <T> T fromJsonString(String json, Class<T> classOfT) {
        Gson gson = createGson();
        return gson.fromJson(json, classOfT);
    }


    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        return gsonBuilder.setFieldNamingStrategy(new FieldNamingStrategy()
        {
            @Override
            public String translateName(Field field) {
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
                .registerTypeAdapter(Boolean.class, new BooleanAdapter())
                .registerTypeAdapter(String.class, new StringDeserializer())
                .setDateFormat(DATE_PATTERN)
                .create();
    }

}
