/*
 * A Swing panel that uses a CardLayout to switch between a read-only, line-wrapping message text
 * area and a browser container supplied by a subclass. Values come in through setValue. A String
 * goes to setUrl when the panel was built with urlField set, and any other value goes to setData.
 * Subclasses call displayMessage or showBrowser to change which card is visible. addBrowser must
 * register the browser card before showBrowser can reveal it.
 */
package com.im.ijc.renderers.impl;

import com.im.ijc.core.api.views.IJCWidget;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

abstract class AbstractBrowserPanel extends JPanel implements IJCWidget.RendererCallback, IJCWidget.Updateable {

    private static final String BROWSER = "browser";
    private static final String MESSAGES = "messages";

    protected boolean autoScale = true;
    protected String currentUrl = null;

    private final JPanel messagesPanel;
    private final JTextArea messageArea;
    private final JScrollPane scrollPane;

    private final boolean urlField;

    /**
     * Only the messages card is added here, so the panel starts on the message view until a
     * subclass adds the browser card.
     */
    AbstractBrowserPanel(boolean urlField) {
        super();
        this.urlField = urlField;
        setLayout(new CardLayout());

        messagesPanel = new JPanel(new BorderLayout());

        messageArea = new JTextArea();
        messageArea.setLineWrap(true);
        messageArea.setEditable(false);

        scrollPane = new JScrollPane();
        scrollPane.setViewportView(messageArea);

        messagesPanel.add(scrollPane, BorderLayout.CENTER);

        add(MESSAGES, messagesPanel);
    }

    public void setValue(Object value) {
        // When urlField is false, or when the value is not a String, setData gets the value, even
        // if it is a String or null.
        if (urlField && (value instanceof String)) {
            setUrl((String) value);
        } else {
            setData(value);
        }
    }

    protected void displayMessage(String message) {
        messageArea.setText(message);
        // The cast holds only while the constructor's CardLayout is not replaced through
        // setLayout.
        CardLayout l = (CardLayout) getLayout();
        l.show(this, MESSAGES);
    }

    protected void showBrowser() {
        CardLayout l = (CardLayout) getLayout();
        l.show(this, BROWSER);
    }

    /**
     * Clearing shows an empty message card rather than a blank browser.
     */
    protected void clearValue() {
        displayMessage("");
    }

    protected void addBrowser(Container browser) {
        add(BROWSER, browser);
    }

    protected void addPopupListener(MouseListener listener) {
        messageArea.addMouseListener(listener);
    }

    abstract void setAutoScale(boolean value);

    abstract boolean getAutoScale();

    abstract boolean isImage();

    abstract void handleAutoScale();

    abstract void setUrl(String url);

    abstract void setData(Object value);

    abstract void setMimeType(String mimeType);

    abstract void resetCache(boolean wipe);

    abstract void init();
}
