/*
 * Drives any view that exposes SeekBar-like methods purely through reflection, so it can stand
 * behind ProgressBarWrapper without a compile-time type. The constructor looks the methods up once
 * by name and parameter count. getProgress, setProgress, setMax, setTarget and getTarget then
 * invoke the cached Method on the view, log and swallow any exception, and return 0 or null where
 * a value is expected. Change callbacks come back through a dynamic proxy of the view's own
 * listener interface, handled by ListenerInvocationHandler with this wrapper as the source.
 */
package com.lorvirel.playerprp.widgets;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Uses reflection to wrap any vertical seek bar that implements the same
 * methods as SeekBar.
 *
 * Fails silently if methods on the view do not exist.
 */
final class ReflectiveSeekBarWrapper implements ProgressBarWrapper {

    /**
     * Set to null when the method scan throws; every public method except isVertical then returns
     * without touching a view.
     */
    private View view;
    private Method setProgressMethod;
    private Method getProgressMethod;
    private Method setMaxMethod;
    private Method getTagMethod;
    private Method setTagMethod;
    private Method setChangeListenerMethod;
    /**
     * Type of the first parameter of setOnSeekBarChangeListener; the proxy built in
     * setChangeListener implements it.
     */
    private Class listenerType;

    public ReflectiveSeekBarWrapper(View view) {

        this.view = view;

        try {
            // getMethods includes inherited public methods, so methods declared on superclasses
            // are found too; when a name passes its filter more than once, the later match in the
            // array replaces the earlier.
            Method[] methods = this.view.getClass().getMethods();
            for (Method method : methods) {
                String name = method.getName();
                Class[] params = method.getParameterTypes();
                if ("setOnSeekBarChangeListener".equals(name)) {
                    setChangeListenerMethod = method;

                    listenerType = params[0];
                } else if ("setProgress".equals(name) && params != null &&
                        params.length == 1) {
                    // Only the one-argument setProgress is kept, so overloads with more parameters
                    // are skipped.
                    setProgressMethod = method;
                } else if ("getProgress".equals(name)) {
                    getProgressMethod = method;
                } else if ("setMax".equals(name)) {
                    setMaxMethod = method;
                } else if ("getTag".equals(name) && (params == null || params.length == 0)) {
                    // The no-argument getTag is chosen over overloads that take a key.
                    getTagMethod = method;
                } else if ("setTag".equals(name) && params != null && params.length == 1) {
                    // The one-parameter filter picks setTag(Object) and skips the keyed
                    // two-argument overload.
                    setTagMethod = method;
                }
            }
        } catch (Throwable t) {
            Log.e("VerticalSeekBarWrapper", "Failed to init vertical seekbar wrapper: ",
                    t);
            this.view = null;
        }
    }

    @Override
    public int getProgress() {
        if (view != null) {
            try {
                // The result is unboxed from Integer; any failure, including a method that was not
                // found, is logged and falls through to 0.
                return (Integer) getProgressMethod.invoke(view);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "getProgress() failed: ", e);
            }
        }
        return 0;
    }

    @Override
    public void setProgress(int progress) {
        if (view != null) {
            try {
                setProgressMethod.invoke(view, progress);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setProgress() failed: ", e);
            }
        }
    }

    @Override
    public void setChangeListener(final ProgressBarListener listener) {
        if (view != null) {
            final ReflectiveSeekBarWrapper self = this;

            // The proxy implements the listener type found by the scan and routes its calls to
            // ListenerInvocationHandler, which reports this wrapper instead of the view.
            Object listenerProxy = Proxy.newProxyInstance(
                    listenerType.getClassLoader(), new Class[]{listenerType},
                    new ListenerInvocationHandler (self, listener));

            try {
                setChangeListenerMethod.invoke(view, listenerProxy);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setOnSeekBarChangeListener() failed: ", e);
            }
        }
    }

    @Override
    public void setTarget(Object target) {
        if (view != null) {
            try {
                setTagMethod.invoke(view, target);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setTag() failed: ", e);
            }
        }
    }

    @Override
    public Object getTarget() {
        if (view != null) {
            try {
                return getTagMethod.invoke(view);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "getTag() failed: ", e);
            }
        }
        return null;
    }

    @Override
    public void postProgress(int progress) {
        if (view != null) {
            // Sets the progress later, from the view's message queue.
            view.post(new ReflectiveProgressTask (this, progress));
        }
    }

    @Override
    public void setMax(int max) {
        if (view != null) {
            try {
                setMaxMethod.invoke(view, max);
            } catch (Exception e) {
                Log.e("VerticalSeekBarWrapper", "setMax() failed: ", e);
            }
        }
    }

    @Override
    public boolean isVertical() {
        if (setProgressMethod == null ||
                getProgressMethod == null ||
                setMaxMethod == null ||
                getTagMethod == null ||
                setTagMethod == null ||
                setChangeListenerMethod == null ||
                listenerType == null ||
                !listenerType.isInterface()) {
            return true;
        }

        return false;
    }
}
