/*
 * Declares an empty public class in the controller package, with no fields or methods.
 */
package com.torsalia.controller;

public class FavoritesController$FavoritesQuery$ {}
