/*
 * Marker annotation with no members; its default retention keeps it out of runtime reflection.
 */
package com.velbedex.fresco.common.internal;

public @interface VisibleForTesting {
}
