/*
 * Values are kept in insertion order, so toJson writes fields in the order they were put; nested
 * ACObjects and lists convert recursively, other values through Gson.
 */
package com.bradalin.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud SDK's key/value object. Values are numbers, strings, nested ACObjects,
 * lists or JSON elements.
 */
public class ACObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public long getLong(String key) {
        return ((Number) values.get(key)).longValue();
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public ACObject getACObject(String key) {
        return (ACObject) values.get(key);
    }

    /** The fields as one JSON object. */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            json.add(entry.getKey(), toJson(entry.getValue()));
        }
        return json;
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof ACObject) {
            return ((ACObject) value).toJson();
        }
        if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value) {
                array.add(toJson(item));
            }
            return array;
        }
        return new Gson().toJsonTree(value);
    }
}
