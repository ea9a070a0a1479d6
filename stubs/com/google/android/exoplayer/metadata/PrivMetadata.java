/*
 * Stand-in for com.google.android.exoplayer.metadata.PrivMetadata of ExoPlayer v1 (not served):
 * an ID3 private frame (PRIV) with its owner, under the key TYPE in the metadata map that a
 * player reports.
 */
package com.google.android.exoplayer.metadata;

public class PrivMetadata {

    public static final String TYPE = "PRIV";

    public String owner;
}
