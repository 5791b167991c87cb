package com.telbetor.replaceaudio.audio_changer.soundfile;

import java.io.File;
import java.io.IOException;

public class CheapSoundFile {
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    public static CheapSoundFile create(String path, ProgressListener progressListener) throws IOException {
        throw new IOException("not read yet");
    }

    public int getSampleRate() {
        return 0;
    }

    public int getSamplesPerFrame() {
        return 0;
    }

    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
    }
}
