package top.tordedor.foundation.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Turns objects into JSON and JSON back into objects and lists, with one shared Gson.
 */
public class GsonUtil {

    /**
     * A Gson instance is thread-safe, so this one is shared by every caller.
     */
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    /**
     * @return the JSON of the object
     */
    public static String beanToGson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return the object read from the JSON, or null when the JSON is empty or does not fit
     */
    public static <T> T gsonToBean(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return the list read from a JSON array of cls objects, or null when the JSON is empty or
     * does not fit
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> gsonToList(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // The parameterized type makes the elements real cls objects rather than Gson's
            // generic maps.
            return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
