/*
 * Reads a JSON value as a String and returns null for an empty one, so "" in a reply becomes null,
 * while a string of spaces is kept as is. It takes no part in writing JSON.
 */
package com.dalsabex.laundry.client.network.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class StringDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return deserializeString(json, typeOfT, context);
    }

    public String deserializeString(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String data = json.getAsString();
        if (data==null || data.isEmpty()){
            data = null;
        }
        return data;
    }
}
