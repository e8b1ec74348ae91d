/*
 * Empty package-private class whose only member is a no-argument constructor.
 */
package com.torsalia.ui;

class MealDetailFragment$MealQuery$ {

  MealDetailFragment$MealQuery$() {
  }
}
