/*
 * Callbacks an AdView reports through: an ad loaded, a request failed with an AdError, or the ad
 * closed.
 */
package com.cynomex;

public interface AdListener2 {

    /** 広告が読み込まれ、表示されます。 */
    void onAdLoaded(AdView adView);

    /**
     * 広告リクエストが失敗したときに呼ばれる。
     * 
     * @param error
     *            失敗の原因を示すエラー。
     */
    void onAdFailed(AdView adView, AdError error);

    /**
     * 広告が閉じられました。
     */
    void onAdClosed();
}
