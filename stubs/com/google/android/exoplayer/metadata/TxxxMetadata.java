/*
 * Stand-in for com.google.android.exoplayer.metadata.TxxxMetadata of ExoPlayer v1 (not served):
 * an ID3 user text frame (TXXX), with its description and value, under the key TYPE in the
 * metadata map that a player reports.
 */
package com.google.android.exoplayer.metadata;

public class TxxxMetadata {

    public static final String TYPE = "TXXX";

    public final String description;
    public final String value;

    public TxxxMetadata(String description, String value) {
        this.description = description;
        this.value = value;
    }
}
