/*
 * An empty public class with no fields or methods.
 */
package com.torsalia.ui;

public class MealsFragment$MealsQuery$ {}
