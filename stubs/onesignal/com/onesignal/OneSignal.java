// Stand-in for the OneSignal SDK: the tag calls the app makes, with the tags kept in memory.
// A push is delivered by whoever builds an OSNotificationReceivedEvent and calls the handler.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OneSignal {

    private static final String TAG = "OneSignal";

    private static final Map<String, String> tags = new ConcurrentHashMap<>();

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public static void sendTags(String jsonString) {
        try {
            sendTags(new JSONObject(jsonString));
        } catch (JSONException e) {
            Log.e(TAG, "Generating JSONObject for sendTags failed!", e);
        }
    }

    public static void sendTags(JSONObject keyValues) {
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // An empty or null value is stored here as "" or "null"; the SDK deletes that tag
            // instead.
            tags.put(key, keyValues.opt(key).toString());
        }
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    public static void deleteTags(Collection<String> keys) {
        for (String key : keys)
            tags.remove(key);
    }

    // Like the SDK, answers later rather than inside the call; here on the main thread.
    public static void getTags(final OSGetTagsHandler getTagsHandler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                getTagsHandler.tagsAvailable(new JSONObject(tags));
            }
        });
    }
}
