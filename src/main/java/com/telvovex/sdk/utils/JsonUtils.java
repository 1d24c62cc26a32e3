/*
 * Serializes an object to a JSON string with org.json. A map goes straight to JSONObject, and any
 * other object is read through its public no-argument instance getters.
 */
package com.telvovex.sdk.utils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Writes a map, or the public getters of a bean, as one flat JSON object. Null gives "{}".
 */
public class JsonUtils {

    public static String toJson(Object object) {
        if (object == null) {
            return "{}";
        }
        if (object instanceof Map) {
            return new JSONObject((Map) object).toString();
        }
        JSONObject json = new JSONObject();
        try {
            for (Method method : object.getClass().getMethods()) {
                String name = method.getName();
                if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                        || !name.startsWith("get") || name.equals("getClass") || name.length() < 4) {
                    continue;
                }
                // The key is the getter name without get, with its first letter lowered, so
                // getUserName gives userName.
                String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                json.put(key, JSONObject.wrap(method.invoke(object)));
            }
        } catch (Exception e) {
            // A failing getter ends the loop, and the keys gathered before it are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }
}
