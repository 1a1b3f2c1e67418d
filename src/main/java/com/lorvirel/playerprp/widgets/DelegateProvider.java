package com.lorvirel.playerprp.widgets;

/**
 * Providers can provide an {@link UpIndicatorDelegate}.
 */
public interface DelegateProvider {

    /**
     * Get the up indicator delegate.
     */
    UpIndicatorDelegate getDelegate();
}
