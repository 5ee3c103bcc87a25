/*
 * Maps Boolean values to and from JSON integers, reading 1 as true and writing 1 for true and 0
 * for false. The Gson-facing deserialize and serialize just forward to the typed methods below.
 */
package com.dalsabex.laundry.client.network.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return deserializeBoolean(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeBoolean((Boolean) src, typeOfSrc, context);
    }

    public Boolean deserializeBoolean(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Any integer other than 1 gives false, so 0, 2 and -1 all read as false; a JSON string of
        // digits such as "1" is parsed as that number first.
        return (json.getAsInt()==1)?true:false;
    }

    public JsonElement serializeBoolean(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive( (src.equals(false))?0:1 );
    }
}
