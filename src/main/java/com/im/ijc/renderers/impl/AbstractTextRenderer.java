/*
 * Renders text values in one reused JTextPane, wrapped in a scroll pane in multi-line mode. It
 * applies selection, focus and conditional-formatting colours, crops the text with "..." to fit
 * the cell, sets wrapped tooltips, and marks hyperlink cells. During table rendering, colours come
 * first, then formatting, then setValue rebuilds the pane's document, then appendEllipsis crops
 * it, and hyperlink decoration comes last. The static HYPERLINKS map is shared by all instances,
 * keyed as "row#column" and annotated as EDT-guarded with no locking. The class also builds a
 * standalone viewer and a JasperReports textField template.
 */
package com.im.ijc.renderers.impl;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.im.commons.Pair;
import com.im.commons.base.IJCCollections;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFResultSet;
import com.im.ijc.cf.api.CFFormatter;
import com.im.ijc.core.api.renderers.IJCWidgetRendererViewable;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellHyperlinkRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.QueryRendererHelper;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.core.api.renderers.TextRendererHelper;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLConstants;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.xml.xpath.XPathExpressionException;

import net.jcip.annotations.GuardedBy;
import net.sf.jasperreports.engine.JRException;

import org.openide.util.NbBundle;

/**
 * Super class for implementing standardized IJC text widget renderers.
 * IJC table cell renderers must be defined as instantiable with
 * TableCellRenderer
 * capabilities.
 * Additionaly it provides a default text viewer, hyperlink cell support
 * and JR XML print templates.
 *
 */
public abstract class AbstractTextRenderer extends AbstractRenderer
        implements RenderersBinding.ResultSet, IJCWidgetRendererViewable, IJCWidgetTableCellHyperlinkRenderer, JRPrintable {

    /**
     * This localized ellipsis ends text cut in getValueAsText, while ELLIPSIS_SHORT is what
     * cropValue puts at the end of cropped cells.
     */
    private static final String ELLIPSIS = NbBundle.getMessage(AbstractTextRenderer.class, "ELLIPSIS");
    private static final String ELLIPSIS_SHORT = "...";
    /**
     * Limit passed to createWrappedText when building tooltip paragraphs.
     */
    final static int LIMIT_TOOLTIPTEXT_WRAP = 250;
    private static final Logger LOG = Logger.getLogger(AbstractTextRenderer.class.getName());

    /**
     * Mapping between (row, col) and hyperlinkability.
     */
    @GuardedBy("EDT")
    private final static Map<String, Boolean> HYPERLINKS = new HashMap<>();

    /**
     * With conditional formatting on, the list holds the CF data field as wrapped by
     * listFromNullable; otherwise it is empty.
     */
    @Override
    public List<? extends DFField> getFieldsRequiredForCF() {
        return isUseCF()
                ? IJCCollections.listFromNullable(getConditionalFormattingDataField())
                : Collections.<DFField>emptyList();
    }

    private DFResultSet resultSet;
    /**
     * The same pane is returned for every cell, so each call must reset its colours, document,
     * tooltip, border and font.
     */
    private final CFTextPane multipleTextArea = new CFTextPane();

    private final CFComponentHelper cfHelper;
    /**
     * Cached metrics for the renderer font; setFont refreshes them, and the cropping estimates and
     * tooltip wrapping read them.
     */
    private      FontMetrics fontMetrics = multipleTextArea.getFontMetrics(getFont());
    protected JScrollPane scrollPane; // non-null if (multiline == true)

    // original foreground kept while the text is decorated as hyperlink
    @GuardedBy("EDT")
    private Color      fgColorInactive;

    public AbstractTextRenderer(int hAlign, int vAlign) {
        this(hAlign, vAlign, false);
    }

    /**
     * The CF helper is bound to the text pane. The scroll pane exists only in multi-line mode,
     * with both scroll bars off because overflow is cropped.
     */
    protected AbstractTextRenderer(int hAlign, int vAlign, boolean multiLine) {
        super(hAlign, vAlign);
        cfHelper = new CFComponentHelper(multipleTextArea);
        multipleTextArea.setBackground(WidgetRenderersUtils.DEFAULT_TEXT_WIDGET_BACKGROUND);

        if (multiLine) {
            // including add scrollpane
            scrollPane = new JScrollPane();
            scrollPane.setViewportView(multipleTextArea);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            WidgetRenderersUtils.setTextWidgetDefaults(scrollPane);
        }
    }


    public DFResultSet getResultSet() {
        return resultSet;
    }

    /**
     * When set, setValue builds documents with QueryRendererHelper using this result set's last
     * executed query.
     */
    public void setResultSet(DFResultSet rs) {
        this.resultSet = rs;
    }


    /**
     * Get component that displays data in runnable way. The default
     * implementation shows the given value as formatted text.
     * Override this method to provide additional
     * specific data displays.
     *
     * @param value value as displayed in table
     * @return UI component for displaying this cell data.
     */
    public JComponent createViewer(final Object value) {
        // Each viewer gets a fresh pane and helper, so it never shares the cell renderer's
        // document.
        final JTextPane textPane = new JTextPane();

        IJCWidgetTextRenderer.TextFormatInfo tfi = getTextFormatInfo(value);
        TextRendererHelper helper = new TextRendererHelper(tfi);
        textPane.setEditorKit(helper.getEditorKit());
        textPane.setDocument(helper.getDocument());
        textPane.setEditable(false);
        textPane.setBackground(tfi.getBackground());
        JScrollPane jsp = new JScrollPane(textPane);
        jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        return jsp;
    }

    @Override
    public Component getTableCellRendererComponent(
            final JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Selected cells take the table's selection colours on both the pane and the scroll pane,
        // and the helper gets the selection background.
        if (isSelected) {
            if (isMultiLine()) {
                scrollPane.setForeground(table.getSelectionForeground());
                scrollPane.setBackground(table.getSelectionBackground());
            }

            multipleTextArea.setForeground(table.getSelectionForeground());
            multipleTextArea.setBackground(table.getSelectionBackground());
            cfHelper.setCFColor(table.getSelectionBackground());

        } else {
            if (isMultiLine()) {
                scrollPane.setForeground(getForeground());
                scrollPane.setBackground(getBackground());
            }

            multipleTextArea.setForeground(getForeground());
            multipleTextArea.setBackground(getBackground());
        }

        // Resets scrolling so a cell never shows the offset left from a previous long value.
        if (isMultiLine()) {
            // very long text could be scrolled if previous text still active
            scrollPane.getViewport().setViewPosition(new Point(0, 0));
        }

        // A focused, unselected, editable cell uses the look-and-feel focus colours where defined,
        // overriding the colours set above.
        if (hasFocus && !isSelected) {
            if (table.isCellEditable(row, column)) {
                // unselected and editable
                Color col = UIManager.getColor("Table.focusCellForeground"); //NOI18N
                if (col != null) {
                    multipleTextArea.setForeground(col);
                }
                col = UIManager.getColor("Table.focusCellBackground"); //NOI18N
                if (col != null) {
                    multipleTextArea.setBackground(col);
                }
            }
        }

        Pair<CFFormatter, CFFormatter> formatters = formatterForValue(value);

        // In multi-line mode the scroll pane is formatted too, so its area matches. Only the text
        // pane's result is recorded for painting.
        if (isMultiLine()) {
            scrollPane.setBorder(null);
            scrollPane.setFont(getFont());
            applyFormatter(formatters.first, formatters.second, scrollPane, isSelected);
        }

        boolean selectedWithCF = applyFormatter(
                formatters.first, formatters.second, multipleTextArea, isSelected);

        cfHelper.setSelectedWithCF(selectedWithCF);

        // setValue replaces the document, so it must run before appendEllipsis crops it. The font
        // is set before cropping because preferred sizes depend on it.
        setValue(value);
        multipleTextArea.setBorder(BORDER);

        multipleTextArea.setFont(getFont());
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Render {0} with {1}", new Object[]{value, formatters});
        }

        appendEllipsis(table, row, column);

        // Null means not a hyperlink cell; true or false gives the active or inactive look. A
        // returned colour is kept to restore later.
        Boolean isActive = isHyperlinkCell(row, column);
        if (isActive != null) {            // hyperlink cell
            Color origColor = UIUtilities.decorateTextPaneAsHyperlink(multipleTextArea, fgColorInactive, isActive);
            if (origColor != null) {
                fgColorInactive = origColor;
            }
        }
        return isMultiLine() ? scrollPane : multipleTextArea;
    }

    /**
     * Whether given cell is setup as hyperlink? (also if hyperlinks switched
     * off)
     *
     * @return null if no hyperlink cell
     * @see #setHyperlinkCell
     */
    public final Boolean isHyperlinkCell(int row, int column) {
        // Row 3, column 5 is looked up as "3#5".
        return HYPERLINKS.get(row + "#" + column);
    }

    /**
     * Setup hyperlink cell. (request from open hyperlink support to setup/clear hyperlink cell)
     * ATTN. Support is simple - we support only 1 active hyperlink.
     */
    public void setHyperlinkCell(int row, int column, Boolean isHyperlink) {
        // only one active hyperlink
        Set<String> toRemove = new HashSet<String>();
        // Example: with {"1#2":true, "4#0":false}, calling (5,1,true) turns "1#2" false, drops
        // "4#0" and adds "5#1" as true. So at most one entry is true afterwards.
        for (String key : HYPERLINKS.keySet()) {
            if (HYPERLINKS.get(key)) {
                // restore usual
                HYPERLINKS.put(key, false);
            } else {
                // Keys are removed after the loop because removing them during keySet iteration
                // would throw ConcurrentModificationException.
                toRemove.add(key);
            }
        }
        for (String key : toRemove) {
            HYPERLINKS.remove(key);
        }
        // A negative row or column, or a null flag, only clears the earlier state.
        if (row >= 0 && column >= 0 && isHyperlink != null) {
            HYPERLINKS.put(row + "#" + column, isHyperlink);
        }
    }

    final JTextPane getTextComponent() {
        return multipleTextArea;
    }

    private class CFTextPane extends JTextPane {

        @Override
        protected void paintComponent(Graphics g) {
            if (cfHelper.paintComponent(g)) {
                setOpaque(false);
                super.paintComponent(g);
                setOpaque(true);
            } else {
                super.paintComponent(g);
            }
        }
    }

    private void appendEllipsis(final JTable table, final int row, final int column) {

        // A column whose width is still 0 falls back to its maximum width.
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        int width = tableColumn.getWidth() > 0 ? tableColumn.getWidth() : tableColumn.
                getMaxWidth();

        if (this.isMultiLine()) {
            appendEllipsisForMultiLine(width, table.getRowHeight(row));
        } else {
            appendEllipsisForSingleLine(width);
        }
    }

    private void appendEllipsisForSingleLine(final int tableCellWidth) {
        // figure out if ellipsis '...' should be added
        if (multipleTextArea.getPreferredSize().width <= tableCellWidth) {
            return;
        }


        // figure out the letter count if ellipsis '...' should be added

        String textValue = multipleTextArea.getText();

        // Blank text is never cropped; this also keeps the length below from being 0.
        if (textValue.trim().isEmpty()) {
            return;
        }

        int valueWidth = fontMetrics.stringWidth(textValue);
        int textValueLength = textValue.length();

        // First guess from average character width. Example: 100 characters measuring 700 px give
        // 7 px each, so a 140 px cell keeps 20 characters before "...".
        float avgLetterWidth = ((float) valueWidth) / ((float) textValueLength);
        int letterCount = (int) (tableCellWidth / avgLetterWidth);

        Document doc = multipleTextArea.getDocument();

        if (letterCount < textValueLength) {
            // add ellipsis at end of this letter count
            cropValue(doc, letterCount);
        } else {
            letterCount = textValueLength;
        }
        // Each later pass keeps one character fewer than the last, replacing the tail with "..."
        // again.
        letterCount--;

        // Refines the estimate until the preferred width fits or only the ellipsis remains.
        while (letterCount > 0
                && multipleTextArea.getPreferredSize().width > tableCellWidth) {
            cropValue(doc, letterCount);
            letterCount--;
        }
    }

    private void appendEllipsisForMultiLine(final int tableCellWidth,
            final int tableCellHeight) {
        // figure out if ellipsis '...' should be added

        if (multipleTextArea.getPreferredSize().height <= tableCellHeight) {
            return;
        }


        // figure out the row count that can fit into a table cell
        int fontHeight = fontMetrics.getHeight();
        // A row shorter than the font still counts as one line.
        int rowCount = tableCellHeight / fontHeight;
        if (rowCount < 1) {
            rowCount = 1;
        }


        // figure out the letter count if ellipsis '...' should be added

        // Read from the document: getText() writes through the editor kit, and an RTF kit gives null.
        Document doc = multipleTextArea.getDocument();
        String textValue;
        try {
            textValue = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            // The range 0 to getLength() is always valid, so this is treated as an impossible
            // state.
            throw new IllegalStateException(e);
        }

        if (textValue.trim().isEmpty()) {
            return;
        }

        int valueWidth = fontMetrics.stringWidth(textValue);
        int textValueLength = textValue.length();

        float avgLetterWidth = ((float) valueWidth) / ((float) textValueLength);
        // Example: a 200 px cell with 8 px characters and 3 rows gives (int)(25 * 3) = 75
        // characters.
        int letterCount = (int) (tableCellWidth / avgLetterWidth * rowCount);

        if (letterCount < textValueLength) {
            // add ellipsis at end of this letter count
            cropValue(doc, letterCount);
        } else {
            letterCount = textValueLength;
        }
        letterCount--;

        // fraction of font height, for better adjustment
        int fontHeightFract = fontHeight / 3;

        while (letterCount > 0
                && multipleTextArea.getPreferredSize().
                height - fontHeightFract > tableCellHeight) {
            cropValue(doc, letterCount);

            letterCount--;
        }
    }

    /**
     * Replaces everything from start to the end with "...". A BadLocationException is only logged
     * at FINEST, not rethrown.
     */
    private static void cropValue(Document doc, int start) {
        try {
            doc.remove(start, doc.getLength() - start);
            doc.insertString(start, ELLIPSIS_SHORT, null);
        } catch (BadLocationException e) {
            LOG.log(Level.FINEST,
                    NbBundle.getMessage(AbstractTextRenderer.class, "MSG_CannotCropValue"), e);
        }
    }

    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // Refreshes the metrics so later estimates and tooltip wrapping use the new font.
        fontMetrics = multipleTextArea.getFontMetrics(font);
    }

    protected void setValue(final Object value) {
        TextRendererHelper rendererHelper;
        IJCWidgetTextRenderer.TextFormatInfo tfi = getTextFormatInfo(value);
        // With a result set, QueryRendererHelper also gets the last executed query, the field and
        // the multi-line flag.
        if (getResultSet() != null) {
            rendererHelper = new QueryRendererHelper(tfi, getResultSet().getLastExecutedQuery(), getField(), isMultiLine());
        } else {
            rendererHelper = new TextRendererHelper(tfi);
        }

        multipleTextArea.setEditorKit(rendererHelper.getEditorKit());
        multipleTextArea.setDocument(rendererHelper.getDocument());
        // Empty text clears the tooltip, since the shared pane would otherwise keep the previous
        // cell's tooltip.
        if (Strings.isNullOrEmpty(tfi.getValueAsText())) {
            multipleTextArea.setToolTipText(null);
            if (isMultiLine()) {
                scrollPane.setToolTipText(null);
            }
        } else {
            // Wrapped segments become separate HTML paragraphs.
            String toolTipText = "<html><p>"
                    + IJCCoreUtils.createWrappedText(tfi.getValueAsText(), "</p><p>",
                    LIMIT_TOOLTIPTEXT_WRAP, fontMetrics)
                    + "</p></html>";
            multipleTextArea.setToolTipText(toolTipText);
            if (isMultiLine()) {
                scrollPane.setToolTipText(toolTipText);
            }
        }
    }

    @Override
    protected String getValueAsText(final Object value) {
        String textValue;

        // A null value renders as empty text.
        if (value == null) {
            textValue = "";
        } else if (value.getClass().isArray()) {
            // Multi-line renderers put one element per line; single-line ones use commas. A null
            // element shows as empty text.
            textValue = Joiner.on(isMultiLine() ? '\n' : ',').useForNull("").
                    join(innerArrayToText(toObjectArray(value)));
        } else if (value instanceof Iterable) {
            // An Iterable is copied to an array and joined the same way as arrays.
            Object[] array = Iterables.toArray((Iterable) value, Object.class);
            textValue = Joiner.on(isMultiLine() ? '\n' : ',').useForNull("").join(innerArrayToText(array));
        } else {
            textValue = value.toString();
        }
        // Text failing checkTextLength is cut so that it, with ELLIPSIS, is 60000 characters long.
        return TextRendererHelper.checkTextLength(textValue) ? textValue
                : (textValue.substring(0, 60000 - ELLIPSIS.length()) + ELLIPSIS);
    }

    /**
     * Example: {int[]{1,2}, null, "x"} becomes {"[1,2]", null, "x"}. If the first element is null
     * or not an array, the input is returned unchanged.
     */
    private static Object[] innerArrayToText(Object[] array) {
        int length = array.length;
        if (length == 0) {
            return array;
        }
        // Only the first element is checked; if it is an array, each array element becomes a
        // bracketed list, and a null element stays null.
        if (array[0] != null && array[0].getClass().isArray()) {
            Object[] ret = new Object[length];

            for (int i = 0; i < length; i++) {
                Object value = array[i];
                if (value != null && value.getClass().isArray()) {
                    ret[i] = "[" + Joiner.on(',').join(toObjectArray(value)) + "]";
                } else {
                    ret[i] = value;
                }
            }
            return ret;
        }
        return array;
    }

    /**
     * Reads elements by reflection, so primitive arrays work too; an int[] yields boxed Integer
     * elements.
     */
    private static Object[] toObjectArray(Object array) {
        int length = Array.getLength(array);
        Object[] ret = new Object[length];
        for (int i = 0; i < length; i++) {
            ret[i] = Array.get(array, i);
        }
        return ret;
    }

    public int getLayoutHeight() {
        return this.getHeight();
    }

    public int getVerticalWeight() {
        return 1;
    }

    public Dimension getPreferredViewerSize(Object value) {
        // Returns null for every value; no preferred viewer size is given.
        return null;
    }

    /**
     * Get corresponding value for JR XML horizontal alignment tags.
     */
    abstract String getJRXMLHorizontalAlignment();

    /**
     * A table cell gets a 1-wide line on all four sides; anything else gets 0 on every side.
     */
    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell) throws JRException {
        int width = isCell ? 1 : 0;
        getTemplate(builder, printPosition, width, width, width, width);
    }

    public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, double lineWidthTop, double lineWidthLeft,
            double lineWidthBottom, double lineWidthRight) throws JRException {
        try {
            String styleName = printStyles(builder);
            XMLBuilder b = builder.getXMLBuilder().xpathFind(
                    "/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext()).
                    e("textField").a("isBlankWhenNull", "true");
            // Unlike the single-line version, no number pattern is written. Horizontal alignment
            // comes from the subclass's getJRXMLHorizontalAlignment.
            if (styleName == null) {
                b = builder.addReportElement(b, printPosition, getForeground(), getBackground());
            } else {
                b = builder.addReportElement(b, printPosition);
                b = b.a("style", styleName);
            }
            b = b.up();

            // <box>
            b = JRXMLTemplateBuilder.createBoxTemplate(b, lineWidthTop, lineWidthLeft,
                    lineWidthBottom, lineWidthRight);
            // <textElement>
            b = b.e("textElement").
                    a("textAlignment", getJRXMLHorizontalAlignment()).
                    a("verticalAlignment", JRXMLConstants.getJRXMLVerticalAlignmentFromSwingConstant(getVerticalAlignment()));
            b = builder.addFont(b, getFont());
            // Closes the textElement and adds the field's expression as CDATA with its class, then
            // climbs two levels back.
            b = b.up().e("textFieldExpression").
                    a("class", classNameForPrinting(getField())).cdata(exprForPrinting(getField())).up().up();
        } catch (XPathExpressionException ex) {
            // XPath failures are rethrown as JRException, the only checked exception the method
            // declares.
            throw new JRException(ex);
        }
    }
}
