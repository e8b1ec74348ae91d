/*
 * An empty public class with only a no-argument constructor and no state.
 */
package com.torsalia.ui;

public class DealsActivity$StoresQuery$ {
    public DealsActivity$StoresQuery$() {
    }
}
