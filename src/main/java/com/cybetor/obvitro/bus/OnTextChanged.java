package com.cybetor.obvitro.bus;

/**
 * A field of a settings form changed.
 */
public class OnTextChanged {
}
