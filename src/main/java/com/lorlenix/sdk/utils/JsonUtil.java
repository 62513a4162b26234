/*
 * Wraps a shared lenient Gson for parsing and formats JSON text for logs.
 */
package com.lorlenix.sdk.utils;

import com.lorlenix.google.gson.Gson;
import com.lorlenix.google.gson.GsonBuilder;
import com.lorlenix.google.gson.JsonElement;
import com.lorlenix.google.gson.JsonParser;

/**
 * Json 解析
 */
public class JsonUtil {

    /**
     * Lenient mode accepts relaxed JSON such as unquoted names and single-quoted strings.
     */
    private static final Gson gson = new GsonBuilder().setLenient().create();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * 格式化 json 便于打印;不是 json 时原样返回
     */
    public static String prettyPrint(String json) {
        try {
            JsonElement element = new JsonParser().parse(json);
            // A fresh pretty-printing Gson is built per call; any parse failure returns the input
            // unchanged.
            return new GsonBuilder().setPrettyPrinting().create().toJson(element);
        } catch (Exception e) {
            return json;
        }
    }
}
