package com.jalvemex.music;

import android.os.Binder;

/**
 * Binder that MediaPlayerService returns from onBind. Clients in the same process get the service
 * itself through getService.
 */
public class LocalBinder extends Binder {
    private final MediaPlayerService service;

    public LocalBinder(MediaPlayerService service) {
        this.service = service;
    }

    public MediaPlayerService getService() {
        return service;
    }
}
