package com.telbetor.replaceaudio;

import java.util.Locale;

public class Constants {
    // The app's folder under external storage (or under its private files when none is mounted).
    public static final String rootFolder = "ReplaceAudio";

    // Formats a position or length in milliseconds as mm:ss, or h:mm:ss once it reaches an hour.
    public static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
