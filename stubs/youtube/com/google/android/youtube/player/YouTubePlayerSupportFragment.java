/*
 * Stand-in for the YouTube Android Player API's player fragment: no video service is reached. Its
 * player records the id of the video it is cued with and shows that id as the fragment's text.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView mScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScreen = new TextView(inflater.getContext());
        mScreen.setGravity(Gravity.CENTER);
        return mScreen;
    }

    /** The stand-in needs no key: it hands a new player to the listener at once. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private class Player implements YouTubePlayer {

        @Override
        public void cueVideo(String videoId) {
            mScreen.setText(videoId);
        }
    }
}
