/*
 * Empty public class that declares no fields or methods and holds no state.
 */
package com.torsalia.ui;

public class CafeCoachFragment$CafeMealsQuery$ {
}
