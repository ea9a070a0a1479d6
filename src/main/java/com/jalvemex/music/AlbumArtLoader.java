package com.jalvemex.music;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.jalvemex.music.utility.BitmapBlurer;

/**
 * Artwork for an item that brings none (no embedded picture, no cover URL): the default cover
 * and its blurred, darkened background, set on the service like a loaded cover, then announced
 * with ACTION_PLAY_ITEM_CHANGED.
 */
class AlbumArtLoader extends AsyncTask<Void, Void, Bitmap[]> {
    final MediaPlayerService service;

    AlbumArtLoader(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    protected Bitmap[] doInBackground(Void... params) {
        Bitmap cover = BitmapFactory.decodeResource(service.getResources(), R.drawable.img_player_default_cover);
        Bitmap resized = ThumbnailUtils.extractThumbnail(cover, 50, 50);
        Bitmap blurred = BitmapBlurer.blurBitmap(service.getApplication(), resized, 20);
        return new Bitmap[] { cover, service.applyOverlay(blurred, 0) };
    }

    @Override
    protected void onPostExecute(Bitmap[] artwork) {
        service.albumArt = artwork[0];
        service.albumArtBlurred = artwork[1];
        service.sendBroadcast(new Intent(AppConstants.ACTION_PLAY_ITEM_CHANGED));
    }
}
