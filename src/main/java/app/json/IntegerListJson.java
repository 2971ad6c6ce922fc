/*
 * Converts an ArrayList of Integer to a JSON array string with Gson and back; the TypeToken makes
 * Gson rebuild Integer elements instead of its default Double.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IntegerListJson {


    public static String toJson(ArrayList<Integer> value) {
        return new Gson().toJson(value);
    }

    public static ArrayList<Integer> fromJson(String json) {
        Type listType = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        return new Gson().fromJson(json, listType);
    }
}
