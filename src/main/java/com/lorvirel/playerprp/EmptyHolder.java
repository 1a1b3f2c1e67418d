/*
 * Declares no fields or methods, so instances hold no state.
 */
package com.lorvirel.playerprp;

public final class EmptyHolder {
}
