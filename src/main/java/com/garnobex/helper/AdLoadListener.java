/*
 * Relays ad events to an optional Handler: a successful load sends one Message whose what is 123,
 * and the other overridden callbacks send nothing.
 */
package com.garnobex.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;

public class AdLoadListener extends AdListener {
    private Context context;
    Handler handler;

    public AdLoadListener(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onAdLoaded() {
        Message msg = new Message();
        msg.what = 123;
        // The null check lets callers pass no Handler, in which case a loaded ad is not signalled.
        if (handler != null) handler.sendMessage(msg);
    }

    @Override
    public void onAdFailedToLoad(int i) {
        switch (i) {
        }
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }
}
