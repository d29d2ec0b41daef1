/*
 * Reads values from org.json objects, turning a null object or a JSONException into a default
 * value or null instead of a thrown exception.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils2 {

    /**
     * @param json 数据
     * @param key key
     * @param defValue 默认值
     * @return string
     */
    public static String getStringOrDefault(JSONObject json, String key, String defValue) {
        // A null object or a missing key both return defValue; the key lookup failure is printed
        // first.
        if (json == null) return defValue;
        try {
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static JSONObject getJsonObjectOrDefault(JSONObject json, String key, JSONObject defValue) {
        // Returns defValue when json is null or the key does not hold a JSON object.
        if (json == null) return defValue;
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static JSONObject parseJson(String jsonStr){
        // json stays null when parsing fails, so callers must check for null.
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

}
