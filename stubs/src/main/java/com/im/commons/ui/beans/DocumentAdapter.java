// Stand-in for the host application's UI helpers: only what this module calls.
package com.im.commons.ui.beans;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that reports every kind of change to {@link #change}.
 */
public abstract class DocumentAdapter implements DocumentListener {

    /** Called for each insert, remove and attribute change. */
    public abstract void change(DocumentEvent e);

    @Override
    public void insertUpdate(DocumentEvent e) {
        change(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        change(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        change(e);
    }
}
