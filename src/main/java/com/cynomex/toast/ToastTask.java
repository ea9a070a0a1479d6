package com.cynomex.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynomex.obj.CynoMexAd;

final class ToastTask implements Runnable {

    final Context context;
    final CynoMexAd ad;

    ToastTask(Context c, CynoMexAd ad){
        this.context = c;
        this.ad = ad;
    }

    /**
     * Must run on a thread with a Looper, as Toast requires.
     */
    @Override
    public void run(){
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        ViewGroup _layout = AdViewBuilder.createAdView(context, 0, ad);

        // If no ad view is built, no toast is shown.
        if(_layout != null){
            toast.setView(_layout);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }

}
