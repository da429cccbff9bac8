package com.obvitro.chips;

/**
 * A chip ("bubble") in a text: a span drawn as a rounded label, carrying data (for the caption's
 * chips: how the chip came in, e.g. "tag_preadded").
 */
public interface BubbleSpan {
    Object data();

    void setData(Object data);
}
