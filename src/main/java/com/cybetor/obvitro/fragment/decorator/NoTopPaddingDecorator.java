/*
 * An empty decorator that adds nothing to Decorator.
 */
package com.cybetor.obvitro.fragment.decorator;

public class NoTopPaddingDecorator extends Decorator {
}
