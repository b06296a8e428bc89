// Stand-in for the chemistry toolkit's structure view pane: a grid of cells drawing atoms as text.
package chemaxon.marvin.beans;

import chemaxon.formats.MolFormatException;
import chemaxon.formats.MolImporter;
import chemaxon.marvin.MolPrinter;
import chemaxon.marvin.common.UserSettings;
import chemaxon.marvin.view.swing.TableOptions;
import chemaxon.marvin.view.swing.TableSupport;
import chemaxon.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * A panel showing a grid of molecules. {@link #setParams} sets the grid from a properties text:
 * {@code rows} and {@code cols} (the size of the grid, default 1), {@code visibleRows} and
 * {@code visibleCols} (how many of them are shown at once; scroll bars reach the others) and
 * {@code border} (width of the line around each cell, default 0). Each visible cell is its own
 * component and draws its molecule's atoms as text with {@link MolPrinter}, and its label below.
 * The display settings that have getters are kept in the user settings under their names, so a
 * pane given those user settings shows the same; the others are kept as given. Setting one fires a
 * property change event of that name.
 */
public class MViewPane extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final int CELL_SIZE = 120;

    private UserSettings userSettings = new UserSettings();
    private final Properties params = new Properties();
    private final TableOptions tableOptions;
    private final TableSupport tableSupport;
    private final List<Cell> cells = new ArrayList<>();
    private final JPanel grid = new JPanel();
    private final JScrollBar vbar = new JScrollBar(JScrollBar.VERTICAL);
    private final JScrollBar hbar = new JScrollBar(JScrollBar.HORIZONTAL);

    private int rows = 1;
    private int cols = 1;
    private int visibleCols = 1;
    private int firstRow;
    private int firstCol;
    private int border;
    private Molecule[][] molecules = new Molecule[1][];
    private String[] labels = new String[1];
    private int selected;

    private Color molbg;
    private int preferredHeight;
    private boolean popupMenusEnabled = true;
    private boolean detachable = true;
    private boolean draggable;
    private String navmode = "rotZ";
    private String rendering = "wireframe";
    private boolean setColoringEnabled;

    /** A pane of one cell. */
    public MViewPane() {
        super(new BorderLayout());
        tableOptions = new TableOptions(this::layoutCells);
        tableSupport = new TableSupport(tableOptions);
        add(grid, BorderLayout.CENTER);
        add(vbar, BorderLayout.EAST);
        add(hbar, BorderLayout.SOUTH);
        vbar.addAdjustmentListener(e -> {
            firstRow = vbar.getValue();
            grid.repaint();
        });
        hbar.addAdjustmentListener(e -> {
            firstCol = hbar.getValue();
            grid.repaint();
        });
        layoutCells();
    }

    //------------------------------------------------------------------ grid and molecules

    /** Sets the grid from a properties text (see the class comment); the molecules and labels are cleared. */
    public void setParams(String text) {
        params.clear();
        try {
            params.load(new StringReader(text == null ? "" : text));
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
        rows = intParam("rows", 1);
        cols = intParam("cols", 1);
        border = Math.max(0, intParam("border", 0));
        molecules = new Molecule[rows * cols][];
        labels = new String[rows * cols];
        firstRow = 0;
        firstCol = 0;
        selected = 0;
        tableOptions.setMaxCols(intParam("visibleCols", cols));
        tableOptions.setMaxRows(intParam("visibleRows", rows));
    }

    /** The value given to {@link #setParams} under this name, else the user setting of that name, else null. */
    public String getParameter(String name) {
        if (name == null) {
            return null;
        }
        String value = params.getProperty(name);
        return value != null ? value : userSettings.getProperty(name);
    }

    public TableSupport getTableSupport() {
        return tableSupport;
    }

    /** Sets the molecule of cell {@code index} (counted row by row), growing the grid by rows if needed. */
    public void setM(int index, Molecule[] mols) {
        ensureCell(index);
        molecules[index] = mols == null ? null : mols.clone();
        grid.repaint();
    }

    /** The (first) molecule of cell {@code index}, null for an empty or missing cell. */
    public Molecule getM(int index) {
        if (index < 0 || index >= molecules.length || molecules[index] == null || molecules[index].length == 0) {
            return null;
        }
        return molecules[index][0];
    }

    /** Sets the label drawn under the molecule of cell {@code index}. */
    public void setL(int index, String label) {
        ensureCell(index);
        labels[index] = label;
        grid.repaint();
    }

    public int getVisibleCellCount() {
        return cells.size();
    }

    /** The component of visible cell {@code i}; mouse events of that cell go to its listeners. */
    public JComponent getVisibleCellComponent(int i) {
        return cells.get(i);
    }

    private int intParam(String name, int def) {
        String value = params.getProperty(name);
        if (value == null) {
            return def;
        }
        try {
            return Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("parameter " + name + " is not a number: " + value, ex);
        }
    }

    private void ensureCell(int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("cell " + index);
        }
        if (index >= molecules.length) {
            rows = index / cols + 1;
            molecules = Arrays.copyOf(molecules, rows * cols);
            labels = Arrays.copyOf(labels, rows * cols);
            layoutCells();
        }
    }

    /** Rebuilds the visible grid from the grid size and table options, keeping the cell components it still needs. */
    private void layoutCells() {
        int visRows = Math.min(tableOptions.getMaxRows(), rows);
        int visCols = Math.min(tableOptions.getMaxCols(), cols);
        visibleCols = visCols;
        int count = visRows * visCols;
        while (cells.size() < count) {
            cells.add(new Cell(cells.size()));
        }
        while (cells.size() > count) {
            cells.remove(cells.size() - 1);
        }
        grid.removeAll();
        grid.setLayout(new GridLayout(visRows, visCols));
        for (Cell cell : cells) {
            cell.setBorder(border > 0 ? BorderFactory.createLineBorder(Color.GRAY, border) : null);
            grid.add(cell);
        }
        firstRow = Math.min(firstRow, rows - visRows);
        firstCol = Math.min(firstCol, cols - visCols);
        vbar.setValues(firstRow, visRows, 0, rows);
        hbar.setValues(firstCol, visCols, 0, cols);
        vbar.setVisible(rows > visRows);
        hbar.setVisible(cols > visCols);
        revalidate();
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (!isPreferredSizeSet() && preferredHeight > 0) {
            d = new Dimension(d.width, preferredHeight);
        }
        return d;
    }

    /** One visible cell of the grid. */
    private final class Cell extends JComponent {

        private static final long serialVersionUID = 1L;
        private final int position;

        Cell(int position) {
            this.position = position;
            setPreferredSize(new Dimension(CELL_SIZE, CELL_SIZE));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    selected = moleculeIndex();
                    maybeShowPopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    maybeShowPopup(e);
                }
            });
        }

        int moleculeIndex() {
            return (firstRow + position / visibleCols) * cols + firstCol + position % visibleCols;
        }

        private void maybeShowPopup(MouseEvent e) {
            if (popupMenusEnabled && e.isPopupTrigger()) {
                JPopupMenu popup = new JPopupMenu();
                makeSaveAsMenu(popup);
                JMenu edit = new JMenu("Edit");
                makeEditMenu(edit);
                popup.add(edit);
                JMenu view = new JMenu("View");
                makeViewMenu(view);
                popup.add(view);
                popup.add(addToolsMenu(popup));
                popup.show(this, e.getX(), e.getY());
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
                if (getBorder() != null) {
                    r = SwingUtilities.calculateInnerArea(this, r);
                }
                Color bg = molbg != null ? molbg : MViewPane.this.getBackground();
                if (bg != null) {
                    g2.setColor(bg);
                    g2.fillRect(r.x, r.y, r.width, r.height);
                }
                int index = moleculeIndex();
                String label = index < labels.length ? labels[index] : null;
                Rectangle molArea = new Rectangle(r);
                if (label != null && !label.isEmpty()) {
                    int lh = g2.getFontMetrics().getHeight();
                    molArea.height = Math.max(0, r.height - lh);
                    g2.setColor(Color.DARK_GRAY);
                    int x = r.x + (r.width - g2.getFontMetrics().stringWidth(label)) / 2;
                    g2.drawString(label, x, r.y + r.height - g2.getFontMetrics().getDescent());
                }
                // The stub draws each cell's molecule as a line of atom symbols through its own
                // MolPrinter, while Marvin's view pane draws the 2D or 3D structure with its
                // bonds.
                Molecule mol = getM(index);
                if (mol != null) {
                    MolPrinter printer = new MolPrinter(mol);
                    printer.setBackgroundColor(bg);
                    printer.setAtomNumbersVisible(isAtomNumbersVisible());
                    printer.setAtomSymbolsVisible(true);
                    printer.setScale(printer.maxScale(molArea));
                    printer.paint(g2, molArea);
                }
            } finally {
                g2.dispose();
            }
        }
    }

    //------------------------------------------------------------------ menus

    /** Adds "Save As..." to the popup: writes the text of every molecule of the grid, one per line. */
    public void makeSaveAsMenu(JPopupMenu popup) {
        JMenuItem item = new JMenuItem("Save As...");
        item.setActionCommand("saveas");
        item.addActionListener(e -> saveAs());
        popup.add(item);
    }

    /**
     * Fills the edit menu: copy (action command "copy") and paste ("paste") of the selected cell's
     * molecule as text, and editing its text ("msketch").
     */
    public void makeEditMenu(JMenu menu) {
        JMenuItem copy = new JMenuItem("Copy");
        copy.setActionCommand("copy");
        copy.addActionListener(e -> {
            Molecule mol = getM(selected);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    new StringSelection(mol == null ? "" : mol.toString()), null);
        });
        menu.add(copy);
        JMenuItem paste = new JMenuItem("Paste");
        paste.setActionCommand("paste");
        paste.addActionListener(e -> pasteText());
        menu.add(paste);
        JMenuItem sketch = new JMenuItem("Edit Structure...");
        sketch.setActionCommand("msketch");
        // In this stub, editing opens a plain text input box whose text is read again by
        // MolImporter, rather than Marvin's structure sketcher.
        sketch.addActionListener(e -> editText());
        menu.add(sketch);
    }

    /** Fills the view menu with switches for some of the display settings. */
    public void makeViewMenu(JMenu menu) {
        menu.add(toggle("Atom Numbers", isAtomNumbersVisible(), this::setAtomNumbersVisible));
        menu.add(toggle("Atom Mapping", isAtomMappingVisible(), this::setAtomMappingVisible));
        menu.add(toggle("E/Z Labels", isEzVisible(), this::setEzVisible));
        menu.add(toggle("Lone Pairs", getLonePairsVisible(), this::setLonePairsVisible));
        menu.add(toggle("R-groups", isRgroupsVisible(), this::setRgroupsVisible));
    }

    /** A tools menu for the given popup (not added to it): information on the selected molecule. */
    public JMenu addToolsMenu(JPopupMenu popup) {
        JMenu tools = new JMenu("Tools");
        JMenuItem info = new JMenuItem("Structure Info");
        info.setActionCommand("info");
        info.addActionListener(e -> {
            Molecule mol = getM(selected);
            String msg = mol == null ? "Empty cell"
                    : "Atoms: " + mol.getAtomCount() + "\nDimension: " + mol.getDim()
                      + "\nQuery: " + mol.isQuery() + "\nReaction: " + mol.isReaction();
            JOptionPane.showMessageDialog(this, msg, "Structure Info", JOptionPane.INFORMATION_MESSAGE);
        });
        tools.add(info);
        return tools;
    }

    private JMenuItem toggle(String name, boolean value, Consumer<Boolean> setter) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, value);
        item.addActionListener(e -> {
            setter.accept(item.isSelected());
            grid.repaint();
        });
        return item;
    }

    private void saveAs() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < molecules.length; i++) {
            Molecule mol = getM(i);
            if (mol != null) {
                lines.add(mol.toString());
            }
        }
        try {
            Files.write(chooser.getSelectedFile().toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Save As", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void pasteText() {
        try {
            String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            setM(selected, new Molecule[] {MolImporter.importMol(text.trim())});
        } catch (UnsupportedFlavorException | IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Paste", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void editText() {
        Molecule mol = getM(selected);
        Object text = JOptionPane.showInputDialog(this, "Structure", "Edit Structure",
                JOptionPane.PLAIN_MESSAGE, null, null, mol == null ? "" : mol.toString());
        if (text != null) {
            try {
                setM(selected, new Molecule[] {MolImporter.importMol(text.toString())});
            } catch (MolFormatException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Edit Structure", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    //------------------------------------------------------------------ settings

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /** Takes a copy of the given settings, so later changes of either do not reach the other. */
    public void setUserSettings(UserSettings settings) {
        UserSettings copy = new UserSettings();
        for (Map.Entry<String, String> e : settings.getPropertyMap().entrySet()) {
            copy.setProperty(e.getKey(), e.getValue());
        }
        this.userSettings = copy;
    }

    /** Background of the molecule cells; null uses the pane background. */
    public void setMolbg(Color color) {
        Color old = molbg;
        molbg = color;
        firePropertyChange("molbg", old, color);
        grid.repaint();
    }

    /** Preferred height of the pane; 0 or less takes it from the cells. */
    public void setPreferredHeight(int height) {
        int old = preferredHeight;
        preferredHeight = height;
        firePropertyChange("preferredHeight", old, height);
        revalidate();
    }

    /** Whether the pane shows its own popup menus on a popup click in a cell. */
    public void setPopupMenusEnabled(boolean enabled) {
        boolean old = popupMenusEnabled;
        popupMenusEnabled = enabled;
        firePropertyChange("popupMenusEnabled", old, enabled);
    }

    public boolean getPopupMenusEnabled() {
        return popupMenusEnabled;
    }

    public void setDetachable(boolean detachable) {
        boolean old = this.detachable;
        this.detachable = detachable;
        firePropertyChange("detachable", old, detachable);
    }

    public void setDraggable(boolean draggable) {
        boolean old = this.draggable;
        this.draggable = draggable;
        firePropertyChange("draggable", old, draggable);
    }

    public void setNavmode(String navmode) {
        String old = this.navmode;
        this.navmode = navmode;
        firePropertyChange("navmode", old, navmode);
    }

    public void setRendering(String rendering) {
        String old = this.rendering;
        // The stub only stores the rendering value and fires the property change, and cells are
        // drawn the same whatever it is; in Marvin it chooses the drawing style, such as wireframe
        // or ball and stick.
        this.rendering = rendering;
        firePropertyChange("rendering", old, rendering);
    }

    public String getColorScheme() {
        return setting("colorScheme", "cpk");
    }

    public void setColorScheme(String colorScheme) {
        // The stub only stores the colour scheme in the user settings and fires the change, and
        // atom text stays black or white; in Marvin the scheme sets the atom colours.
        putSetting("colorScheme", getColorScheme(), colorScheme);
    }

    public void setSetColoringEnabled(boolean enabled) {
        boolean old = setColoringEnabled;
        setColoringEnabled = enabled;
        firePropertyChange("setColoringEnabled", old, enabled);
    }

    public String getImplicitH() {
        return setting("implicitH", "heteroterm");
    }

    public void setImplicitH(String implicitH) {
        putSetting("implicitH", getImplicitH(), implicitH);
    }

    public String getDownWedge() {
        return setting("downWedge", "mdl");
    }

    public void setDownWedge(String downWedge) {
        putSetting("downWedge", getDownWedge(), downWedge);
    }

    public int getChiralitySupport() {
        return Integer.parseInt(setting("chiralitySupport", 0));
    }

    public void setChiralitySupport(int support) {
        putSetting("chiralitySupport", getChiralitySupport(), support);
    }

    public double getAtomsize() {
        return Double.parseDouble(setting("atomsize", 0.4));
    }

    public void setAtomsize(double size) {
        putSetting("atomsize", getAtomsize(), size);
    }

    public double getBallRadius() {
        return Double.parseDouble(setting("ballRadius", 0.5));
    }

    public void setBallRadius(double radius) {
        putSetting("ballRadius", getBallRadius(), radius);
    }

    public double getStickThickness() {
        return Double.parseDouble(setting("stickThickness", 0.1));
    }

    public void setStickThickness(double thickness) {
        putSetting("stickThickness", getStickThickness(), thickness);
    }

    public double getWireThickness() {
        return Double.parseDouble(setting("wireThickness", 0.064));
    }

    public void setWireThickness(double thickness) {
        putSetting("wireThickness", getWireThickness(), thickness);
    }

    public double getBondSpacing() {
        return Double.parseDouble(setting("bondSpacing", 0.18));
    }

    public void setBondSpacing(double spacing) {
        putSetting("bondSpacing", getBondSpacing(), spacing);
    }

    public boolean isAtomMappingVisible() {
        return Boolean.parseBoolean(setting("atomMappingVisible", false));
    }

    public void setAtomMappingVisible(boolean visible) {
        putSetting("atomMappingVisible", isAtomMappingVisible(), visible);
    }

    /** Atom numbers are drawn beside the atom symbols when visible. */
    public boolean isAtomNumbersVisible() {
        return Boolean.parseBoolean(setting("atomNumbersVisible", false));
    }

    public void setAtomNumbersVisible(boolean visible) {
        putSetting("atomNumbersVisible", isAtomNumbersVisible(), visible);
        grid.repaint();
    }

    public boolean isBondLengthVisible() {
        return Boolean.parseBoolean(setting("bondLengthVisible", false));
    }

    public void setBondLengthVisible(boolean visible) {
        putSetting("bondLengthVisible", isBondLengthVisible(), visible);
    }

    public boolean isEzVisible() {
        return Boolean.parseBoolean(setting("ezVisible", false));
    }

    public void setEzVisible(boolean visible) {
        putSetting("ezVisible", isEzVisible(), visible);
    }

    public boolean isGrinvVisible() {
        return Boolean.parseBoolean(setting("grinvVisible", false));
    }

    public void setGrinvVisible(boolean visible) {
        putSetting("grinvVisible", isGrinvVisible(), visible);
    }

    public boolean getLonePairsVisible() {
        return Boolean.parseBoolean(setting("lonePairsVisible", false));
    }

    public void setLonePairsVisible(boolean visible) {
        putSetting("lonePairsVisible", getLonePairsVisible(), visible);
    }

    public boolean isRgroupsVisible() {
        return Boolean.parseBoolean(setting("rgroupsVisible", true));
    }

    public void setRgroupsVisible(boolean visible) {
        putSetting("rgroupsVisible", isRgroupsVisible(), visible);
    }

    public boolean isSgroupDataFormatted() {
        return Boolean.parseBoolean(setting("sgroupDataFormatted", false));
    }

    public void setSgroupDataFormatted(boolean formatted) {
        putSetting("sgroupDataFormatted", isSgroupDataFormatted(), formatted);
    }

    /** A display setting, kept in the user settings so that a pane given them shows the same. */
    private String setting(String name, Object def) {
        String value = userSettings.getProperty(name);
        return value != null ? value : String.valueOf(def);
    }

    private void putSetting(String name, Object old, Object value) {
        userSettings.setProperty(name, value == null ? null : String.valueOf(value));
        firePropertyChange(name, old, value);
    }
}
