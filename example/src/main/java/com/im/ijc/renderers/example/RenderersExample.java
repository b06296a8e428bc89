// Stands in for the host application's part: it builds a schema and rows, finds the renderer
// factories, picks and binds the renderers, and shows them in a table and a form. The host itself
// is not here; nothing in this file is part of the module.
package com.im.ijc.renderers.example;

import com.im.df.api.capabilities.DFCapability;
import com.im.df.api.capabilities.DFFieldBinaryCapability;
import com.im.df.api.capabilities.DFFieldBooleanCapability;
import com.im.df.api.capabilities.DFFieldDateCapability;
import com.im.df.api.capabilities.DFFieldFloatCapability;
import com.im.df.api.capabilities.DFFieldIntegerCapability;
import com.im.df.api.capabilities.DFFieldMimeTypeCapability;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.capabilities.DFFieldTextArrayCapability;
import com.im.df.api.capabilities.DFFieldTextCapability;
import com.im.df.api.capabilities.DFFieldURLCapability;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.chem.Structure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFResultSet;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetStyledTextRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetTextRenderer;
import com.im.ijc.core.api.renderers.QueryRendererHelper;
import com.im.ijc.core.api.renderers.RendererFactory;
import com.im.ijc.core.api.renderers.RendererFactory.RendererType;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.df.api.friend.extraproperties.FieldMimeTypeProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.openide.util.Lookup;

/**
 * One entity with a field of each data type, five rows, a table of the table cell renderers and,
 * under it, a form with the widget renderers of the selected row. Start it with
 * {@code mvn -q compile exec:java} (see the README).
 */
public final class RenderersExample {

    /**
     * Row i of every column takes element i of these arrays, so NAMES, FORMULAS, COLOURS and the
     * masses in main must keep the same length and order.
     */
    private static final String[] NAMES = {"Aspirin", "Caffeine", "Ethanol", "Benzene", "Urea"};
    private static final String[] FORMULAS = {
        "CC(=O)OC1=CC=CC=C1C(=O)O", "CN1C=NC2=C1C(=O)N(C)C(=O)N2C", "CCO", "C1=CC=CC=C1", "NC(=O)N"};
    private static final Color[] COLOURS = {Color.RED, new Color(0, 150, 0), Color.BLUE, Color.ORANGE, Color.MAGENTA};

    /** The result set the rows come from; text renderers read its last executed query (none here). */
    private static final DFResultSet RESULT_SET = new DFResultSet();

    /** The capability of a binary field that also gives the MIME type of its content. */
    private interface BinaryWithMime extends DFFieldBinaryCapability, DFFieldMimeTypeCapability {
    }

    /**
     * Files and row values are prepared on the calling thread, and only the Swing part is handed
     * to the event thread.
     */
    public static void main(String[] args) throws IOException {
        // The pictures and pages go into one directory, so a page's relative img src finds its
        // picture next to it.
        Path pages = Files.createTempDirectory("renderers-example");
        DFEntity entity = new DFEntity("compounds", "Compounds", new DFSchema("Example"));
        // The order here is the column order, and each row below must give its values in exactly
        // this order.
        List<DFField> fields = List.of(
                field(entity, "Name", String.class, null, new DFFieldTextCapability() { }),
                field(entity, "Notes", String.class, null, new DFFieldTextCapability() { }),
                field(entity, "Description", String.class, "text/rtf", new DFFieldTextCapability() { }),
                field(entity, "Atoms", Integer.class, null, new DFFieldIntegerCapability() { }),
                field(entity, "Mass", Double.class, null, new DFFieldFloatCapability() { }),
                field(entity, "Registered", java.util.Date.class, null, new DFFieldDateCapability() { }),
                field(entity, "Approved", Boolean.class, null, new DFFieldBooleanCapability() { }),
                field(entity, "Synonyms", String[].class, null, new DFFieldTextArrayCapability() { }),
                field(entity, "Summary", String.class, "text/html", new DFFieldTextCapability() { }),
                field(entity, "Page", String.class, null, new DFFieldURLCapability() { }),
                field(entity, "Picture", byte[].class, null, (BinaryWithMime) () -> "image/png"),
                field(entity, "Structure", Structure.class, null, new DFFieldStructureCapability() { }));

        double[] masses = {180.158, 194.19, 46.068, 78.114, 60.056};
        Object[][] rows = new Object[NAMES.length][];
        for (int i = 0; i < rows.length; i++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The same PNG bytes are written to a file for the page and kept as the row's Picture
            // value.
            ImageIO.write(picture(i), "png", png);
            Files.write(pages.resolve("picture" + i + ".png"), png.toByteArray());
            File page = pages.resolve("page" + i + ".html").toFile();
            // The img src is relative ("picture0.png" for row 0), so it resolves against the
            // page's own directory.
            Files.writeString(page.toPath(), "<html><body><h3>" + NAMES[i] + "</h3><p>A page shipped by the example.</p>"
                    + "<img src=\"picture" + i + ".png\" width=\"48\" height=\"48\"/></body></html>", StandardCharsets.UTF_8);
            MarvinStructure structure = new MarvinStructure(FORMULAS[i]);
            rows[i] = new Object[]{
                NAMES[i],
                "Row " + (i + 1) + " of the example.\nA second line.",
                "{\\rtf1\\ansi {\\b " + NAMES[i] + "} is {\\i row " + (i + 1) + "}.}",
                structure.getNative().getAtomCount(),
                masses[i],
                new GregorianCalendar(2020 + i, i, 10 + i).getTime(),
                i == 4 ? null : i % 2 == 0,
                new String[]{NAMES[i].toLowerCase(), NAMES[i].toUpperCase(), "row " + (i + 1)},
                "<html><body><b>" + NAMES[i] + "</b> <i>in HTML</i><ul><li>row " + (i + 1) + "</li></ul></body></html>",
                page.toURI().toString(),
                png.toByteArray(),
                structure};
        }
        // Swing components are built and shown only on the event dispatch thread.
        SwingUtilities.invokeLater(() -> show(fields, rows));
    }

    private static DFField field(DFEntity entity, String name, Class<?> valueClass, String mime, DFCapability cap) {
        // The field id is the lower-cased name, for example "atoms" for "Atoms".
        DFField field = new DFField(name.toLowerCase(), name, entity, valueClass, cap);
        // Only the Description (RTF) and Summary (HTML) fields carry a MIME type property.
        if (mime != null) {
            field.setExtraProperty(FieldMimeTypeProperty.class, mime);
        }
        return field;
    }

    /** A small picture drawn in code: a coloured disc with the row number. */
    private static BufferedImage picture(int row) {
        // This is 64 by 64 pixels, which fits in the table's 80-pixel rows.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(COLOURS[row]);
        g.fillOval(4, 4, 56, 56);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        // The baseline at (24, 42) roughly centres one bold 28-point digit in the disc drawn at
        // (4, 4) with size 56.
        g.drawString(String.valueOf(row + 1), 24, 42);
        g.dispose();
        return image;
    }

    /** The factory with the highest suitability for the field and renderer type; null if none suits. */
    private static RendererFactory best(DFField field, RendererType type) {
        RendererFactory best = null;
        // Starting at 0 means a factory scoring 0 or less is never picked. With the strict > on a
        // tie, the first factory found by the lookup wins.
        int top = 0;
        for (RendererFactory factory : Lookup.getDefault().lookupAll(RendererFactory.class)) {
            int score = factory.getSuitabilityFor(field, type);
            if (score > top) {
                top = score;
                best = factory;
            }
        }
        return best;
    }

    private static int score(DFField field, RendererType type) {
        // This is 0 when no factory suits, which show() reads as "no widget of this type".
        return best(field, type) == null ? 0 : best(field, type).getSuitabilityFor(field, type);
    }

    /** Binds what the host binds after creating a renderer: the field and the result set. */
    private static <T> T bind(T renderer, DFField field) {
        // A renderer may implement both, one or neither binding interface, so each is checked on
        // its own.
        if (renderer instanceof RenderersBinding.Field) {
            ((RenderersBinding.Field) renderer).setField(field);
        }
        if (renderer instanceof RenderersBinding.ResultSet) {
            ((RenderersBinding.ResultSet) renderer).setResultSet(RESULT_SET);
        }
        return renderer;
    }

    /**
     * A form widget: a renderer of the Widget or WidgetText type, with its field. A renderer that
     * loads pages or pictures calls it back when they have loaded, and it shows its value again.
     */
    private static final class Widget implements IJCWidget.Updateable {

        final DFField field;
        final RendererType type;
        final Object renderer; // made by the factory with the highest suitability for the field and type

        Widget(DFField field, RendererType type) {
            this.field = field;
            this.type = type;
            RendererFactory factory = best(field, type);
            // A Widget is only made where score() was above 0, so best() has found a factory here.
            this.renderer = bind(type == RendererType.Widget
                    ? factory.createWidgetRenderer() : factory.createWidgetTextRenderer(), field);
        }

        Component component(Object value) {
            if (type == RendererType.Widget) {
                // The callback is registered after the component is made, with the same value, so
                // a later load can refresh what this value shows.
                Component component = ((IJCWidgetRenderer) renderer).getWidgetRendererComponent(value, false);
                if (renderer instanceof IJCWidget.RendererCallback) {
                    ((IJCWidget.RendererCallback) renderer).setCallbackWidget(this, value);
                }
                return component;
            }
            // A text widget: the renderer gives the text and its format, the widget shows it.
            IJCWidgetTextRenderer textRenderer = (IJCWidgetTextRenderer) renderer;
            IJCWidgetTextRenderer.TextFormatInfo tfi = textRenderer.getTextFormatInfo(value);
            // Some formats are components themselves and are returned as they are, without a text
            // pane.
            if (tfi instanceof Component) {
                return (Component) tfi; // a format that draws itself, such as the check box
            }
            JTextPane pane = new JTextPane();
            if (renderer instanceof IJCWidgetStyledTextRenderer) {
                ((IJCWidgetStyledTextRenderer) renderer).updateTextComponent(pane, RESULT_SET.getLastExecutedQuery(), tfi);
            } else {
                QueryRendererHelper helper = new QueryRendererHelper(
                        tfi, RESULT_SET.getLastExecutedQuery(), field, textRenderer.isMultiLine());
                pane.setEditorKit(helper.getEditorKit());
                pane.setDocument(helper.getDocument());
            }
            pane.setEditable(false);
            pane.setBackground(tfi.getBackground());
            return pane;
        }

        @Override
        public void updateValue() {
            if (renderer instanceof IJCWidget.Updateable) {
                // The renderer's update is queued on the event thread, since loads report back
                // from their own threads.
                SwingUtilities.invokeLater(((IJCWidget.Updateable) renderer)::updateValue);
            }
        }
    }

    /** A read-only table that the browser renderers ask to paint again once a page or picture has loaded. */
    private static final class Table extends JTable implements IJCWidget.Updateable {

        Table(Object[][] rows, Object[] names) {
            super(rows, names);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public void updateValue() {
            repaint();
        }
    }

    private static void show(List<DFField> fields, Object[][] rows) {
        Table table = new Table(rows, fields.stream().map(DFField::getName).toArray());
        table.setRowHeight(80);
        // The form shows one row, so only one row may be selected.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        List<Widget> widgets = new ArrayList<>();
        for (int c = 0; c < fields.size(); c++) {
            DFField field = fields.get(c);
            TableCellRenderer cell = bind(best(field, RendererType.TableCell).createTableCellRenderer(field), field);
            table.getColumnModel().getColumn(c).setCellRenderer(cell);
            table.getColumnModel().getColumn(c).setHeaderValue(field.getName() + " (" + cell.getClass().getSimpleName() + ")");
            // The form gets the widget type(s) with the highest suitability: both on a tie.
            int top = Math.max(score(field, RendererType.Widget), score(field, RendererType.WidgetText));
            for (RendererType type : new RendererType[]{RendererType.Widget, RendererType.WidgetText}) {
                if (top > 0 && score(field, type) == top) {
                    widgets.add(new Widget(field, type));
                }
            }
        }

        JPanel form = new JPanel(new GridLayout(0, 5, 6, 6));
        form.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // The form is rebuilt from scratch on each new selection, one box per widget.
        table.getSelectionModel().addListSelectionListener(e -> {
            int row = table.getSelectedRow();
            // Intermediate events while the selection is being dragged are skipped. A row of -1
            // means nothing is selected.
            if (e.getValueIsAdjusting() || row < 0) {
                return;
            }
            form.removeAll();
            for (Widget widget : widgets) {
                // The value is looked up through the field's position, because the widget list
                // skips fields without a suitable widget type.
                Object value = rows[row][fields.indexOf(widget.field)];
                JPanel box = new JPanel(new BorderLayout());
                box.setBorder(BorderFactory.createTitledBorder(widget.field.getName() + " ("
                        + widget.renderer.getClass().getSimpleName() + ")"));
                box.add(widget.component(value), BorderLayout.CENTER);
                box.setPreferredSize(new Dimension(240, 150));
                form.add(box);
            }
            // After children are removed and added, the panel must be laid out and painted again
            // to show them.
            form.revalidate();
            form.repaint();
        });

        JFrame frame = new JFrame("Renderers example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JScrollPane tableScroll = new JScrollPane(table);
        tableScroll.setPreferredSize(new Dimension(1360, 440));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, new JScrollPane(form));
        frame.getContentPane().add(split);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The window is 1400 by 1000, or smaller to fit the screen.
        frame.setSize(Math.min(1400, screen.width), Math.min(1000, screen.height));
        frame.setVisible(true);
        // This runs after the listener is registered, so it fills the form for the first row.
        table.setRowSelectionInterval(0, 0);
    }
}
