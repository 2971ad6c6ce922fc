package com.bramelia.android.audio.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One audiobook chapter: {"title", "duration" (ms), "files": {"remote_path": URL of the encrypted
 * chapter file, "audio_path": its file name}}.
 */
public class Sections {
    private String title;
    private int duration;
    private Files files;

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public Files getFiles() {
        return files;
    }

    public static class Files {
        @SerializedName("remote_path")
        private String remotePath;
        @SerializedName("audio_path")
        private String audioPath;

        public String getRemotePath() {
            return remotePath;
        }

        public String getAudioPath() {
            return audioPath;
        }
    }
}
