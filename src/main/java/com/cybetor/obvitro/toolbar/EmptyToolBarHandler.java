/*
 * Overrides nothing, so every toolbar behavior comes from the ToolbarHandler defaults.
 */
package com.cybetor.obvitro.toolbar;

public class EmptyToolBarHandler extends ToolbarHandler {
}
