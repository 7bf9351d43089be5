/*
 * Static helpers that keep OneSignal tags in step with the channels a user follows; each channel
 * is a tag whose value is the string "true". Single user channels use keys of the form
 * userChannel_<id>, channelSubscription takes its keys as given, and channelUnSubscribe removes
 * every tag the device has.
 */
package com.dalberen.epart.utils.oneSignal;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalUtil {

    public static void userChannelSubscription(int channelId) {
        // The key built here must match the one deleteTag removes below, or unsubscribing leaves
        // the tag in place.
        OneSignal.sendTags("{\"userChannel_" + channelId + "\":\"true\"}");
    }

    public static void userChannelUnSubscribe(int channelId) {
        OneSignal.deleteTag("userChannel_" + channelId);
    }

    public static void channelSubscription(List<String> channels) {
        JSONObject jsonObject = new JSONObject();
        for (String channelId : channels) {
            try {
                // Duplicate ids overwrite the same key, so each is sent once; an empty list sends
                // nothing.
                jsonObject.put(channelId, "true");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.length() > 0)
            OneSignal.sendTags(jsonObject);
    }

    public static void channelUnSubscribe() {
        final Collection<String> tagList = new ArrayList<String>();
        // Tags arrive later in the handler, so deletion happens after this method returns. Every
        // tag name is collected and deleted, not only channel tags.
        OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                if (tags.names() != null) {
                    for (int j = 0; j < tags.names().length(); j++) {
                        try {
                            tagList.add(tags.names().getString(j));
                        } catch (JSONException error) {
                            error.printStackTrace();
                        }
                    }
                    OneSignal.deleteTags(tagList);
                }
            }
        });
    }
}
