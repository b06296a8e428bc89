/*
 * Property editor for a renderer's conditional formatting, which is edited as a
 * CFExpressionSetFieldBinding through a modal dialog rather than as text. attachEnv finds the
 * renderer behind the edited beans and keeps its classifier and field. getCustomEditor then hands
 * both, with the current value, to an ExpressionSetPanel shown in a dialog with a single close
 * button. getAsText shows the binding's display name, or a not-used message when no binding is
 * set.
 */
package com.im.ijc.renderers.impl;

import com.im.commons.ui.beans.MultiBeanNode;
import com.im.df.api.ddl.DFField;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.cf.difbridge.api.ui.ExpressionSetPanel;
import com.im.ijc.core.api.cookie.RendererCookie;

import java.awt.Component;
import java.awt.Dialog;
import java.beans.PropertyEditorSupport;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public class ConditionalFormattingPropertyEditor extends PropertyEditorSupport implements ExPropertyEditor {

    private static final Logger LOGGER = Logger.getLogger(ConditionalFormattingPropertyEditor.class.getName());
    /**
     * Hold the classifier and field of the renderer found by attachEnv; they keep their earlier
     * values when a later attachEnv finds no renderer.
     */
    private CFClassifier classifier;
    private DFField rendererField;
    private Dialog customizerDialog;
    private ExpressionSetPanel customizer;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAsText() {
        CFExpressionSetFieldBinding value = (CFExpressionSetFieldBinding) getValue();
        if (value == null) {
            return NbBundle.getMessage(ConditionalFormattingPropertyEditor.class, "MSG_CF_NotUsed");
        }
        return value.getDisplayName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // not used, - this property is configured solely via the custom editor
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getCustomEditor() {
        if (customizer == null) {
            JButton closeButton = new JButton(NbBundle.getMessage(ConditionalFormattingPropertyEditor.class, "LBL_Close"));
            customizer = new ExpressionSetPanel(this, closeButton);
            // This reads rendererField, so attachEnv must have found a renderer before the first
            // call.
            String title = NbBundle.getMessage(ConditionalFormattingPropertyEditor.class, "TITLE_CFDialog", rendererField.getName());
            DialogDescriptor dd = new DialogDescriptor(customizer, title, true, null);
            dd.setOptions(new Object[]{closeButton});
            customizerDialog = DialogDisplayer.getDefault().createDialog(dd);
        }
        // The dialog is built once and reused, but the panel data is reset from the current value
        // on every call, so reopening shows the latest binding.
        CFExpressionSetFieldBinding value = (CFExpressionSetFieldBinding) getValue();
        customizer.setData(classifier, rendererField, value);
        return customizerDialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsCustomEditor() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachEnv(PropertyEnv propertyEnv) {
        AbstractRenderer renderer = findRenderer(propertyEnv.getBeans());
        if (renderer != null) {
            classifier = renderer.getClassifier();
            rendererField = renderer.getField();
        }
        LOGGER.log(Level.FINE, "attached env for beans {0} - classifier {1}, field {2}", new Object[]{Arrays.toString(propertyEnv.getBeans()), classifier, rendererField});
    }

    private AbstractRenderer findRenderer(Object[] beans) {
        // Scans the beans in order and returns the first renderer found, either the bean itself or
        // the one a Node exposes through its RendererCookie.
        for (int i = 0; i < beans.length; i++) {
            Object bean = beans[i];
            if (bean instanceof AbstractRenderer) {
                return (AbstractRenderer) bean;
            }
            if (bean instanceof Node) {
                RendererCookie cookie = ((Node) bean).getCookie(RendererCookie.class);
                if (cookie != null) {
                    Object obj = cookie.getRenderer();
                    if (obj instanceof AbstractRenderer) {
                        return (AbstractRenderer) obj;
                    }
                }
            }
            // A MultiBeanNode ends the scan: the result of searching its own beans is returned
            // even when null, so beans after it are not examined.
            if (bean instanceof MultiBeanNode<?>) {
                MultiBeanNode<?> node = (MultiBeanNode<?>) bean;
                return findRenderer(node.getBeans().toArray());
            }
        }
        return null;
    }

}
