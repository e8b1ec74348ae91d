/*
 * Empty class with no fields or methods.
 */
package com.torsalia.controller;

public class ShoppingListController$ShoppingListQuery$ {
}
