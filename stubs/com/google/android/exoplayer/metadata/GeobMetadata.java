/*
 * Stand-in for com.google.android.exoplayer.metadata.GeobMetadata of ExoPlayer v1 (not served):
 * an ID3 general encapsulated object frame (GEOB) with its MIME type, file name and description,
 * under the key TYPE in the metadata map that a player reports.
 */
package com.google.android.exoplayer.metadata;

public class GeobMetadata {

    public static final String TYPE = "GEOB";

    public String mimeType;
    public String filename;
    public String description;
}
