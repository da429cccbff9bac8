package com.obvitro.ui.decorator;

/**
 * Keeps a list's position under its name: the decorators whose screens show such a list name it.
 */
public class ListPositionDecorator {

    public interface ListName {
        String getListName();
    }
}
