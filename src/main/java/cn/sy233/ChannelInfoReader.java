/*
 * Reads a string payload stored in a file under a fixed id, parses it as a flat JSON object into a
 * string map, and splits off the "channel" entry as the channel id of a RequestParams. A null
 * payload or a JSON parse error gives null instead of an exception.
 */
package cn.sy233;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelInfoReader {

    private ChannelInfoReader() {
    }

    public static final String channelKey = "channel";

    /**
     * Removes the channel key from the map, so RequestParams gets the id apart from the other
     * entries; without that key the id is null.
     */
    public static RequestParams readChannelInfo(File apk) {
        final Map<String, String> map = readJsonMap(apk);
        if (map == null) {
            return null;
        }
        final String channelId = map.get(channelKey);
        map.remove(channelKey);
        return new RequestParams(channelId, map);
    }



    public static Map<String, String> readJsonMap(File apk) {
        try {
            final String json = readFileContent(apk);
            if (json == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject(json);
            final Iterator iterator = jsonObject.keys();
            final Map<String, String> map = new HashMap<>();
            // A JSONException on any key drops the whole map, and the method returns null.
            while (iterator.hasNext()) {
                final String key = iterator.next().toString();
                map.put(key, jsonObject.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String readFileContent(File apk) {
        // fixed id under which the channel payload is stored
        return FileContentReader.read(apk, 1903654775);
    }
}
