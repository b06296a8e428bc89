// Stand-in for the host application's provider of costly chemistry UI objects: only what this module calls.
package com.chemaxon.df.ui.util;

import chemaxon.marvin.beans.MViewPane;

/**
 * Gives out new instances of chemistry view components, which are costly to create.
 */
public final class SlowJChemInstancesProvider {

    /** Makes a new instance on each call. */
    public interface InstanceProvider<T> {
        T getNew();
    }

    private static final InstanceProvider<MViewPane> MVIEW_PANE_PROVIDER = new InstanceProvider<MViewPane>() {
        @Override
        public MViewPane getNew() {
            return new MViewPaneEx();
        }
    };

    private SlowJChemInstancesProvider() {
    }

    /** A provider whose {@code getNew()} makes a new {@link MViewPaneEx}. */
    public static InstanceProvider<MViewPane> getMViewPaneProvider() {
        return MVIEW_PANE_PROVIDER;
    }

    /** The view pane the host hands out; it adds nothing the renderers use. */
    public static class MViewPaneEx extends MViewPane {
        private static final long serialVersionUID = 1L;
    }
}
