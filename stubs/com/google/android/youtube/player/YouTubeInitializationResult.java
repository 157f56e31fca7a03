// Stand-in for the YouTube Android Player API (a player, not served here): why a player could
// not start.
package com.google.android.youtube.player;

public class YouTubeInitializationResult {
}
