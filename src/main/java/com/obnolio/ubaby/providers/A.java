/*
 * Declares an empty public class with no fields or methods.
 */
package com.obnolio.ubaby.providers;

public class A {
}
