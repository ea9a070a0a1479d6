/*
 * Stand-in for cn.trinea.android.common.util.DownloadManagerPro (not served): a helper over the
 * system DownloadManager. The app only makes one from its DownloadManager.
 */
package cn.trinea.android.common.util;

import android.app.DownloadManager;

public class DownloadManagerPro {

    public DownloadManagerPro(DownloadManager downloadManager) {
    }
}
