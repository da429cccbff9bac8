/*
 * Makes the spinner handler and spinner visibility abstract, so each subclass must supply them,
 * and reports that the toolbar contains a spinner.
 */
package com.cybetor.obvitro.toolbar;

public abstract class SpinnerToolbarHandler extends ToolbarHandler {

    @Override
    protected abstract SpinnerHandler getSpinnerHandler();
    @Override
    protected abstract boolean isSpinnerVisible();

    @Override
    protected boolean containsSpinner() {
        return true;
    }

}
