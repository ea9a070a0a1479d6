/*
 * Runnable the controller posts with the ad's delay; running it collapses the image ad.
 */
package com.talrevex.advertisement.zipper.image;

class CollapseTask implements Runnable {
    final AdZipperImageController controller;

    CollapseTask(AdZipperImageController host) {
        this.controller = host;
    }

    public void run() {
        controller.collapseAd();
    }
}
