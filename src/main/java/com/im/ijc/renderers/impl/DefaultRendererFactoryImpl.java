package com.im.ijc.renderers.impl;

import com.chemaxon.ijc.commons.datarequest.api.FieldReference;
import com.chemaxon.ijc.form.api.renderers.Renderer;
import com.chemaxon.ijc.form.api.util.TextAlignmentUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.im.commons.ui.Colors;
import com.im.commons.ui.Fonts;
import com.im.df.api.capabilities.DFFieldCalculatedCapability;
import com.im.df.api.capabilities.DFFieldDataTypeCapability;
import com.im.df.api.capabilities.DFFieldValueWrapperCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.friend.commons.DFFieldsUtils;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.cf.api.CFClassifier;
import com.im.ijc.cf.difbridge.api.CFExpressionSetFieldBinding;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RendererFactory;

import java.awt.Font;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default renderer factory implementation whose factory methods throw
 * {@link UnsupportedOperationException}.
 * This is to be used as a <i>base implementation</i> to allow specific renderer factories
 * to support specific types and data type capabilities only.
 *
 */
public abstract class DefaultRendererFactoryImpl implements RendererFactory {

    /**
     * Receives warnings when a conditional formatting field can't be resolved in the schema.
     */
    private static final Logger LOG = Logger.getLogger(DefaultRendererFactoryImpl.class.getName());

    /**
     * Returns 0 for unsupported renderer types and for fields with no usable data type capability.
     * Otherwise the subclass decides, based on the capability.
     */
    @Override
    public int getSuitabilityFor(DFField field, RendererType type) {
        if (!isTypeSupported(type)) {
            return 0;
        }
        // Get the field data type capability from the field
        // If not found or only a value wrapper, try to get the (calculated) type capability
        // from DFFieldCalculatedCapability
        DFFieldDataTypeCapability cap = DIFUtilities.findCapability(field, DFFieldDataTypeCapability.class);
        // A value wrapper doesn't describe the real data type, so the calculated capability's type
        // is preferred when one exists.
        if (cap == null || cap instanceof DFFieldValueWrapperCapability) {
            DFFieldCalculatedCapability calcCap = DIFUtilities.findCapability(field, DFFieldCalculatedCapability.class);
            if (calcCap != null) {
                cap = calcCap.getTypeCapability();
            }
            // If no calculated capability is found, a wrapper capability is kept and used as it
            // is. Only a null capability returns 0.
            if (cap == null) {
                return 0;
            }
        }
        return getSuitabilityFor(cap, type);
    }

    /**
     * Factory methods throw UnsupportedOperationException by default; subclasses override only
     * those for the types they support.
     */
    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(DFField field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IJCWidgetRenderer createWidgetRenderer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IJCWidgetTableCellRenderer createTableCellRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IJCWidgetRenderer createWidgetRenderer(Renderer formsModelRenderer, DFSchema schema, CFClassifier classifier) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IJCWidgetTextRenderer createWidgetTextRenderer() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a boolean indicating whether the renderer factory implementation supports
     * the specified renderer type.
     *
     * @param type the required renderer type
     * @return a boolean indicating whether the renderer factory implementation supports
     * the specified renderer type
     */
    protected abstract boolean isTypeSupported(RendererType type);

    /**
     * Returns the suitability of this renderer factory for use with the specified renderer type
     * and data type capability.
     *
     * @param cap the data type capability of the field in question
     * @param type the type of renderer required
     * @return the suitability this renderer factory has for the specified data type capability
     * and renderer type
     */
    protected abstract int getSuitabilityFor(DFFieldDataTypeCapability cap, RendererType type);

    /**
     * Sets the conditional formatting data from the Forms Model renderer to
     * the renderer being modified.
     *
     * @param result the renderer being modified
     * @param formsModelRenderer Forms Model renderer which must have conditional formatting data
     * @param schema the schema of the data model
     * @param classifier the classifier which has accepted use by the model already
     */
    protected final void setConditionalFormattingFromFormsModel(
            AbstractRenderer result,
            Renderer formsModelRenderer,
            DFSchema schema,
            CFClassifier classifier) {

        // No expression set id means no conditional formatting, and the renderer is left
        // unchanged.
        String expressionSetId = formsModelRenderer.getExpressionSetId();
        if (expressionSetId == null) {
            return;
        }

        FieldReference cfField = formsModelRenderer.getCfField();
        Optional<DFField> cfDfFieldOpt = DFFieldsUtils.getDFField(cfField, schema);
        // An unresolved field is logged and skipped rather than thrown, so the renderer is still
        // built without conditional formatting.
        if (!cfDfFieldOpt.isPresent()) {
            LOG.log(
                    Level.WARNING,
                    "Cannot find conditional formatting field {0} in schema {1}",
                    new Object[]{cfField, schema.getName()});
            return;
        }
        // The classifier is checked only once formatting is actually needed, so it may be null
        // when there is no expression set or no field.
        Preconditions.checkNotNull(classifier, "Classifier is null!");
        // The classifier is set before the binding so the renderer has it whenever conditional
        // formatting is present.
        result.setClassifier(classifier);
        CFExpressionSetFieldBinding conditionalFormatting = CFExpressionSetFieldBinding.create(
                classifier.findExpressionSetById(expressionSetId),
                cfDfFieldOpt.get());
        result.setConditionalFormatting(conditionalFormatting);
    }

    /**
     * Sets {@code JC.Form}'s {@code TextRenderer} UI attributes to the renderer being modified.
     *
     * @param result the renderer being modified
     * @param formsModelRenderer {@code JC.Form}'s {@code TextRenderer}
     */
    protected void setTextRendererFromFormsModel(
            AbstractRenderer result,
            com.chemaxon.ijc.form.api.renderers.TextRenderer formsModelRenderer) {

        // Attributes shared with multi-line renderers are set first; only the horizontal alignment
        // source differs between the two.
        setTextRendererFromFormsModelInternal(result, formsModelRenderer);
        result.setHorizontalAlignment(
                TextAlignmentUtils.getHorizontalAlignment(formsModelRenderer.getHorizontalAlignmentEnum()));
    }

    /**
     * Sets {@code JC.Form}'s {@code MultiLineTextRenderer} UI attributes to the renderer being modified.
     *
     * @param result the renderer being modified
     * @param formsModelRenderer {@code JC.Form}'s {@code MultiLineTextRenderer}
     */
    protected void setMultiLineTextRendererFromFormsModel(
            AbstractRenderer result,
            com.chemaxon.ijc.form.api.renderers.MultiLineTextRenderer formsModelRenderer) {

        setTextRendererFromFormsModelInternal(result, formsModelRenderer);
        // Multi-line renderers take their horizontal alignment from their own getter, not from the
        // single-line one.
        result.setHorizontalAlignment(
                TextAlignmentUtils.getHorizontalAlignment(
                        formsModelRenderer.getHorizontalAlignmentEnumOfMultiLineTextRenderer()));
    }

    private void setTextRendererFromFormsModelInternal(
            AbstractRenderer result,
            com.chemaxon.ijc.form.api.renderers.TextRenderer formsModelRenderer) {

        // A font that can't be converted leaves the renderer's current font in place. Colors, by
        // contrast, are always assigned.
        Font awtFont = Fonts.toAwtFont(formsModelRenderer.getFont());
        if (awtFont != null) {
            result.setFont(awtFont);
        }
        result.setBackground(Colors.toAwtColor(formsModelRenderer.getBackgroundColor()));
        result.setForeground(Colors.toAwtColor(formsModelRenderer.getForegroundColor()));
        result.setVerticalAlignment(
                TextAlignmentUtils.getVerticalAlignment(formsModelRenderer.getVerticalAlignmentEnum()));
    }
}
