package com.telbetor.replaceaudio.audio_changer.soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An MP3 file read as its MPEG audio frames (layer III), so that a run of them can be written
 * out again as a shorter MP3 without decoding anything.
 */
public class CheapSoundFile {
    public interface ProgressListener {
        // Told how much of the file has been read; returning false stops the reading there.
        boolean reportProgress(double fractionComplete);
    }

    // Bitrates in kbit/s by the header's index, for MPEG-1 and for MPEG-2 and 2.5.
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    // Sample rates by the header's index, for MPEG-2.5, (reserved), MPEG-2 and MPEG-1.
    private static final int[][] SAMPLE_RATES = {
            {11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private byte[] data;
    // Offset and length of each audio frame in data.
    private final List<int[]> frames = new ArrayList<>();
    private int sampleRate, samplesPerFrame;

    public static CheapSoundFile create(String path, ProgressListener progressListener) throws IOException {
        CheapSoundFile soundFile = new CheapSoundFile();
        soundFile.read(new File(path), progressListener);
        return soundFile;
    }

    private void read(File file, ProgressListener progressListener) throws IOException {
        data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        int pos = 0;
        // An ID3v2 tag: "ID3", version, flags, then the size of what follows in four 7-bit bytes.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            if ((data[5] & 0x10) != 0) {
                pos += 10;
            }
        }
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
            int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3;
            int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
            // A frame starts with 11 set bits; only layer III headers with valid fields count.
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = SAMPLE_RATES[version][rateIndex];
            int samples = mpeg1 ? 1152 : 576;
            int length = samples / 8 * BITRATES[mpeg1 ? 0 : 1][bitrateIndex] * 1000 / rate + ((b2 >> 1) & 1);
            // A frame must fit in the file; until the stream is found, a header counts only when
            // the next frame follows it.
            int next = pos + length;
            if (next > data.length || frames.isEmpty() && next + 1 < data.length
                    && ((data[next] & 0xff) != 0xff || (data[next + 1] & 0xe0) != 0xe0)) {
                pos++;
                continue;
            }
            if (frames.isEmpty()) {
                sampleRate = rate;
                samplesPerFrame = samples;
            }
            // The first frame may be a Xing or Info header that describes the whole file rather
            // than holding sound; it would misstate a cut's length, so it is not kept.
            boolean mono = (data[pos + 3] & 0xc0) == 0xc0;
            int tag = pos + 4 + ((b1 & 1) == 0 ? 2 : 0) + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            String tagName = tag + 4 <= data.length ? new String(data, tag, 4, "ISO-8859-1") : "";
            if (!(frames.isEmpty() && (tagName.equals("Xing") || tagName.equals("Info")))) {
                frames.add(new int[]{pos, length});
            }
            pos += length;
            if (!progressListener.reportProgress((double) pos / data.length)) {
                break;
            }
        }
        if (frames.isEmpty()) {
            throw new IOException("No MP3 frames in " + file);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    // Writes numFrames frames from startFrame on, as an MP3 file of their own.
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            for (int i = startFrame; i < startFrame + numFrames; i++) {
                out.write(data, frames.get(i)[0], frames.get(i)[1]);
            }
        }
    }
}
