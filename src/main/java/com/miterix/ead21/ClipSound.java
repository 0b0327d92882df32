/*
 * Finds a spoken word in a 44.1kHz sample buffer, keeps it with some quieter lead-in and tail, and
 * rescales it. clip cuts the input into 10ms slices and measures RMS and peak for each. It derives
 * a loudness threshold from the louder slices and scans for the first loud run long enough to be a
 * word. It then widens the run with lower thresholds and applies one fixed-point gain, returning
 * null when no word is found.
 */
package com.miterix.ead21;

/**
 * Clips the spoken word out of a buffer of signed shorts at 44.1kHz and normalises its level.
 *
 */

public class ClipSound {

    private static final int SLICE_SAMPLES = 441;     // ~10ms at 44.1kHz
    private static final int MAX_GAP = 40;            // 400ms gap to signal end
    private static final int MIN_WORD = 10;           // at least 100ms
    private static final int MAX_EXTRA_BEFORE = 20;   // trim to 200ms before word
    private static final int MAX_EXTRA_AFTER = 30;    // up to 300ms after word
    private static final long MAX_PEAK = 32700L;      // peak limit, near full scale
    private static final long TARGET_RMS = 16000L;

    public static short[] clip(short[] input) {
        short[] output = null;
        // Samples past the last whole slice are ignored; 44,100 samples give 100 slices.
        int slices = input.length / SLICE_SAMPLES;
        int[] rms = new int[slices];
        int[] peak = new int[slices];

        for (int slice = 0; slice < slices; slice++) {
            int offset = slice * SLICE_SAMPLES;
            long ss = 0;
            short min = 0, max = 0;
            for (int m = 0; m < SLICE_SAMPLES; m++) {
                short sample = input[offset + m];
                if (sample < min)
                    min = sample;
                if (sample > max)
                    max = sample;
                ss += (long)sample * sample;
            }
            rms[slice] = (int)Math.sqrt(ss / SLICE_SAMPLES);
            // Peak holds the larger magnitude of the slice's minimum and maximum.
            peak[slice] = -min;
            if (max > -min)
                peak[slice] = max;
        }

        int max_rms = 0;
        for (int slice = 0; slice < slices; slice++)
            if (rms[slice] > max_rms)
                max_rms = rms[slice];
        // A quarter of the loudest slice selects which slices count as signal for the next step.
        int threshold = max_rms / 4;

        long ss = 0;
        for (int slice = 0; slice < slices; slice++)
            if (rms[slice] > threshold)                     // add slices with more signal-only
                ss += rms[slice];
        // The signal slices' RMS sum is divided by all slices, then doubled; with 100 slices of
        // which 20 are at 4000, the threshold is 2×80000/100 = 1600.
        threshold = (int)(2 * ss / slices);                  // set threshold above background noise

        int first_word = 0, last_word = 0;
        for (int slice = 0; slice < slices; slice++) {
            if (rms[slice] > threshold) {
                if (first_word == 0) {
                    first_word = slice;
                    last_word = first_word;
                } else
                    last_word = slice;
            } else if (first_word != 0) {
                // Silence longer than MAX_GAP slices after the last loud slice ends the word if it
                // spans more than MIN_WORD slices; a shorter burst is dropped and the search
                // starts again.
                if (slice > last_word + MAX_GAP) {
                    if (last_word > first_word + MIN_WORD)
                        break;
                    else {
                        first_word = 0;                    // too short; restart search
                        last_word = 0;
                    }
                }
            }
        }

        threshold /= 4;                                    // lower threshold for before/after limits
        int before = first_word > MAX_EXTRA_BEFORE ? MAX_EXTRA_BEFORE : first_word;
        // Lead-in is trimmed from its far end until a slice above the lowered threshold is
        // reached, so quiet leading slices are cut.
        while (before > 0 && rms[first_word - before] <= threshold)
            before--;

        int clip_start = first_word - before;
        threshold /= 4;                                    // lower threshold even more
        int after = slices - last_word - 1;
        if (after >= MAX_EXTRA_AFTER)
            after = MAX_EXTRA_AFTER;
        // The tail uses a threshold a sixteenth of the word threshold, keeping softer trailing
        // sound than the lead-in does.
        while (after > 0 && rms[last_word + after] <= threshold)
            after--;

        int clip_end = last_word + after;
        max_rms = 0;
        int max_peak = 0;
        for (int n = clip_start; n < clip_end; n++) {
            if (rms[n] > max_rms)
                max_rms = rms[n];
            if (peak[n] > max_peak)
                max_peak = peak[n];
        }
        // Gains are 16.16 fixed point, 65536 meaning 1.0; max_rms 8000 gives 131072 (×2), max_peak
        // 20000 gives 107151 (about ×1.63), and the smaller wins so peaks stay within MAX_PEAK.
        long gain_rms = max_rms > 0 ? (TARGET_RMS * 65536)/max_rms : 65536;
        long gain_peak = max_peak > 0 ? (MAX_PEAK * 65536)/max_peak : 65536;
        long gain = gain_rms > gain_peak ? gain_peak : gain_rms;

        if (first_word > 0) {                              // a word was found, even at slice zero
            int clip_len = (clip_end - clip_start) * SLICE_SAMPLES;
            output = new short[clip_len];
            int clip_offset = clip_start * SLICE_SAMPLES;
            for (int n = 0; n < clip_len; n++)
                output[n] = (short)(((long)input[clip_offset+n] * gain) >> 16);
        }

        return output;
    }

}
