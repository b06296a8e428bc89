/*
 * Exercises StructureRenderer as the host binds it: created by its factory, given a structure
 * field of a StructureEntity, then a shared result set. Tests draw table cells, widgets, viewers,
 * headers, popups and direct renders. They inspect the returned Swing trees through find, shown
 * and labels, or paint into images and count pixels. R-group behaviour follows the last query set
 * on resultSet. The global show-R-groups and export settings are restored in finally blocks so
 * later tests start from the defaults.
 */
package com.im.ijc.renderers.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chemaxon.marvin.beans.MViewPane;
import chemaxon.sss.search.JChemSearchOptions;
import chemaxon.standardizer.Standardizer;
import chemaxon.struc.MolAtom;
import chemaxon.struc.RgMolecule;

import com.chemaxon.markush.ijc.view.CompactMarkushViewer;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.capabilities.StructureEntityCapability;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.friend.commons.StructureExportFormat;
import com.im.ijc.core.api.actions.RGroupDecompositionAction;
import com.im.ijc.core.api.views.ViewMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.openide.awt.StatusDisplayer;

/**
 * The structure renderer as the host joins it: made by its factory, given a structure field of a
 * structure entity and a result set, then asked for cells, widgets, viewers, menus and prints.
 */
class StructureRendererTest {

    /**
     * Label text that appears when a cell holds more molecules than its rows times columns.
     */
    private static final String NOT_ALL = "Not all structures are shown";

    /** A structure table, as the host's entities carry their standardizer. */
    private static final class StructureEntity extends DFEntity implements StructureEntityCapability {
        /**
         * May be null; renderers given a null standardizer cannot switch to standardized display.
         */
        private final Standardizer standardizer;

        StructureEntity(String id, Standardizer standardizer) {
            // The id serves as both the entity's id and its name.
            super(id, id, TestFields.SCHEMA);
            this.standardizer = standardizer;
        }

        @Override
        public Standardizer getStandardizer() {
            return standardizer;
        }

        @Override
        public int getJchemTableType() {
            return 0;
        }
    }

    /**
     * One result set per test, shared by every renderer that test creates, so a query set on it
     * drives R-group decomposition in all of them.
     */
    private final DFResultSet resultSet = new DFResultSet();
    /**
     * A 1x1 table that only acts as the host for cell rendering.
     */
    private final JTable table = new JTable(1, 1);

    /**
     * Follows the host's order: the factory creates the renderer, then setField, then
     * setResultSet.
     */
    private StructureRenderer renderer(String id, Standardizer standardizer) {
        DFField field = new DFField(id, id, new StructureEntity(id, standardizer), String.class, new DFFieldStructureCapability() { });
        StructureRenderer r = (StructureRenderer) new StructureRendererFactory().createTableCellRenderer(field);
        r.setField(field);
        r.setResultSet(resultSet);
        return r;
    }

    private Component cell(StructureRenderer r, Object value) {
        // Renders as an unselected, unfocused cell at row 0, column 0.
        return r.getTableCellRendererComponent(table, value, false, false, 0, 0);
    }

    /**
     * Depth-first search that tests c itself before its children and returns the first match, or
     * null when none matches.
     */
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The molecules of the visible cells, as their atom text. */
    private static List<String> shown(Component c) {
        // Throws NullPointerException if the component holds no MViewPane.
        MViewPane pane = find(c, MViewPane.class);
        List<String> mols = new ArrayList<>();
        // Only visible cells are read, so a 2x2 grid yields at most four molecules.
        for (int i = 0; i < pane.getVisibleCellCount(); i++) {
            mols.add(String.valueOf(pane.getM(i)));
        }
        return mols;
    }

    private static List<String> labels(Component c) {
        List<String> texts = new ArrayList<>();
        // Hidden labels are skipped, so a warning that is present but hidden does not count.
        if (c instanceof JLabel && c.isVisible()) {
            texts.add(((JLabel) c).getText());
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                texts.addAll(labels(child));
            }
        }
        return texts;
    }

    @Test
    void aCellShowsTheMoleculeOfItsValue() {
        Component c = cell(renderer("job", null), "CCO");
        assertEquals(List.of("CCO"), shown(c));
        Component moleculeCell = find(c, MViewPane.class).getVisibleCellComponent(0);
        // TestFields.inkedPixels must find ink once the molecule cell is painted at 200x100.
        assertTrue(TestFields.inkedPixels(TestFields.paint(moleculeCell, 200, 100)) > 0);
    }

    @Test
    void severalMoleculesFillTheGridAndUnparsableTextShowsItsLabelInCellsWidgetsAndViewers() {
        StructureRenderer r = renderer("grid", null);
        r.setRowsCount(2);
        r.setColumnsCount(2);
        // Five molecules in a 2x2 grid: the first four are shown and P is left out, so the warning
        // appears. Two molecules fit, so the next cell shows no warning.
        Component c = cell(r, "C\nN\nO\nS\nP");
        assertEquals(List.of("C", "N", "O", "S"), shown(c));
        assertTrue(labels(c).contains(NOT_ALL));
        assertFalse(labels(cell(r, "C\nN")).contains(NOT_ALL));

        // "C?C" does not parse, so "Invalid structure" is the only visible label, in a cell and in
        // a widget alike.
        assertEquals(List.of("Invalid structure"), labels(cell(r, "C?C")));
        assertEquals(List.of("Invalid structure"), labels(r.getWidgetRendererComponent(new MarvinStructure("C?C"), false)));

        // A widget keeps every molecule, without the label.
        Component widget = r.getWidgetRendererComponent(new MarvinStructure("C\nN\nO\nS\nP"), false);
        // Index 4 is the fifth molecule, "P", which the widget keeps although the grid is 2x2.
        assertEquals("P", String.valueOf(find(widget, MViewPane.class).getM(4)));
        assertFalse(labels(widget).contains(NOT_ALL));

        MViewPane viewer = (MViewPane) r.createViewer("C\nN\nO");
        assertEquals(Arrays.asList("C", "N", "O"), Arrays.asList(String.valueOf(viewer.getM(0)),
                String.valueOf(viewer.getM(1)), String.valueOf(viewer.getM(2))));
        RgMolecule markush = new RgMolecule();
        markush.add(new MolAtom("C"));
        markush.add(new MolAtom("R", 1));
        // A molecule holding an R atom, given as an RgMolecule, gets a Markush viewer instead of
        // an MViewPane.
        assertInstanceOf(CompactMarkushViewer.class, r.createViewer(markush));
    }

    @Test
    void anRGroupQueryShowsTheDecompositionUnderAHeaderOfTheSameColumns() {
        StructureRenderer r = renderer("rgroup", null);
        Map<String, Object> options = new HashMap<>();
        options.put("jchemSearchOptions", new JChemSearchOptions(1));
        // Sets an R-group substructure query on the renderer's own field. The search options are
        // stored under the "jchemSearchOptions" key.
        resultSet.setLastExecutedQuery(new DFTermExpression(r.getField(), DFOperator.STRUCTURE_SUBSTRUCTURE, "CR1R2", options));
        try {
            // "CCOCl" against core "CR1R2" shows the core, then "COCl" for R1 and an empty R2. The
            // header lists S, R1 and R2 to match.
            assertEquals(List.of("CR1R2", "COCl", ""), shown(cell(r, "CCOCl")));
            assertEquals(List.of("S", "R1", "R2"), labels(r.getExtraHeaderComponent(ViewMode.BROWSE)));

            // Hiding the core drops the first column from both the cell and the header.
            RGroupDecompositionAction.setShowRGroups(RGroupDecompositionAction.ShowRGroup.HIDE_CORE);
            assertEquals(List.of("COCl", ""), shown(cell(r, "CCOCl")));
            assertEquals(List.of("R1", "R2"), labels(r.getExtraHeaderComponent(ViewMode.BROWSE)));
            // Adding the rgroupAllHits extra option leaves the shown decomposition unchanged.
            options.put("jchemSearchExtraOptions", Map.of("rgroupAllHits", true));
            resultSet.setLastExecutedQuery(new DFTermExpression(r.getField(), DFOperator.STRUCTURE_SUBSTRUCTURE, "CR1R2", options));
            assertEquals(List.of("COCl", ""), shown(cell(r, "CCOCl")));

            // "NO" does not decompose against the core, so the cell shows the plain molecule and
            // adds the error label.
            Component failed = cell(r, "NO");
            assertEquals(List.of("NO"), shown(failed));
            assertTrue(labels(failed).contains("Invalid R-group decomposition"));
        } finally {
            RGroupDecompositionAction.setShowRGroups(RGroupDecompositionAction.ShowRGroup.SHOW);
        }
    }

    /**
     * Replaces the last executed query on the shared result set with an R-group substructure query
     * on the field.
     */
    private void query(DFField field, String core) {
        Map<String, Object> options = new HashMap<>();
        options.put("jchemSearchOptions", new JChemSearchOptions(1));
        resultSet.setLastExecutedQuery(new DFTermExpression(field, DFOperator.STRUCTURE_SUBSTRUCTURE, core, options));
    }

    @Test
    void theInvalidDecompositionLabelDoesNotStayForTheNextCell() {
        StructureRenderer r = renderer("stale", null);
        query(r.getField(), "R1C(=O)NR2");
        // "CCO" fails to decompose, and the next cell, with a null value, drawn by the same
        // renderer must not carry the error label over.
        assertTrue(labels(cell(r, "CCO")).contains("Invalid R-group decomposition"));
        assertFalse(labels(cell(r, null)).contains("Invalid R-group decomposition"));
    }

    @Test
    void rGroupsFromR10OnAreNamedInTheOrderOfTheirColumns() {
        StructureRenderer r = renderer("r10", null);
        query(r.getField(), "R2C(=O)NR10");
        // The header lists R2 before R10, following the order of the columns.
        assertEquals(List.of("R2CONR10", "ClBr", ""), shown(cell(r, "ClC(=O)NBr")));
        assertEquals(List.of("S", "R2", "R10"), labels(r.getExtraHeaderComponent(ViewMode.BROWSE)));
    }

    @Test
    void aRendererBoundAfterTheQueryRanDecomposesFromItsFirstCell() {
        // The first renderer is only used to build the field; the query is set before the second
        // renderer is created.
        DFField field = renderer("late", null).getField();
        query(field, "R1C(=O)NR2");
        StructureRenderer r = (StructureRenderer) new StructureRendererFactory().createTableCellRenderer(field);
        r.setField(field);
        r.setResultSet(resultSet);
        // The second renderer's header already has the R-group columns before it has drawn any
        // cell.
        assertEquals(List.of("S", "R1", "R2"), labels(r.getExtraHeaderComponent(ViewMode.BROWSE)));
        assertEquals(List.of("R1CONR2", "CCC", ""), shown(cell(r, "CC(=O)NCC")));
    }

    @Test
    void displaySettingsSurviveACellOfSeveralStructures() {
        StructureRenderer r = renderer("rebuilt", null);
        r.setAtomNumbersVisible(true);
        r.setColorScheme("shapely");
        r.setImplicitH("all");
        // Drawing a five-molecule cell must not reset the settings made just above.
        cell(r, "C\nN\nO\nS\nP");
        // toFormsModel must still report all three settings afterwards.
        com.chemaxon.ijc.form.api.renderers.StructureRenderer saved = r.toFormsModel();
        assertEquals(List.of(true, "shapely", "all"), List.of(saved.isAtomNumbersVisible(), saved.getColorScheme(), saved.getImplicitH()));
        // A following single-molecule cell also keeps atom numbers visible.
        assertTrue(find(cell(r, "CCO"), MViewPane.class).isAtomNumbersVisible());
    }

    @Test
    void settingsRefuseValuesOutsideTheirRange() {
        StructureRenderer r = renderer("settings", null);
        // An unknown scheme is refused, and the previous value "cpk" remains.
        assertThrows(IllegalArgumentException.class, () -> r.setColorScheme("rainbow"));
        assertEquals("cpk", r.getColorScheme());
        r.setColorScheme("mono");
        assertEquals("mono", r.getColorScheme());

        // RENDERING_STYLE_WIREKNOBS reads back as "wireframe" for both 2D and 3D.
        r.setRendering2D(StructureRenderer.RENDERING_STYLE_WIREKNOBS);
        r.setRendering3D(StructureRenderer.RENDERING_STYLE_WIREKNOBS);
        assertEquals("wireframe", r.getRendering2D());
        assertEquals("wireframe", r.getRendering3D());

        // Zero rows or columns are refused with these messages, and both counts stay at 1.
        assertEquals("There must be at least one row.",
                assertThrows(IllegalArgumentException.class, () -> r.setRowsCount(0)).getMessage());
        assertEquals("There must be at least one column.",
                assertThrows(IllegalArgumentException.class, () -> r.setColumnsCount(0)).getMessage());
        assertEquals(1, r.getRowsCount());
        assertEquals(1, r.getColumnsCount());
    }

    @Test
    void standardizedDisplayNeedsAStandardizerAndShowsTheMoleculeAsItIsWithoutALicence() throws Exception {
        try {
            // With a null standardizer, the request for standardized display does not take effect.
            StructureRenderer none = renderer("unstandardized", null);
            none.setDisplayStandardizedStrucuture(true);
            assertFalse(none.isDisplayStandardizedStrucuture());

            StructureRenderer r = renderer("standardized", new Standardizer("config"));
            r.setDisplayStandardizedStrucuture(true);
            assertTrue(r.isDisplayStandardizedStrucuture());
            // The status text is cleared first, so the check below reads the message from this
            // cell only.
            StatusDisplayer.getDefault().setStatusText("");
            // Without a licence, the molecule is shown unchanged and the status bar says why.
            assertEquals(List.of("CCO"), shown(cell(r, "CCO")));
            assertEquals("No license to standardize the structure", StatusDisplayer.getDefault().getStatusText());
        } finally {
            // The messages went to the user as dialogs queued on the event thread: close them.
            SwingUtilities.invokeAndWait(() -> {
                // Runs on the event thread through invokeAndWait, so the queued dialogs exist
                // before they are disposed.
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog) {
                        w.dispose();
                    }
                }
            });
        }
    }

    @Test
    void thePopupMenuOffersSavingAndEditingOnlyWhenStructuresMayBeExported() {
        StructureRenderer r = renderer("popup", null);
        try {
            // Both the "Save As..." item and the "Edit" submenu are present while export is
            // unrestricted.
            List<String> items = menuItems(r);
            assertTrue(items.contains("Save As...") && items.contains("Edit menu"), items.toString());
            // A global export setting, reset in finally.
            StructureExportFormat.setExportMolOnly(true);
            items = menuItems(r);
            // With mol-only export, saving and editing are gone, while the View and Tools submenus
            // stay.
            assertFalse(items.contains("Save As...") || items.contains("Edit menu"), items.toString());
            assertTrue(items.contains("View menu") && items.contains("Tools menu"), items.toString());
        } finally {
            StructureExportFormat.setExportMolOnly(false);
        }
    }

    private static List<String> menuItems(StructureRenderer r) {
        List<String> items = new ArrayList<>();
        // Only the popup's direct children are listed; items inside submenus are not.
        for (Component c : r.getPopup().getComponents()) {
            if (c instanceof JMenuItem) {
                // Submenus are tagged with " menu" so they can be told apart from plain items of
                // the same text.
                items.add(((JMenuItem) c).getText() + (c instanceof JMenu ? " menu" : ""));
            }
        }
        return items;
    }

    @Test
    void printingDrawsTheGridLinesAndWarnsWhenMoleculesAreLeftOut() {
        StructureRenderer r = renderer("print", null);
        r.setRowsCount(2);
        r.setColumnsCount(2);
        // Four molecules fill the 2x2 grid exactly, and five leave one out.
        BufferedImage all = print(r, "C\nN\nO\nS");
        BufferedImage some = print(r, "C\nN\nO\nS\nP");
        // On the 300x200 image, the column line is at x 150 and the row line at y 100. Masking off
        // alpha, those pixels must be black for 200 steps.
        for (int i = 0; i < 200; i++) {
            assertEquals(0, all.getRGB(150, i) & 0xffffff, "column line");
            assertEquals(0, all.getRGB(i, 100) & 0xffffff, "row line");
        }
        // A strip 140 wide and 10 high at the bottom left must be blank when every molecule fits,
        // and inked when the warning is drawn.
        assertEquals(0, TestFields.inkedPixels(all.getSubimage(0, 190, 140, 10)));
        assertTrue(TestFields.inkedPixels(some.getSubimage(0, 190, 140, 10)) > 0, "warning");
    }

    private static BufferedImage print(StructureRenderer r, String value) {
        // Filled white so that grid lines and warning text stand out from the background.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 200);
        // Renders the value directly into the full 300x200 area, outside any Swing component.
        r.render(g, new Rectangle2D.Double(0, 0, 300, 200), value);
        return image;
    }
}
