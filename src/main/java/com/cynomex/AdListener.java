package com.cynomex;

/**
 * Hears the failures of a CynoMexLayout ad. May be called on the request's worker thread.
 */
public interface AdListener {

    void onAdFailed(CynoMexLayout layout, AdError error);
}
