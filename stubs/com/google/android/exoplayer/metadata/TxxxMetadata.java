/*
 * Stand-in for com.google.android.exoplayer.metadata.TxxxMetadata of ExoPlayer v1 (not served):
 * an ID3 user text frame (TXXX), with its description and value, under the key TYPE in the
 * metadata map that a player reports.
 */
package com.google.android.exoplayer.metadata;

public class TxxxMetadata {

    public static final String TYPE = "TXXX";

    public String description;
    public String value;
}
