/*
 * Posts text through TwitterFacade, asking for authorization first when the facade is not yet
 * authorized, then shows a short toast as soon as publishMessage returns.
 */
package com.ralrerio.mca.util;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.socialsharing.twitter.TwitterFacade;

public class ShareUtil {

    public static void shareOnTwitter(Context context, String content) {
        TwitterFacade facade = new TwitterFacade(context, "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");
        if (!facade.isAuthorized()) {
            facade.authorize();
        }
        facade.publishMessage(content);
        Toast.makeText(context, "Twitter shared", Toast.LENGTH_SHORT).show();
    }
}
