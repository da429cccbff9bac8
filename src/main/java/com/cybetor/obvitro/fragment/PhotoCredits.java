/*
 * Declares an empty class with no fields or methods.
 */
package com.cybetor.obvitro.fragment;

public class PhotoCredits {
}
