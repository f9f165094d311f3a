/*
 * Collects string pairs into one Bundle and posts it to a Handler as a Message's data.
 * Constructors given a Handler fill the bundle and send at once; the others leave sending to a
 * later msgSendToHandler call.
 */
package com.ixnovio.relib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.Set;

public class ThreadMessageHandler {
    Bundle bundle = new Bundle();
    Message msg = new Message();

    public ThreadMessageHandler() {
    }

    public ThreadMessageHandler(String key, String value) {
        bundleAddString(key, value);
    }

    public ThreadMessageHandler(String key, String value, Handler replyToHandler) {
        bundleAddString(key, value);
        msgSendToHandler(replyToHandler);
    }

    public ThreadMessageHandler(Map<String, String> params, Handler replyToHandler) {
        bundleAddString(params);
        msgSendToHandler(replyToHandler);
    }

    /**
     * Each call sends a new Message, and the Handler must not be null.
     */
    public void msgSendToHandler(Handler replyToHandler) {
        // Takes a Message from the global pool, so the field's initial Message is never sent.
        msg = Message.obtain();
        // attach bundle to message
        msg.setData(bundle);
        // send message
        replyToHandler.sendMessage(msg);
    }

    public void bundleAddString(String key, String value) {
        if (bundle != null) {
            bundle.putString(key, value);
        }
    }

    public void bundleAddString(Map<String, String> params) {
        Set<String> keys = params.keySet();
        // putString replaces, so a key already in the bundle takes the map's value.
        for (String key : keys.toArray(new String[0])) {
            bundleAddString(key, params.get(key));
        }
    }
}
