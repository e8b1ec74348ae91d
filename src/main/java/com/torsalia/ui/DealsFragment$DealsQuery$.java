/*
 * A package-private empty class with only a no-argument constructor.
 */
package com.torsalia.ui;

class DealsFragment$DealsQuery$ {
    DealsFragment$DealsQuery$() {
    }
}
