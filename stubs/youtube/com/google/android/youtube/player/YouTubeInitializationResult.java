/*
 * Stand-in for the YouTube Android Player API: why a player could not start. The stand-in always
 * starts, so no reason is ever given.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
