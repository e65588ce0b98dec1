/*
 * Interface for objects that turn themselves into a JSONObject. Its static helpers build
 * JSONArrays from lists and from lists of lists by calling toJson on each element.
 */
package net.selvarel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJson();

    public static class JsonHelper {
        /**
         * The outer list must not be null, since the for-each loop would throw; putNestedList
         * checks that first. A null inner list is appended as null, so indexes line up with the
         * source list.
         */
        public static <T extends JsonConvertible> JSONArray toNestedJsonArray(List<List<T>> list) {
            JSONArray array = new JSONArray();
            for (List<T> innerList : list) {
                if (innerList == null) {
                    array.put(null);
                } else {
                    array.put(toJsonArray(innerList));
                }
            }
            return array;
        }

        public static <T extends JsonConvertible> JSONArray toJsonArray(List<T> list) {
            JSONArray array = new JSONArray();
            for (JsonConvertible jsonConvertible : list) {
                if (jsonConvertible == null) {
                    array.put(null);
                } else {
                    array.put(jsonConvertible.toJson());
                }
            }
            return array;
        }

        public static <T> void putIfNotNull(JSONObject json, String key, T value) throws JSONException {
            // A null value leaves the key out entirely instead of storing a null entry.
            if (value != null) {
                json.put(key, value);
            }
        }

        public static <T extends JsonConvertible> void putNestedList(JSONObject json, String key, List<List<T>> list) throws JSONException {
            if (list != null) {
                json.put(key, toNestedJsonArray(list));
            }
        }
    }
}
