/*
 * Wraps a single mutable int, read with getValue and replaced with setValue, without range checks
 * or synchronization.
 */
package com.lorvirel.playerprp;

/**
 * Mutable holder for an int value.
 */
public final class CounterHolder {
   private int value;

   public CounterHolder(int value) {
      this.value = value;
   }

   public final int getValue() {
      return value;
   }

   public final void setValue(int value) {
      this.value = value;
   }
}
