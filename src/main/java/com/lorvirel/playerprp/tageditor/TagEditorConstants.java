/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorvirel.playerprp.tageditor;

public final class TagEditorConstants {}
