/*
 * Manages Parse push channel subscriptions for this device's installation, with per-user channels
 * named from a user id and arbitrary channel lists in the installation's "channels" field; every
 * call returns at once while the work runs in the background.
 */
package com.dalberen.epart.utils.parse;

import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.util.List;

public class ParseUtil {
    /**
     * For example, userId 42 subscribes to channel "userChannel_42".
     */
    public static void userChannelSubscription(int userId) {
        ParsePush.subscribeInBackground("userChannel_" + userId);
    }

    public static void userChannelUnSubscribe(int userId) {
        ParsePush.unsubscribeInBackground("userChannel_" + userId);
    }

    public static void channelSubscription(List<String> channels) {
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        // addAllUnique skips channels already present, so repeating a subscription adds no
        // duplicates.
        parseInstallation.addAllUnique("channels", channels);
        parseInstallation.saveInBackground();//跟服务器同步
    }

    public static void channelUnSubscribe() {
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        // Drops the whole field rather than specific channels.
        parseInstallation.remove("channels");
        parseInstallation.saveInBackground();//跟服务器同步
    }
}
