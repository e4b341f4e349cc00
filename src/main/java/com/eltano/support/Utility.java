/*
 * Declares an empty class with no fields or methods.
 */
package com.eltano.support;

public class Utility {
}
