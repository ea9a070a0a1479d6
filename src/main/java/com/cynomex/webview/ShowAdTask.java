/*
 * Calls the controller's showAd once the layout's handler runs it after the page finishes loading.
 */
package com.cynomex.webview;

class ShowAdTask implements Runnable {
    private AdWebController owner;
    
    public ShowAdTask(final AdWebController owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        this.owner.showAd();
    }

}
