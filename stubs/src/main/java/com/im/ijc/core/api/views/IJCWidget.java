// Stand-in for the host application's view API: only what this module calls.
package com.im.ijc.core.api.views;

import java.awt.Component;

/**
 * A widget of a form. Only the roles a renderer talks to are given here.
 */
public interface IJCWidget {

    /** Something that can call a widget back while it shows that widget's value. */
    interface RendererCallback {

        void setCallbackWidget(Updateable widget, Object value);

        Updateable getCallbackWidget();

        void releaseCallbackWidget();
    }

    /** A widget whose value can be shown again after a change. */
    interface Updateable {

        void updateValue();
    }

    /** A widget that keeps loaded content and a scaling choice. */
    interface Cacheable {

        /** Drops the cached content: everything when {@code resetAll}, else only the current value's. */
        void resetCache(boolean resetAll);

        boolean getAutoScale();
    }

    /** A widget that opens the links clicked inside it. */
    interface HyperlinkAble {

        void followHyperlink(String url);
    }

    /** A widget in the form designer, holding the component it shows in browse mode. */
    interface DesignerHandle {

        Component getBrowseModeComponent();
    }

    /** A widget whose settings are saved with the form. */
    interface Configurable {

        void saveCustomizableSettings();
    }
}
