/*
 * Receives every call made on the listener proxy built by ReflectiveSeekBarWrapper and turns
 * SeekBar-style callbacks, matched by method name, into ProgressBarListener calls that name the
 * wrapper as the source.
 */
package com.lorvirel.playerprp.widgets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class ListenerInvocationHandler implements InvocationHandler {

    final ReflectiveSeekBarWrapper owner;
    final ProgressBarListener listener;

    ListenerInvocationHandler(ReflectiveSeekBarWrapper owner, ProgressBarListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("onProgressChanged")) {
            // args[1] and args[2] are the progress and boolean arguments, unboxed here; args[0],
            // the view, is dropped.
            listener.onProgressChanged(this.owner, (Integer) args[1], (Boolean) args[2]);
        } else if (name.equals("onStartTrackingTouch")) {
            listener.onStartChange(this.owner);
        } else if (name.equals("onStopTrackingTouch")) {
            listener.onStopChange(this.owner);
        }

        return null;
    }
}
