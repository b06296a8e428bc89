package com.im.ijc.renderers.impl;

import java.util.EnumSet;

/**
 * Base renderer factory implementation which supports the table cell, widget text
 * and molecule matrix renderer types.
 *
 */
public abstract class DefaultMatrixTextTableRendererImpl extends DefaultRendererFactoryImpl {

    /**
     * A factory built on this base reports suitability only for these three renderer types.
     */
    @Override
    protected boolean isTypeSupported(RendererType type) {
        return EnumSet.of(RendererType.TableCell, RendererType.WidgetText, RendererType.MolMatrix).contains(type);
    }
}
