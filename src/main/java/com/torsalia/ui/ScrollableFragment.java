/*
 * Declares a single check of whether a fragment is at its top.
 */
package com.torsalia.ui;

public interface ScrollableFragment {
    boolean isAtTop();
}
