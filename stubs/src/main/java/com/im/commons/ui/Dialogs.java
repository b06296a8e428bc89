// Stand-in for the host application's UI helpers: only what this module calls.
package com.im.commons.ui;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Messages for the user. They are queued with notifyLater, so no caller waits on a modal dialog.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public static void showInfo(String message) {
        DialogDisplayer.getDefault().notifyLater(
                new NotifyDescriptor.Message(message, NotifyDescriptor.INFORMATION_MESSAGE));
    }

    public static void showError(String message) {
        DialogDisplayer.getDefault().notifyLater(
                new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE));
    }
}
