/*
 * A message code with arguments plus a one-shot completion flag: one thread calls await and blocks
 * until another calls signal.
 */
package com.lorvirel.playerprp.soundpack;

final class Event {

    public final int what;
    public final Object[] args;
    private boolean waiting;
    private boolean signalled;
    private final Object lock;

    public Event(int what) {
        this(what, null);
    }

    public Event(int what, Object arg) {
        this.what = what;
        this.args = new Object[1];
        this.args[0] = arg;
        this.lock = new Object();
    }

    public Event(Object what, Object config) {
        // This constructor always uses code 5 and stores both arguments.
        this.what = 5;
        this.args = new Object[2];
        this.args[0] = what;
        this.args[1] = config;
        this.lock = new Object();
    }

    public final void signal() {
        synchronized (lock) {
            signalled = true;
            // notifyAll is needed only when a thread has waited; the flag alone covers a signal
            // that arrives before await.
            if (waiting)
                lock.notifyAll();
        }
    }

    public final void await() {
        synchronized (lock) {
            // The flag is never cleared, so after one signal every await returns at once; an
            // interrupt returns early without it.
            while (!signalled) {
                waiting = true;
                try {
                    lock.wait();
                } catch (InterruptedException ignore) {
                    return;
                }
            }
        }
    }
}
