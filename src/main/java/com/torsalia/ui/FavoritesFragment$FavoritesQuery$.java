/*
 * Empty public class in the UI package that declares no members.
 */
package com.torsalia.ui;

public class FavoritesFragment$FavoritesQuery$ {
}
