/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no package
 * registry serves: only the members that the app calls. See YouTubePlayerSupportFragment.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Cues a video by its id, without playing it. */
    void cueVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
