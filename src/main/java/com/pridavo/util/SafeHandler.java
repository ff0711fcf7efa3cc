package com.pridavo.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its listener weakly, so pending messages do not keep an
 * activity or fragment alive. Messages that arrive after the listener is gone are dropped.
 */
public class SafeHandler extends Handler {

    private final WeakReference<MessageListener> listener;

    public SafeHandler(MessageListener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener l = listener.get();
        if (l != null) {
            l.onMessage(msg);
        }
    }

    public interface MessageListener {
        void onMessage(Message msg);
    }
}
