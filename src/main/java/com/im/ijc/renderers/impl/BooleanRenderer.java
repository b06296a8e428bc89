/*
 * Shows a boolean field value as a checkbox icon in three settings: as a Swing table cell, as a
 * text widget, and as a JasperReports element. Every path first calls setValue, which maps the
 * value to a State and sets the label's icon. The tooltip, getValueAsText and the printed static
 * text all read that shared state, so one of getTableCellRendererComponent, getTextFormatInfo or
 * getLayoutHeight must run before getValueAsText or getTemplate. For printing, the per-row icon is
 * chosen while the report is filled, by calling State.valueOf on the field value.
 */
package com.im.ijc.renderers.impl;

import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLConstants;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import net.sf.jasperreports.engine.JRException;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class BooleanRenderer
        extends JLabel
        implements RenderersBinding.Field, IJCWidgetTextRenderer,
        IJCWidgetTextRenderer.TextFormatInfo,
        IJCWidgetTableCellRenderer, JRPrintable,
        IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.BooleanRenderer> {

    /**
     * Needed by getTemplate, whose image expression refers to the report field by this field's id,
     * so it must be set before a template is built.
     */
    private DFField field;
    private final JPanel panel = new JPanel();
    /**
     * Stays null until the first setValue call; getValueAsText and the tooltip code depend on it
     * being set.
     */
    private State state;

    /**
     * The label sits in a GridBagLayout panel with default constraints, so it keeps its preferred
     * size and is centred. The table gets the panel, whose background fills the whole cell.
     */
    public BooleanRenderer() {
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        panel.add(this, gridBagConstraints);
    }

    @Override
    public Lookup getLookup() {
        return Lookups.singleton(this);
    }

    @Override
    public void setField(DFField f) {
        field = f;
    }

    @Override
    public DFField getField() {
        return field;
    }

    @Override
    public int getVerticalWeight() {
        return 0;
    }

    @Override
    public int getLayoutHeight() {
        // The height is measured with the grey NULL icon set, because no real value is available
        // at layout time.
        setValue(null);
        return getPreferredSize().height;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setValue(value);
        // The tooltip shows State.toString, which is "true", "false" or "null".
        panel.setToolTipText(state.toString());
        if (isSelected) {
            panel.setBackground(table.getSelectionBackground());
        } else {
            panel.setBackground(table.getBackground());
        }
        return panel;
    }

    @Override
    public TextFormatInfo getTextFormatInfo(Object value) {
        // Returns this object as the TextFormatInfo, so the format getters below answer for the
        // value just set.
        setValue(value);
        return this;
    }

    private void setValue(Object value) {
        state = State.valueOf(value);
        setIcon(state.getIcon());
    }

    @Override
    public String getValueAsText() {
        return state.valueAsText();
    }

    @Override
    public int getHorizontalAlignment() {
        return WidgetRenderersUtils.getHorizontalAlignmentStyleConstant(super.getHorizontalAlignment());
    }

    @Override
    public Color getBackground() {
        return Color.WHITE;
    }

    @Override
    public Color getForeground() {
        return Color.BLACK;
    }

    @Override
    public boolean getLineWrap() {
        return false;
    }

    @Override
    public boolean isMultiLine() {
        return false;
    }

    @Override
    public String getExportNumberFormatPattern() {
        return null;
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell) throws JRException {
        // A cell is marked by a border width of 1 on all four sides. The overload below infers
        // cell mode again from any positive width.
        final int width = isCell ? 1 : 0;
        getTemplate(builder, printPosition, width, width, width, width);
    }

    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, double lineWidthTop, double lineWidthLeft, double lineWidthBottom, double lineWidthRight)
            throws JRException {
        try {
            XMLBuilder b = builder.getXMLBuilder().xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext());
            // In cell mode only the image is emitted and it fills printPosition. Otherwise a text
            // label is placed to the right of the icon.
            final boolean isCell = lineWidthTop > 0.0 || lineWidthLeft > 0.0 || lineWidthBottom > 0.0 || lineWidthRight > 0.0;
            if (!isCell) {
                final Font font = getFont();
                // The text starts after a 2pt margin, the 16pt icon and a 4pt gap, and leaves 2pt
                // on the right. For example, x=10 and width=100 give a text x of 32 and a width of
                // 76.
                final Rectangle2D textPosition = new Rectangle2D.Double(printPosition.getX() + 2.0 + 16.0 + 4.0, printPosition.getY(),
                        printPosition.getWidth() - 2.0 - 16.0 - 4.0 - 2.0, printPosition.getHeight());

                b = b.e("staticText");
                b = builder.addReportElement(b, isCell ? printPosition : textPosition).up();
                b = b.e("box").a("leftPadding", "1").a("rightPadding", "1").up();
                b = b.e("textElement").a("textAlignment", JRXMLConstants.getJRXMLHorizontalAlignmentFromSwingConstant(SwingConstants.LEFT)).a("verticalAlignment",
                        JRXMLConstants.getJRXMLVerticalAlignmentFromSwingConstant(SwingConstants.CENTER));
                b = builder.addFont(b, font).up();
                // This static text is fixed when the template is built, from the state of the last
                // setValue, and does not vary per row.
                b = b.e("text").text(getValueAsText()).up().up();
            }
            // A 16x16 icon 2pt from the left, centred vertically. A height of 30 puts it 7pt down.
            // A height of 10 gives offset max(0,-3)=0, and the icon is clipped to 10pt.
            final Rectangle2D imagePosition = new Rectangle2D.Double(printPosition.getX() + 2.0, printPosition.getY() + Math.max(0.0, (printPosition.getHeight() - 16.0) / 2.0),
                    16.0, Math.min(printPosition.getHeight(), 16.0));
            // This expression is evaluated by the report engine for each row, which is why State,
            // its valueOf and getIcon are public.
            final String imageExpr = "com.im.ijc.renderers.impl.BooleanRenderer.State.valueOf($F{" + getField().getId() + "}).getIcon().getImage()";
            b = b.e("image").a("hAlign", "Center").a("vAlign", "Middle").a("scaleImage", "Clip");
            b = builder.addReportElement(b, isCell ? printPosition : imagePosition).up();
            b = JRXMLTemplateBuilder.createBoxTemplate(b, lineWidthTop, lineWidthLeft, lineWidthBottom, lineWidthRight);
            b = b.e("imageExpression").a("class", "java.awt.Image").cdata(imageExpr).up().up();
        } catch (Exception ex) {
            // Any failure while building the XML, including a null field, is rethrown as a
            // JRException.
            throw new JRException(ex);
        }
    }

    @Override
    public com.chemaxon.ijc.form.api.renderers.BooleanRenderer toFormsModel() {
        return new com.chemaxon.ijc.form.api.renderers.BooleanRenderer();
    }

    public enum State {

        TRUE(Boolean.TRUE, "checkbox.png"),
        FALSE(Boolean.FALSE, "checkbox_white.png"),
        NULL(null, "checkbox_grey.png");

        private final Boolean value;
        private final String iconName;
        private ImageIcon icon;

        private State(Boolean value, String iconName) {
            this.iconName = iconName;
            this.value = value;
        }

        /**
         * Anything that is not a Boolean, null included, becomes NULL. Boolean.TRUE.equals picks
         * TRUE, and every other Boolean gives FALSE.
         */
        public static State valueOf(Object value) {
            if (!(value instanceof Boolean)) {
                return NULL;
            }
            if (Boolean.TRUE.equals(value)) {
                return TRUE;
            }
            return FALSE;
        }

        /**
         * Gives an empty string for NULL, unlike toString, which gives "null" for the tooltip.
         */
        String valueAsText() {
            return value == null ? "" : value.toString();
        }

        /**
         * The icon is loaded from the widgets resources folder on first use and then cached in the
         * enum constant, so every renderer shares it.
         */
        public ImageIcon getIcon() {
            if (icon == null) {
                icon = new ImageIcon(ImageUtilities.loadImage("com/im/ijc/widgets/resources/" + iconName));
            }
            return icon;
        }

        @Override
        public String toString() {
            if (value == null) {
                return "null";
            }
            return value.toString().toLowerCase();
        }

    }
}
