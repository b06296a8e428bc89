// Stand-in for the host application's core utilities: only what this module calls.
package com.im.ijc.core.api.util;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Text wrapping and the licence dialog.
 */
public final class IJCCoreUtils {

    private static final Logger LOG = Logger.getLogger(IJCCoreUtils.class.getName());

    /** The licence dialog is shown once per session; later calls only log. */
    private static final AtomicBoolean LICENSE_DIALOG_SHOWN = new AtomicBoolean();

    private IJCCoreUtils() {
    }

    /**
     * Wraps the text into lines no wider than {@code widthLimit} as measured with the font
     * metrics, breaking between words where it can and inside a word only when the word alone is
     * too wide. Each line break of the text starts a new line too. The lines are joined with the
     * separator.
     */
    public static String createWrappedText(String text, String separator, int widthLimit, FontMetrics fontMetrics) {
        if (text == null) {
            return "";
        }
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\r\n|\r|\n", -1)) {
            wrapParagraph(paragraph, widthLimit, fontMetrics, lines);
        }
        return String.join(separator, lines);
    }

    private static void wrapParagraph(String paragraph, int widthLimit, FontMetrics fm, List<String> lines) {
        StringBuilder line = new StringBuilder();
        for (String word : paragraph.split(" ", -1)) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (width(candidate, fm) <= widthLimit) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            // The word starts a new line; a word wider than the limit is cut into pieces.
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                if (line.length() > 0 && width(line.toString() + c, fm) > widthLimit) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(c);
            }
        }
        lines.add(line.toString());
    }

    private static int width(String s, FontMetrics fm) {
        return fm != null ? fm.stringWidth(s) : s.length();
    }

    /**
     * Tells the user that a licence is missing or expired. A modal call waits for the user;
     * otherwise the message is queued. The dialog comes once per session.
     */
    public static void showLicenseExpiredDialog(Throwable ex, boolean modal) {
        LOG.log(Level.INFO, "Licence missing or expired", ex);
        if (!LICENSE_DIALOG_SHOWN.compareAndSet(false, true)) {
            return;
        }
        String detail = ex != null && ex.getMessage() != null ? "\n" + ex.getMessage() : "";
        NotifyDescriptor nd = new NotifyDescriptor.Message(
                "The licence of this feature is missing or has expired." + detail, NotifyDescriptor.WARNING_MESSAGE);
        if (modal) {
            DialogDisplayer.getDefault().notify(nd);
        } else {
            DialogDisplayer.getDefault().notifyLater(nd);
        }
    }
}
