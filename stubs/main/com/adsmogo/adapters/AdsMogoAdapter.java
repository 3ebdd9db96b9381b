// Stand-in for the ad SDK's adapter base class (com.adsmogo.adapters.AdsMogoAdapter); not the SDK itself.
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {
    private static final long TIMEOUT_MILLIS = 30 * 1000;

    protected WeakReference<AdsMogoLayout> adMogoLayoutReference;
    protected AdsMogoCoreListener adsMogoCoreListener;
    private Ration ration;
    private Handler timerHandler;
    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            requestTimeOut();
        }
    };

    public AdsMogoAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
        this.adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adsMogoLayout);
        this.adsMogoCoreListener = adsMogoLayout.adsMogoCoreListener;
        this.ration = ration;
    }

    public Ration getRation() {
        return ration;
    }

    protected void startTimer() {
        shoutdownTimer();
        timerHandler = new Handler(Looper.getMainLooper());
        timerHandler.postDelayed(timeOut, TIMEOUT_MILLIS);
    }

    protected void shoutdownTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timeOut);
            timerHandler = null;
        }
    }

    public abstract void handle();

    public abstract void requestTimeOut();

    public abstract void finish();

    public abstract Ration click();
}
