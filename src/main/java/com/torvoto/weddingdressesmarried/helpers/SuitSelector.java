package com.torvoto.weddingdressesmarried.helpers;

/**
 * Holds the listener that is told which suit was selected.
 */
public class SuitSelector {

    private SuitSelectListener suitSelectListener;

    public void setSuitSelectListener(SuitSelectListener suitSelectListener) {
        this.suitSelectListener = suitSelectListener;
    }

    public interface SuitSelectListener {
        void onSuitSelected(int index);
    }
}
