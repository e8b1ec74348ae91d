/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torsalia.ui;

class DealDetailFragment$DealQuery$ {
}
