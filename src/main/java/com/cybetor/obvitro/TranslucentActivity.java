/*
 * Declares a MainActivity subclass whose body is empty, so it behaves identically.
 */
package com.cybetor.obvitro;

public class TranslucentActivity extends MainActivity{

}
