/*
 * Declares nothing, so all behavior comes unchanged from Decorator.
 */
package com.cybetor.obvitro.fragment.decorator;

public class UpIsUpDecorator extends Decorator {

}
