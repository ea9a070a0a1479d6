/*
 * Shows an ad as a long toast centred at the top of the screen, using the view AdViewBuilder
 * builds for it.
 */
package com.cynomex.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynomex.obj.CynoMexAd;

final class ToastTask implements Runnable {

    final Context context;
    final CynoMexAd ad;

    ToastTask(Context context, CynoMexAd ad){
        this.context = context;
        this.ad = ad;
    }

    @Override
    public void run(){
        // The toast is built on the application context, not on the context given to the task.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        ViewGroup layout = AdViewBuilder.createAdView(context, 0, ad);

        // If no view is built for the ad, no toast is shown.
        if(layout != null){
            toast.setView(layout);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

}
