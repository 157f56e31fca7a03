/*
 * Adds a YouTube player view into the layout's container at runtime and initializes it with the
 * configured API key. On success it loads the id stored under video_url in LoginPrefs. The
 * activity is its own initialization listener, so both outcomes arrive in the two callbacks below,
 * and a failure only shows a toast.
 */
package com.fentario.babyhuts;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

/**
 * Plays the director's video, whose id the school screen stores under "video_url".
 */
public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    public static final String PREFS_NAME = "LoginPrefs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_activity);
        YouTubePlayerView playerView = new YouTubePlayerView(this);
        ((FrameLayout) findViewById(R.id.youtube_container)).addView(playerView);
        playerView.initialize(Config.YOUTUBE_API_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its earlier video, so a video is loaded only on a fresh start;
        // with no stored id, an empty string is passed.
        if (!wasRestored) {
            player.loadVideo(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("video_url", ""));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, "Unable to play the video.", Toast.LENGTH_LONG).show();
    }
}
