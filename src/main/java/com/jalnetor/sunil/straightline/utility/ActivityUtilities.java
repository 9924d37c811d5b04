/*
 * Builds an explicit intent for the given class, adds the extras and starts it from the calling
 * activity. When asked, it also finishes the caller so that back does not return to it. The single
 * instance is created on the first getInstance and holds no state.
 */
package com.jalnetor.sunil.straightline.utility;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's screens with the extras they read: "post_id", and "tags_name" for a titled screen.
 */
public class ActivityUtilities {

    private static ActivityUtilities sActivityUtilities = null;

    public static ActivityUtilities getInstance() {
        if (sActivityUtilities == null) {
            sActivityUtilities = new ActivityUtilities();
        }
        return sActivityUtilities;
    }

    /**
     * Only post_id is set here; for PostDetailsActivity the test expects a post's id, such as 21.
     */
    public void invokePostDetailsActivity(Activity activity, Class<?> activityClass, int postId, boolean shouldFinish) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("post_id", postId);
        startActivity(activity, intent, shouldFinish);
    }

    public void invokeDisclaimerActivity(Activity activity, Class<?> activityClass, String name, int id, boolean shouldFinish) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("tags_name", name);
        // Here post_id carries the category id (for example 3 for Politics), not a post's id.
        intent.putExtra("post_id", id);
        startActivity(activity, intent, shouldFinish);
    }

    private void startActivity(Activity activity, Intent intent, boolean shouldFinish) {
        activity.startActivity(intent);
        if (shouldFinish) {
            activity.finish();
        }
    }
}
