/*
 * Renders structure field values in table cells, form widgets, pop-up viewers and printed reports.
 * Every path first turns the value into a MarvinStructure and picks its molecules: native, 2D or
 * standardized, with the standardized sets cached on the structure under the standardizer's hash
 * code. The molecules are then either R-group decomposed against the core of the last executed
 * query, or hit-aligned and coloured by a HitDisplayTool that is rebuilt when the query, colour
 * scheme, viewing options, standardizer or R-group mode change. Most display settings live on one
 * shared viewer pane, and initMvp replaces that pane, copying its user settings, whenever a
 * multi-cell grid is needed. A result set and field must be bound before hit display works, init
 * and release bracket the pane listener, and mouse listeners added to the outer panel are mirrored
 * onto every visible cell of whichever pane is current.
 */
package com.im.ijc.renderers.impl;

import chemaxon.descriptors.MDGeneratorException;
import chemaxon.enumeration.supergraph.MarkushAromata;
import chemaxon.enumeration.supergraph.SupergraphException;
import chemaxon.license.LicenseException;
import chemaxon.marvin.MolPrinter;
import chemaxon.marvin.beans.MViewPane;
import chemaxon.marvin.common.UserSettings;
import chemaxon.marvin.paint.constants.RenderingStyle;
import chemaxon.sss.search.JChemSearchOptions;
import chemaxon.sss.search.MolSearchOptions;
import chemaxon.sss.search.RGroupDecomposition;
import chemaxon.sss.search.SearchException;
import chemaxon.standardizer.Standardizer;
import chemaxon.struc.MolAtom;
import chemaxon.struc.Molecule;
import chemaxon.struc.RgMolecule;
import chemaxon.util.HitColoringAndAlignmentOptions;
import chemaxon.util.HitDisplayTool;

import com.chemaxon.df.ui.util.MouseClickHandler;
import com.chemaxon.df.ui.util.SlowJChemInstancesProvider;
import com.chemaxon.markush.ijc.view.CompactMarkushViewer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.im.commons.Pair;
import com.im.commons.ui.Colors;
import com.im.commons.ui.Dialogs;
import com.im.commons.ui.MacUtil;
import com.im.commons.ui.UIUtilities;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.capabilities.StructureEntityCapability;
import com.im.df.api.chem.ChemUtils;
import com.im.df.api.chem.DissimilarityCalculator;
import com.im.df.api.chem.DissimilarityCalculatorFactory;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntities;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.DFResultSet;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.friend.commons.StructureExportFormat;
import com.im.df.api.friend.security.AccessControls;
import com.im.df.api.support.DefaultValue;
import com.im.df.api.util.DIFUtilities;
import com.im.df.query.JChemSearchConstants;
import com.im.df.query.StructureStandardizers;
import com.im.ijc.core.api.actions.DeleteDFFieldAction;
import com.im.ijc.core.api.actions.DeleteRowsAction;
import com.im.ijc.core.api.actions.DeleteSelectedDataAction;
import com.im.ijc.core.api.actions.DetailViewSelectedDataAction;
import com.im.ijc.core.api.actions.IJCWidgetPropertiesAction;
import com.im.ijc.core.api.actions.RGroupDecompositionAction;
import com.im.ijc.core.api.actions.SearchByValueAction;
import com.im.ijc.core.api.actions.SearchByValueAddAction;
import com.im.ijc.core.api.actions.ShowRGroupAction;
import com.im.ijc.core.api.actions.SortAscAction;
import com.im.ijc.core.api.actions.SortDescAction;
import com.im.ijc.core.api.actions.StartEditSelectedDataAction;
import com.im.ijc.core.api.actions.UnsortAllAction;
import com.im.ijc.core.api.renderers.ExtraTableHeader;
import com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetRendererPopupable;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetRendererViewable;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.core.api.renderers.TableRendererSettingsHelper;
import com.im.ijc.core.api.renderers.extra.StructureRendererCapability;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.api.views.ViewMode;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.im.ijc.sketchreg.HitAlignmentHighlightingType;
import com.im.ijc.sketchreg.MoleculeViewEditOptions;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.actions.PasteAction;
import org.openide.awt.Actions;
import org.openide.awt.StatusDisplayer;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;
import org.openide.util.actions.CookieAction;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.WindowManager;

public final class StructureRenderer
        implements IJCWidgetTableCellRenderer, IJCWidgetRendererViewable, RenderersBinding.Field, RenderersBinding.ResultSet,
                   IJCWidgetRenderer, ExtraTableHeader, StructureRendererCapability, TableRendererSettingsHelper, IJCWidgetRendererPopupable,
                   IJCWidgetPrintRenderer, JRPrintable, IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.StructureRenderer> {

    private static final Logger LOG = Logger.getLogger(StructureRenderer.class.getName());

    /**
     * Cap, in points, for the note drawn under a printed grid that cannot hold every molecule; the
     * note is first derived at this size and may only shrink from it.
     */
    private static final int WARNING_MAX_FONT_SIZE = 10;
    private static final Color WARNING_FONT_COLOR  = Color.BLACK;

    /**
     * Status-bar texts for the two standardization failures that standardizeMolecule catches: a
     * license problem and an IllegalArgumentException from the standardizer.
     */
    private static final String MSG_STANDARDIZER_LICENSE_ERROR = NbBundle.getMessage(StructureRenderer.class,
                                                                                     "MSG_StandardizerLicenseError");
    private static final String MSG_STANDARDIZER_SEARCH_ERROR = NbBundle.getMessage(StructureRenderer.class,
                                                                                    "MSG_StandardizerSearchError");

    /**
     * Shared by every instance; createHitDisplayTool falls back to it when the field's entity
     * supplies no standardizer of its own.
     */
    private static final Standardizer          DEFAULT_STANDARDIZER                    = new Standardizer(JChemSearchConstants.DEFAULT_STANDARDIZER_CONFIG_XML);
    /**
     * Used by getBackground while no background has been set or taken from a table.
     */
    private static final Color                 DEFAULT_BACKGROUND_COLOR                = UIManager.getColor("TextArea.background");
    private Color                              background                              = null;
    /**
     * setColorScheme only accepts names found in COLOR_SCHEME_TAGS; fixColorScheme may show
     * "group" on the pane instead without changing this field.
     */
    private String                             colorScheme                             = "cpk";
    private int                                preferredHeight                         = 100;
    /**
     * Together with displayStandardizedStructure, selects which molecule set getMols hands out on
     * each call.
     */
    private boolean                            display2D                               = false;
    private boolean                            displayStandardizedStructure            = false;
    /**
     * Kept in step with the shared viewing options by structOptionsListener; the NONE value makes
     * createHitCAOptions return nothing, so no hit tool is built.
     */
    private HitAlignmentHighlightingType       highlightAlign                          = MoleculeViewEditOptions.getDefault().getHitAlignmentHighlighting();
    /**
     * The pane currently shown in mvpPanel; initMvp swaps in a new one, and release sets it to
     * null.
     */
    private SlowJChemInstancesProvider.MViewPaneEx      mvp;
    private JPanel                             mvpPanel;
    /**
     * Cached hit tool reused by setupHitDisplay while the query stays the same; setting it to null
     * anywhere forces a rebuild on the next formatting pass.
     */
    private HitDisplayTool                     hitAligner;
    private MoleculeViewEditOptions            options;
    private DFResultSet                        resultSet;
    private DFField                            field;
    /**
     * Read lazily from the entity by findStandardizer; its hash code is the version key for the
     * standardized molecule caches, so a new standardizer misses the old entries.
     */
    private Standardizer                       standardizer;
    private int                                standardizerHashCode;
    private PropertyChangeListener             standardizerListener;
    private PropertyChangeSupport              pcs;
    /**
     * Compared by identity in setupHitDisplay; a different query object means the core, calculator
     * and hit tool are recomputed.
     */
    private DFTermExpression                   currentQuery;
    /**
     * Core molecule and search options taken from the last executed query for this field, or null
     * when that query has none.
     */
    private ChemUtils.MolCoreDescriptor        currentCore;
    private boolean                            isMarkush                               = false;
    /**
     * Version key for the HIT_DISPLAY cache on each structure; raised each time setupHitDisplay
     * rebuilds with modifyRenderer, so formatted molecules from an older tool are not served.
     */
    private long                               hitDisplayToolVersion                   = 0;
    private static final String                HIT_DISPLAY                             = "HitDisplay";

    /**
     * Kept in a field because it is registered only through a weak listener, which would otherwise
     * let it be collected.
     */
    private transient PropertyChangeListener  structOptionsListener;

    /**
     * Guarded by synchronizing on the set itself, both when adding or removing and when copying it
     * for notification.
     */
    private final Set<ChangeListener>          rendererSettingsListeners;

    /**
     * Returned in place of the pane whenever a structure reports a parse exception.
     */
    private JLabel                             invalidStructureLabel                   = new JLabel();

    /**
     * Once true it stays true: every later render rebuilds the pane as a grid, and the row and
     * column setters also push their limits to the pane's table options.
     */
    private boolean                            usedTable;
    private JLabel                             moreMoleculesLabel                      = new JLabel(getMessage("StructureRenderer.msg.notAllStructuresShown"));
    /**
     * Set by findRGroups when decomposition throws, and read right after it to add the warning
     * label under the grid.
     */
    private boolean                            invalidRGDecomposition;
    private JLabel                             invalidRGDecompositionLabel             = new JLabel(getMessage("StructureRenderer.msg.invalidDecomposition"));
    /**
     * Both counts are at least 1; the setters reject anything lower.
     */
    private int                                rowsCount                               = 1;
    private int                                columnsCount                            = 1;

    /**
     * Listeners added through mvpPanel, recorded so they can be moved onto the cells of each
     * replacement pane.
     */
    private List<MouseListener>                mouseListeners                          = new ArrayList<>();

    /**
     * Only the listener held here reacts to query changes; listeners made for earlier result sets
     * compare themselves to it and stay silent.
     */
    private PropertyChangeListener             resultSetListener;

    private Lookup lookup;

    /**
     * Controls R-group visibility on the pane and, through createHitCAOptions, the Markush display
     * mode and removal of unused definitions.
     */
    private ShowRGroupAction.ShowRGroup        showRGroups                             = ShowRGroupAction.ShowRGroup.RELEVANT;
    /**
     * "none" keeps the pane fixed with rotZ navigation; any other value makes it draggable and
     * becomes its navigation mode.
     */
    private String                             mouseMode                               = "none";
    /**
     * Non-null only while the current core's search type is 3 and a field and core are bound;
     * getHit scores each molecule with it.
     */
    private DissimilarityCalculator            dissimilarityCalculator;
    /**
     * Registered on the pane by init and removed by release.
     */
    private PropertyChangeListener             mvpEventPropertyChangeListener;

    /**
     * The panel must exist before initMvp runs, because initMvp adds the new pane to it;
     * mouseListeners is already set by its field initializer at that point.
     */
    public StructureRenderer() {
        pcs = new PropertyChangeSupport(this);
        mvpPanel = new JPanel() {

            // Records the listener and also adds it to each visible cell, because clicks inside a
            // molecule cell reach the cell component rather than the surrounding panel.
            @Override
            public synchronized void addMouseListener(MouseListener l) {
                mouseListeners.add(l);
                super.addMouseListener(l);
                for (int i = 0; i < mvp.getVisibleCellCount(); i++) {
                    mvp.getVisibleCellComponent(i).addMouseListener(l);
                }
            }

            // Mirror of addMouseListener: drops the listener from the record, the panel and every
            // visible cell.
            @Override
            public synchronized void removeMouseListener(MouseListener l) {
                super.removeMouseListener(l);
                mouseListeners.remove(l);
                for (int i = 0; i < mvp.getVisibleCellCount(); i++) {
                    mvp.getVisibleCellComponent(i).removeMouseListener(l);
                }
            }
        };
        mvpPanel.setLayout(new BorderLayout());
        // The popup handler returned by initMvp is attached only to the cells of this first pane;
        // panes built later get their own handler.
        MouseListener mouseListener = initMvp();
        for (int i = 0; i < mvp.getVisibleCellCount(); i++) {
            mvp.getVisibleCellComponent(i).addMouseListener(mouseListener);
        }
        rendererSettingsListeners = new HashSet<ChangeListener>();
        options = MoleculeViewEditOptions.getDefault();
        // Any change to the shared options drops the cached hit tool, so new hit colours take
        // effect on the next render; only the highlighting property also updates highlightAlign.
        structOptionsListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("hitAlignmentHighlighting".equals(evt.getPropertyName())) {
                    highlightAlign = (HitAlignmentHighlightingType) evt.getNewValue();
                }
                hitAligner = null;
            }
        };
        options.addPropertyChangeListener(WeakListeners.propertyChange(structOptionsListener, options));
        this.invalidStructureLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.invalidStructureLabel.setText(getMessage("StructureRendere.lbl.invalidMoleculeFormat"));

        mvpEventPropertyChangeListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                mvp.getParameter(evt.getPropertyName());
                evt.getNewValue();
            }

            private void setRendererPropertiesFromMvpEvent(PropertyChangeEvent evt) {
                setColorScheme(mvp.getColorScheme());
                if ("viewMolbg2d".equals(evt.getPropertyName())) {
                    setBackground((Color) evt.getNewValue());
                }
            }
        };
    }

    /**
     * Must be paired with release; registers the pane listener on the pane that is current at the
     * time of the call.
     */
    public void init() {
        mvp.addPropertyChangeListener(mvpEventPropertyChangeListener);
    }

    /**
     * Undoes init and the cell listener wiring, then drops the pane and panel; any later render,
     * setter or getter that touches them fails with a NullPointerException.
     */
    public void release() {
        mvp.removePropertyChangeListener(mvpEventPropertyChangeListener);
        for (MouseListener mouseListener : mouseListeners) {
            for (int i = 0; i < mvp.getVisibleCellCount(); i++) {
                mvp.getVisibleCellComponent(i).removeMouseListener(mouseListener);
            }
        }
        mvpPanel.remove(mvp);
        mvpPanel  = null;
        mvp = null;

    }

    /**
     * Drops the first entry, the core, when the global decomposition action is set to HIDE_CORE;
     * for example [core, R1, R2] becomes [R1, R2]. Arrays of zero or one entry are returned
     * unchanged.
     */
    private Molecule[] filterRGroupDecomposition(Molecule[] ret) {
        if (ret.length > 1) {
            RGroupDecompositionAction action = SystemAction.get(RGroupDecompositionAction.class);
            if (action.getShowRGroups() == RGroupDecompositionAction.ShowRGroup.HIDE_CORE) {
                Molecule[] newRet = new Molecule[ret.length - 1];
                System.arraycopy(ret, 1, newRet, 0, newRet.length);
                return newRet;
            }
        }
        return ret;
    }

    /**
     * A null molecule set becomes an empty array; otherwise the hit tool is refreshed, reusing the
     * cached one when the query has not changed, and the molecules are formatted with the
     * per-structure cache on.
     */
    private Molecule[] getFormattedMols(MarvinStructure struct) {
        Molecule[] mols = getMols(struct);
        if (mols == null) {
            mols = new Molecule[0];
        } else {
            hitAligner = setupHitDisplay(false, true);
            mols = formatMols(mols, struct, hitAligner, true);
        }
        return mols;
    }

    /**
     * Returns the molecules to show and the grid column count; with no core or no molecules it
     * gives an empty array and one column.
     */
    private Pair<Molecule[], Integer> getRGroupMols(MarvinStructure struct) {
        if (currentCore == null) {
            return Pair.of(new Molecule[0], 1);
        }
        Molecule[] mols = getMols(struct);
        if (mols == null) {
            return Pair.of(new Molecule[0], 1);
        }
        return findRGroups(getCurrentMoleculeCore(), mols, currentCore.getSearchOptions());
    }

    private Molecule[] getMols(MarvinStructure struct) {
        if (displayStandardizedStructure) {
            return getMolsWithStandardizer(struct);
        }
        return display2D ? struct.getAllNative2D() : struct.getAllMolecules();
    }

    /**
     * Calls findStandardizer first so standardizerHashCode is current before it is used as the
     * cache version. Each molecule is cloned before standardization, because standardizeMolecule
     * changes the molecule in place and the structure's own molecules must stay as they are.
     */
    private Molecule[] getMolsWithStandardizer(MarvinStructure struct) {
        Standardizer szr = findStandardizer();
        Molecule[] mols;
        if (display2D) {
            // A null result is treated as a cache miss for this standardizer version.
            mols = (Molecule[]) struct.retrieveMolecules("standardized2D", standardizerHashCode);
            if (mols == null) {
                Molecule[] allNative2D = struct.getAllNative2D();
                // With no native 2D molecules nothing is built or stored, mols stays null, and
                // getFormattedMols turns that into an empty array.
                if (allNative2D.length >= 1) {
                    mols = new Molecule[allNative2D.length];
                    for (int i = 0; i < allNative2D.length; i++) {
                        Molecule unstzd = allNative2D[i].cloneMoleculeWithDocument();
                        if (szr != null) {
                            mols[i] = standardizeMolecule(szr, unstzd);
                        } else {
                            mols[i] = unstzd;
                        }
                    }
                    // This branch stores its result even when no standardizer was found, in which
                    // case the entries are plain clones.
                    struct.storeMolecules("standardized2D", mols, standardizerHashCode);
                }
            }
        }
        else {
            mols = (Molecule[]) struct.retrieveMolecules("standardizedNative", standardizerHashCode);
            if (mols == null) {
                Molecule[] unstzd = struct.getAllMolecules();
                for (int i = 0; i < unstzd.length; i++) {
                    unstzd[i] = unstzd[i].cloneMoleculeWithDocument();
                }
                // Without a standardizer the clones are returned but not stored, so they are
                // rebuilt on every call.
                if (szr != null) {
                    for (int i = 0; i < unstzd.length; i++) {
                        unstzd[i] = standardizeMolecule(szr, unstzd[i]);
                    }
                    struct.storeMolecules("standardizedNative", unstzd, standardizerHashCode);
                }
                mols = unstzd;
            }
        }
        return mols;
    }

    /**
     * Builds a fresh pane, copies every user-setting property from the old one so display choices
     * survive, moves the recorded mouse listeners onto the new cells, and disables the pane's own
     * popups in favour of the returned handler, which the caller must attach to the cells.
     */
    private MouseListener initMvp() {
        SlowJChemInstancesProvider.MViewPaneEx oldMvp = null;
        if (this.mvp != null) {
            oldMvp = this.mvp;
            this.mvpPanel.remove(this.mvp);
            for (MouseListener mouseListener : mouseListeners) {
                // this.mvp still refers to the old pane here, because it is only reassigned below.
                for (int i = 0; i < mvp.getVisibleCellCount(); i++) {
                    mvp.getVisibleCellComponent(i).removeMouseListener(mouseListener);
                }
            }
        }
        this.mvp = (SlowJChemInstancesProvider.MViewPaneEx)SlowJChemInstancesProvider.getMViewPaneProvider().getNew();
        if (oldMvp != null) {
            UserSettings uset1 = oldMvp.getUserSettings();
            UserSettings uset2 = this.mvp.getUserSettings();
            for (Map.Entry<String, String> entry : uset1.getPropertyMap().entrySet()) {
                uset2.setProperty(entry.getKey(), entry.getValue());
            }
        }
        this.mvpPanel.add(this.mvp, BorderLayout.CENTER);
        this.mvp.setDetachable(false);
        // Tables and forms get the sort, edit, query, delete and properties entries in the
        // right-click menu; createViewer passes none.
        MouseListener mouseListener = customizeMViewPopupMenu(this.mvp, createExtraPopupItems());
        this.mvp.getUserSettings().setClean2dOpts("t500");
        for (MouseListener l : this.mouseListeners) {
            for (int i = 0; i < this.mvp.getVisibleCellCount(); i++) {
                this.mvp.getVisibleCellComponent(i).addMouseListener(l);
            }
        }
        return mouseListener;
    }

    /**
     * Builds the extra entries for one pane; the separators split them into the sort, edit, query,
     * delete and properties groups. Each action is the platform's shared instance, so its enabled
     * state follows the global action.
     */
    private Component[] createExtraPopupItems() {
        return new Component[] {
            // Sort
            createMenuItem(SortAscAction.class),
            createMenuItem(SortDescAction.class),
            createMenuItem(UnsortAllAction.class),
            new JPopupMenu.Separator(),
            // Edit
            createMenuItem(StartEditSelectedDataAction.class),
            createMenuItem(DetailViewSelectedDataAction.class),
            new JPopupMenu.Separator(),
            // Query
            createMenuItem(SearchByValueAction.class),
            createMenuItem(SearchByValueAddAction.class),
            new JPopupMenu.Separator(),
            // Delete
            createMenuItem(DeleteSelectedDataAction.class),
            createMenuItem(DeleteRowsAction.class),
            createMenuItem(DeleteDFFieldAction.class),
            new JPopupMenu.Separator(),
            // Properties
            createMenuItem(IJCWidgetPropertiesAction.class),
        };
    }

    private static JMenuItem createMenuItem(Class<? extends SystemAction> actionClass) {
        Action action = SystemAction.get(actionClass);
        return createMenuItem(action);
    }

    /**
     * Connects the item to the action in popup mode, so its label and enabled state come from the
     * action.
     */
    private static JMenuItem createMenuItem(Action action) {
        JMenuItem menuItem = new JMenuItem();
        Actions.connect(menuItem, action, true);
        return menuItem;
    }

    @VisibleForTesting
    SlowJChemInstancesProvider.MViewPaneEx getMvp() {
        return mvp;
    }

    /**
     * rs must not be null, because its last executed query is read before any check.
     */
    @Override
    public void setResultSet(final DFResultSet rs) {
        final boolean otherResultSet = rs != this.resultSet;
        this.resultSet = rs;
        // A query that ran before the renderer was bound gives the core at once.
        currentCore = ChemUtils.findMolCoreDescriptor(rs.getLastExecutedQuery(), getField());
        // A listener is created and registered for each new result set; the one before it stops
        // acting, as it is no longer resultSetListener.
        if (otherResultSet) {
            this.resultSetListener = new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (this == resultSetListener) {
                        if ("lastExecutedQuery".equals(evt.getPropertyName())) {
                            currentCore = ChemUtils.findMolCoreDescriptor(rs.getLastExecutedQuery(), getField());
                        }
                    }
                }
            };
            // The weak wrapper lets the result set hold the listener only as long as this renderer
            // keeps it in resultSetListener.
            this.resultSet.addPropertyChangeListener(WeakListeners.propertyChange(
                this.resultSetListener, this.resultSet));
        }
    }

    @Override
    public DFResultSet getResultSet() {
      return this.resultSet;
    }

    @Override
    public String getMouseMode() {
        return mouseMode;
    }

    @Override
    public void setMouseMode(String mouseMode) {
        this.mouseMode = mouseMode;
    }

    /**
     * f must not be null. isMarkush chooses the Markush path in getHit and the Markush flag in the
     * search options; for Markush entities the pane's R-group visibility is updated at once, based
     * on whether a hit tool is currently cached.
     */
    @Override
    public void setField(DFField f) {
        field = f;
        this.isMarkush = DFEntities.isMarkushJChemEntity(f.getEntity());
        if (isMarkush)
        {
            mvp.setRgroupsVisible(isRgroupsVisible(hitAligner != null, showRGroups));
        }
    }

    @Override
    public DFField getField() {
        return field;
    }

    @Override
    public void setPopupMenusEnabled(boolean enable) {
        mvp.setPopupMenusEnabled(enable);
    }

    @Override
    public boolean isPopupMenusEnabled() {
        return mvp.getPopupMenusEnabled();
    }

    public int getVerticalWeight() {
        return 5;
    }

    /**
     * The first table seen supplies the background only while none is set; selected rows use the
     * table's selection colour instead.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        if (table != null && background == null) {
            background = table.getBackground();
        }
        Color bgColor = isSelected ? table.getSelectionBackground() : getBackground();
        return getWidgetCellRendererComponent(toMarvinStructure(obj), bgColor, true);
    }

    /**
     * DefaultValue wrappers are unwrapped recursively; any type not listed, like null, yields
     * null, which renders as an empty cell.
     */
    private MarvinStructure toMarvinStructure(Object obj) {
         if (obj == null) {
            return null;
        }
        if (obj instanceof MarvinStructure) {
            return (MarvinStructure)obj;
        }
        else if (obj instanceof Molecule) {
            return new MarvinStructure((Molecule)obj);
        }
        else if (obj instanceof Molecule[]) {
            return new MarvinStructure((Molecule[])obj);
        }
        else if (obj instanceof DefaultValue) {
            return toMarvinStructure(((DefaultValue)obj).getConvertedValue());
        }
        else if (obj instanceof String) {
            return new MarvinStructure((String)obj);
        }
        return null;
    }

    @Override
    public JComponent getWidgetPrintRendererComponent(Object value, boolean createNewInstance) {
        return getWidgetRendererComponent(value, createNewInstance);
    }

    /**
     * Only MarvinStructure values are drawn; anything else renders empty. getNative is called
     * first so that parsing has happened and a parse error is known before the check.
     */
    @Override
    public JComponent getWidgetRendererComponent(Object value, boolean createNewInstance) {
        MarvinStructure struct =  value instanceof MarvinStructure ? (MarvinStructure)value : null;
        if (struct != null) {
            struct.getNative();
            if (struct.parseExceptionException() != null) {
                return invalidStructureLabel;
            }
        }
        return getWidgetCellRendererComponent(struct, getBackground(), false);
    }

    /**
     * Shared body of the table and widget paths. It chooses decomposed or formatted molecules,
     * then either refills the single-cell pane or rebuilds a grid. Finally it applies height,
     * background, mouse listeners and navigation mode, and returns the outer panel.
     */
    private JComponent getWidgetCellRendererComponent(MarvinStructure struct, Color bgColor, boolean inTable) {
        final boolean showRGDecomposition = isShowRGDecomposition();
        // Cleared so the warning reflects only this value; findRGroups sets it again when
        // decomposition fails.
        invalidRGDecomposition = false;
        int rgroupCols = 1;
        Molecule[] mols;
        if (struct == null) {
            mols = new Molecule[0];
        }
        else {
            if (struct.parseExceptionException() != null) {
                return invalidStructureLabel;
            }
            if (showRGDecomposition) {
                Pair<Molecule[], Integer> rgroupMols = getRGroupMols(struct);
                mols = rgroupMols.first;
                rgroupCols = rgroupMols.second;
            }
            else {
                mols = getFormattedMols(struct);
            }
        }

        // Both notes are removed on every call and added back below only when they apply to this
        // value.
        mvpPanel.remove(moreMoleculesLabel);
        mvpPanel.remove(invalidRGDecompositionLabel);

        int rows = getRowsCount();
        int cols;
        if (showRGDecomposition) {
            cols = rgroupCols;
            if (invalidRGDecomposition) {
                mvpPanel.add(invalidRGDecompositionLabel, BorderLayout.SOUTH);
            }
        }
        else {
            cols = getColumnsCount();
        }
        int cells = cols * rows;

        int molCount = mols.length;
        // The pane is reused only while no grid has been used, there is at most one molecule and
        // the layout has one cell; an empty set shows a blank molecule so the previous drawing is
        // cleared.
        if (!usedTable && molCount < 2 && cells == 1)          {
            Molecule mol = molCount != 0 ? mols[0] : new Molecule();
            mvp.setM(0, new Molecule[] {mol});
        }
        else {
            usedTable = true;
            // Any grid render replaces the pane, so the old cells and their molecules are
            // discarded.
            MouseListener mouseListener = initMvp();
            int maxCount = molCount;
            if (maxCount > cells && inTable) {
                maxCount = cells;
                this.mvpPanel.add(moreMoleculesLabel, BorderLayout.SOUTH);
            }
            // The grid is sized for at least that many cells, so small results still fill the
            // configured layout. With 5 molecules, 2 columns and 2 rows in a table, maxCount is
            // cut to 4 and the grid gets 2 rows. Outside a table all 5 are kept, giving 3 rows
            // with 2 of them visible.
            mvp.setParams(buildParams(Math.max(maxCount, cells), cols, rows));
            // The popup handler is attached after setParams, so it reaches the cells of the new
            // grid.
            for (int i = 0; i < mvp.getVisibleCellCount(); i++) {
                mvp.getVisibleCellComponent(i).addMouseListener(mouseListener);
            }
            // Only the first maxCount cells get molecules; the rest of a grid sized for more cells
            // stay empty.
            for (int i = 0; i < maxCount; i++) {
                mvp.setM(i, new Molecule[] {mols[i]});
            }
        }
        mvp.setPreferredHeight(getPreferredHeight());
        configureView(mvp, bgColor);
        // Each recorded listener is removed before being added, so a cell that already had it does
        // not get it twice.
        for (MouseListener l : this.mouseListeners) {
            for (int i = 0; i < this.mvp.getVisibleCellCount(); i++) {
                this.mvp.getVisibleCellComponent(i).removeMouseListener(l);
                this.mvp.getVisibleCellComponent(i).addMouseListener(l);
            }
        }
        String mMode = getMouseMode();
        // A real navigation mode makes the pane draggable and is used for both 2D and 3D;
        // otherwise dragging is off and rotZ is set for both.
        if (mMode != null && !mMode.equals("none")) {
            mvp.setDraggable(true);
            mvp.getUserSettings().setViewNavmode2d(mMode);
            mvp.getUserSettings().setViewNavmode3d(mMode);
            mvp.setNavmode(mMode);
        } else {
            mvp.setDraggable(false);
            String rotZ = "rotZ";
            mvp.getUserSettings().setViewNavmode2d(rotZ);
            mvp.getUserSettings().setViewNavmode3d(rotZ);
        }
        return mvpPanel;
    }

    /**
     * Builds the pane's newline-separated grid parameters. For 5 molecules, 2 columns and 3
     * visible rows: rows=ceil(2.5)=3, cols=2, visibleCols=2 and visibleRows=min(3,3)=3. With 2
     * molecules, the same 2 columns and 3 rows, the grid has 1 row and shows 1.
     */
    private static String buildParams(int moleculeCount, final int cols, final int rows) {
        double totalRowsD = (double)moleculeCount / cols;
        int totalRows = (int)Math.ceil(totalRowsD);

        StringBuilder buf = new StringBuilder();
        buf.append("rows="); // NOI18N
        buf.append(totalRows);
        buf.append('\n');
        buf.append("cols="); // NOI18N
        buf.append(cols);
        buf.append('\n');
        buf.append("visibleCols="); // NOI18N
        buf.append(cols);
        buf.append('\n');
        buf.append("visibleRows="); // NOI18N
        buf.append(Math.min(rows, totalRows));
        buf.append('\n');
        buf.append("border=1\n"); // NOI18N
        return buf.toString();
    }

    /**
     * Standardizes in place and returns the same object. On a license or argument failure the
     * molecule is returned as it is at that point and a status message is shown, while the license
     * case also opens a dialog; other exceptions propagate.
     */
    private Molecule standardizeMolecule(Standardizer szr, Molecule molecule) {
        if (szr != null) {
            try {
                szr.standardize(molecule);
            } catch (LicenseException ex) {
                IJCCoreUtils.showLicenseExpiredDialog(ex, false);
                showStatusMessage(MSG_STANDARDIZER_LICENSE_ERROR);
            } catch (IllegalArgumentException ex) {
                showStatusMessage(MSG_STANDARDIZER_SEARCH_ERROR);
                LOG.log(Level.INFO, ex.getMessage(), ex);
            }
        }
        return molecule;
    }

    private void showStatusMessage(String msg) {
        StatusDisplayer.getDefault().setStatusText(msg);
    }

    /**
     * Values below 1 throw; once a grid is in use, the current pane's table options also get the
     * new row limit.
     */
    public void setRowsCount(int count) {
        if (count < 1) {
            throw new IllegalArgumentException( getMessage("StructureRenderer.msg.oneRow"));
        }
        rowsCount = count;
        if (usedTable) {
            mvp.getTableSupport().getTableOptions().setMaxRows(getRowsCount());
        }
    }

    /**
     * Same rule as setRowsCount, but for columns and the pane's column limit.
     */
    public void setColumnsCount(int count) {
        if (count < 1) {
            throw new IllegalArgumentException(getMessage("StructureRenderer.msg.oneColumn"));
        }
        columnsCount = count;
        if (usedTable) {
            mvp.getTableSupport().getTableOptions().setMaxCols(count);
        }
    }

    public int getRowsCount() {
        return rowsCount;
    }

    public int getColumnsCount() {
        return columnsCount;
    }

    /**
     * Only R-group molecules and reactions get a size, 80% of the main window in each direction,
     * so a 1600x1000 window gives 1280x800; for everything else null leaves the size to the
     * caller.
     */
    @Override
    public Dimension getPreferredViewerSize(Object value) {
        MarvinStructure structure = MarvinStructure.valueOf(value);
        Molecule mol = structure != null ? structure.getNative() : null;
        if (mol != null && (mol instanceof RgMolecule || mol.isReaction())) {
            Frame mainWindow = WindowManager.getDefault().getMainWindow();
            int xSize = (int) (mainWindow.getSize().getWidth() * 0.8);
            int ySize = (int) (mainWindow.getSize().getHeight() * 0.8);
            return new Dimension(xSize, ySize);
        }
        return null;
    }

    /**
     * Builds a separate pane for the pop-up viewer, so the cell pane is left untouched. A single
     * R-group molecule goes to the compact Markush viewer. Otherwise every molecule is shown in a
     * grid with no truncation, using this renderer's display settings.
     */
    @Override
    public JComponent createViewer(Object value) {
        Molecule[] mols = new Molecule[0];
        int rowCount = getRowsCount();
        int colCount = getColumnsCount();
        MarvinStructure structure = MarvinStructure.valueOf(value);
        if (structure != null) {
            if (isShowRGDecomposition()) {
                Pair<Molecule[], Integer> rgroupMols = getRGroupMols(structure);
                mols = rgroupMols.first;
                colCount = rgroupMols.second;
            }
            else {
                mols = getFormattedMols(structure);
            }
        }
        // An empty set still gets one blank molecule, so the viewer always has something to show.
        if (mols.length == 0) {
            mols = new Molecule[] {
                new Molecule(),
            };
        }
        MViewPane mview = (MViewPane)SlowJChemInstancesProvider.getMViewPaneProvider().getNew();
        if (mols.length == 1) {
            if(mols[0] instanceof RgMolecule) {
                // Hit colours are read from a copy of the shared options, and ALL is used so every
                // R-group definition stays in the compact viewer.
                final MoleculeViewEditOptions option = options.deepCopy();

                Optional<HitColoringAndAlignmentOptions> hitOpts = createHitCAOptions(option, highlightAlign, ShowRGroupAction.ShowRGroup.ALL);
                final ChemUtils.MolCoreDescriptor mcd;
                // The core is looked up again from the result set instead of using currentCore, so
                // the viewer follows the latest query even if the renderer has not rendered since.
                if (resultSet != null) {
                    mcd = ChemUtils.findMolCoreDescriptor(resultSet.getLastExecutedQuery(), getField());
                } else {
                    mcd = null;
                }
                final HitDisplayTool hdt;
                if (hitOpts.isPresent() && mcd != null && mcd.getMoleculeCore() != null) {
                    hdt = createHitDisplayTool(mcd, hitOpts.get(), isMarkush);
                } else {
                    hdt = null;
                }
                // Formats the structure's native molecule with caching off, so this tool's output
                // does not go into the HIT_DISPLAY cache keyed by the renderer's version.
                Molecule[] formattedMols = formatMols(new Molecule[] {structure.getNative()}, structure, hdt, false);

                CompactMarkushViewer viewer = new CompactMarkushViewer(formattedMols[0]);
                viewer.setStructuresInTreeVisible(false);
                viewer.setPreferredSize(getPreferredViewerSize(value));
                return viewer;
            }
            mview.setM(0, new Molecule[] {mols[0]});
        }
        else {
            mview.setParams(buildParams(mols.length, colCount, rowCount));
            mview.setDetachable(false);
            for (int i = 0; i < mols.length; i++) {
                mview.setM(i, new Molecule[] {mols[i]});
            }
        }
        // Takes the cell pane's user settings, then applies each display flag from this renderer
        // before setting the background.
        mview.setUserSettings(this.mvp.getUserSettings());
        mview.setAtomMappingVisible(this.isAtomMappingVisible());
        mview.setAtomNumbersVisible(this.isAtomNumbersVisible());
        mview.setBondLengthVisible(this.isBondLengthVisible());
        mview.setDownWedge(this.getDownWedge());
        mview.setEzVisible(this.isEzVisible());
        mview.setGrinvVisible(this.isGrinvVisible());
        mview.setSgroupDataFormatted(this.isSgroupDataFormatted());
        mview.setImplicitH(this.getImplicitH());
        mview.setLonePairsVisible(this.isLonePairsVisible());
        configureView(mview, this.getBackground());
        // With no extra items, the viewer's right-click menu has no sort, edit, query or delete
        // entries.
        MouseListener mouseListener = customizeMViewPopupMenu(mview, null);
        for(int i = 0; i < mview.getVisibleCellCount(); i++) {
            mview.getVisibleCellComponent(i).addMouseListener(mouseListener);
        }
        return mview;
    }

    /**
     * The colour goes to the component, the molecule background and both the 2D and 3D settings,
     * so it holds whichever dimension is drawn.
     */
    private void configureView(MViewPane mview, Color bgColor) {
        mview.setMolbg(bgColor);
        mview.setBackground(bgColor);
        UserSettings uset = mview.getUserSettings();
        uset.setViewMolbg2d(bgColor);
        uset.setViewMolbg3d(bgColor);
    }

    /**
     * Turns off the pane's built-in popups. The returned adapter builds a new menu on each right
     * click, so access rights and menu contents are read at the time of the click.
     */
    private MouseListener customizeMViewPopupMenu(final MViewPane mview, final Component[] additionalMenuItems) {
        mview.setPopupMenusEnabled(false);
        return new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (MouseClickHandler.isRightClick(e)) {
                    showPopupMenu(e);
                }
            }

            private void showPopupMenu(MouseEvent e) {
                buildMViewPopupMenu(mview, additionalMenuItems).show(mview, e.getX(), e.getY());
            }
        };
    }

    private static void addActionToMenu(JPopupMenu menu, Class<? extends CookieAction> actionClass) {
        Action action = SystemAction.get(actionClass);
        JMenuItem menuItem = new JMenuItem();
        Actions.connect(menuItem, action, true);
        menu.add(menuItem);
    }

    /**
     * Needs a bound field, because the schema comes from its entity. Save-as needs export rights
     * and a non-mol-only export format; the edit menu needs both edit and export rights; the tools
     * menu needs only edit rights.
     */
    private JPopupMenu buildMViewPopupMenu(MViewPane mview, Component[] additionalMenuItems) {
        JPopupMenu jpop = new JPopupMenu();
        addActionToMenu(jpop, SortAscAction.class);
        addActionToMenu(jpop, SortDescAction.class);
        addActionToMenu(jpop, UnsortAllAction.class);
        jpop.addSeparator();

        DFSchema schema = field.getEntity().getSchema();
        boolean canExport = AccessControls.canExportStructures(schema)
                && !StructureExportFormat.isExportMolOnly();
        boolean canEdit = AccessControls.canEditData(schema);

        if (canExport) {
            mview.makeSaveAsMenu(jpop);
        }
        if (canEdit && canExport) {
            JMenu editMenu = new JMenu(NbBundle.getMessage(StructureRenderer.class, "StructureRenderer.lbl.editMenu")); // NOI18N

            mview.makeEditMenu(editMenu);

            // cleanup edit menu
            final String actionCommandPaste = "paste";  // NOI18N
            final String actionCommandEdit = "msketch";  // NOI18N
            boolean foundPaste = false;
            boolean foundEdit = false;
            // j holds the current item count and is lowered when an item is removed; the loop
            // stops early once both the paste and sketch items have been handled.
            for (int i = 0, j = editMenu.getItemCount(); i < j; i++) {
                JMenuItem item = editMenu.getItem(i);
                if (item != null) {
                    String actionCommand = item.getActionCommand();
                    if (actionCommandPaste.equals(actionCommand)) {
                        // replace the default paste action with the IJC paste action
                        item.setAction(new IjcPasteAction());
                        foundPaste = true;
                    } else if (actionCommandEdit.equals(actionCommand)) {
                        editMenu.remove(item);
                        // The next item now stands at this index, and there is one item less.
                        i--;
                        j--;
                        foundEdit = true;
                    }
                    if (foundPaste && foundEdit) {
                        break;
                    }
                }
            }

            jpop.add(editMenu);
        }
        JMenu viewMenu = new JMenu(NbBundle.getMessage(StructureRenderer.class, "StructureRenderer.lbl.viewMenu")); // NOI18N
        mview.makeViewMenu(viewMenu);
        jpop.add(viewMenu);
        if (canEdit) {
            jpop.add(mview.addToolsMenu(jpop));
        }
        if (additionalMenuItems != null && additionalMenuItems.length > 0) {
            jpop.addSeparator();
            for (Component item : additionalMenuItems) {
                jpop.add(item);
            }
        }
        return jpop;
    }

    /**
     * Without a tool the input is returned as it is. A cached array is used only when it matches
     * the current tool version and has the same length. Each molecule without a hit keeps its
     * original form. Any search, supergraph or runtime failure returns the unformatted input and
     * stores nothing.
     */
    private Molecule[] formatMols(Molecule[] mols, MarvinStructure struct, HitDisplayTool hdt, boolean useCache) {
        if (hdt == null) {
            return mols;
        }
        if (useCache) {
            final Molecule[] cachedMols = (Molecule[]) struct.retrieveMolecules(HIT_DISPLAY, hitDisplayToolVersion);
            if (cachedMols != null && mols.length == cachedMols.length) {
                LOG.log(Level.FINEST, "Using already formatted molecule for version {0}", hitDisplayToolVersion);
                return cachedMols;
            }
        }
        final Molecule[] formattedMols = new Molecule[mols.length];
        try {
            for (int i = 0; i < mols.length; i++) {
                Molecule hit = getHit(mols[i], hdt);
                formattedMols[i] = hit != null ? hit : mols[i];
            }
            if (useCache) {
                struct.storeMolecules(HIT_DISPLAY, formattedMols, hitDisplayToolVersion);
            }
            return formattedMols;
        } catch (SearchException | SupergraphException | RuntimeException ex){
            LOG.log(Level.INFO, "Hit alignment failed: {0}", ex.getMessage());
            return mols;
        }
    }

    /**
     * Works on a clone, so the dissimilarity property and the aromatization never touch the
     * caller's molecule. The score is -1 when no calculator exists or fingerprinting fails. On the
     * Markush path the first returned hit is used, and null means no hit.
     */
    private Molecule getHit(Molecule mol, HitDisplayTool hdt) throws SearchException, SupergraphException {
        final Molecule clone = mol.clone();
        if(isSimilaritySearch())         {
            float dissimilarity;
            if(dissimilarityCalculator == null) {
                dissimilarity = -1;
            } else {
                try {
                    dissimilarity = dissimilarityCalculator.calculateDissimilarity(clone);
                } catch (MDGeneratorException ex) {
                    LOG.log(Level.INFO, "Error computing fingerprint for similarity.", ex);
                    dissimilarity = -1;
                }
            }
            ChemUtils.setDissimilarityScore(clone, dissimilarity);
        }

        final Molecule hit;
        if (isMarkush) {
            LOG.finer("Markush hit alignment");

            MarkushAromata ma = new MarkushAromata();
            ma.aromatize(clone);
            Molecule markush = mol.clone();
            Molecule[] hits = hdt.getHits(clone, markush, -1);
            if (hits.length > 0) {
                hit = hits[0];
            } else {
                hit = null;
            }
        } else {
            LOG.finer("Normal hit alignment");
            hit = hdt.getHit(clone);
        }
        return hit;
    }

    /**
     * Hit alignment forces the group scheme with set colouring; otherwise the chosen scheme is
     * shown, with set colouring only when it is group itself, and a null scheme falls back to cpk.
     * The colorScheme field is never changed here.
     */
    private void fixColorScheme(boolean useGroups) {
        boolean setColoringEnabled = false;
        if (useGroups) {
            mvp.setColorScheme("group");
            setColoringEnabled = true;
        } else if (colorScheme != null) {
            mvp.setColorScheme(colorScheme);
            if ("group".equals(colorScheme)) {
                setColoringEnabled = true;
            }
        } else {
            mvp.setColorScheme("cpk");
        }
        mvp.setSetColoringEnabled(setColoringEnabled);
    }

    /**
     * Decomposes only a single target that is not an R-group molecule; anything else comes back
     * unchanged with one column. Options are read from the core's map under the jchemSearchOptions
     * key, and the all-hits flag from the nested extra-options map.
     */
    @VisibleForTesting
    Pair<Molecule[], Integer> findRGroups(Molecule query, Molecule[] targets, Map<String,Object> options) {
        try {
            invalidRGDecomposition = false;
            if (targets == null || targets.length != 1 || targets[0] instanceof RgMolecule) {
                return Pair.of(targets, 1);
            }
            JChemSearchOptions searchOptions = (JChemSearchOptions) options.get("jchemSearchOptions");
            boolean allHits = false;
            @SuppressWarnings("unchecked")
            Map<String,Object> extraOptions = (Map<String,Object>) options.get("jchemSearchExtraOptions");
            if (extraOptions != null) {
                Boolean value = (Boolean)extraOptions.get("rgroupAllHits");
                allHits = value != null && value;
            }

            RGroupDecomposition rgd = new RGroupDecomposition();
            rgd.setQuery(query);
            rgd.setSearchOptions(searchOptions);
            rgd.setTarget(targets[0]);
            rgd.setAlign(true);
            rgd.setAttachmentType(1);
            // In all-hits mode the ligand table is flattened row by row, with short rows padded
            // with blank molecules up to the widest row, so every row takes the same number of
            // cells.
            if (allHits) {
                Molecule[][] table = rgd.findLigandTable(0, 1);
                if (table == null) {
                    return Pair.of(targets, 1);
                }
                int cols = 1;
                for (Molecule[] row : table) {
                    cols = Math.max(cols, row.length);
                }
                List<Molecule> mols = new ArrayList<Molecule>();
                for (Molecule[] row : table) {
                    mols.addAll(Arrays.asList(row));
                    if (row.length < cols) {
                        for (int i = 0; i < (cols - row.length); i++) {
                            mols.add(new Molecule());
                        }
                    }
                }
                // The core entry may be removed here, and the grid then loses its column, as the
                // header does.
                Molecule[] ret = filterRGroupDecomposition(mols.toArray(new Molecule[mols.size()]));
                // Columns shrink by the number of entries the filter removed: one row [core, R1,
                // R2] gives cols 3, and HIDE_CORE leaves 2 entries and 2 columns.
                return Pair.of(ret, cols - (mols.size() - ret.length));
            } else {
                Molecule[] ret = rgd.findLigandTableRow(1);
                Molecule[] shown = ret == null ? null : filterRGroupDecomposition(ret);
                // In single-row mode the column count is simply the number of entries shown; a
                // null row falls back to the undecomposed target.
                return ret == null
                        ? Pair.of(targets, 1)
                        : Pair.of(shown, shown.length);
            }
        } catch (SearchException se) {
            // A failed decomposition shows the target unchanged and sets the flag, which puts the
            // warning label under the grid.
            LOG.log(Level.INFO, se.getMessage(), se);
            // ignore, we are just showing the only Mol
            invalidRGDecomposition = true;
        } catch (ArrayIndexOutOfBoundsException aioob) {
            LOG.log(Level.INFO, aioob.getMessage(), aioob);
            invalidRGDecomposition = true;
        }
        return Pair.of(targets, 1);
    }

    /**
     * With no result set it returns null and, when modifyRenderer is set, clears the core and
     * query and restores the chosen scheme. The cached tool is returned when it exists, no colour
     * change is pending and the query object is the same. Otherwise the core, calculator and
     * options are recomputed, and a tool is built only when a core exists and highlighting is not
     * NONE.
     */
    private HitDisplayTool setupHitDisplay(boolean colorSchemaHasChanged, boolean modifyRenderer) {
        if (resultSet == null ) {
            if (modifyRenderer) {
                currentCore = null;
                currentQuery = null;
                fixColorScheme(false);
            }
            return null;
        }
        final DFTermExpression query = resultSet.getLastExecutedQuery();
        if (hitAligner != null && !colorSchemaHasChanged && (currentQuery == query)) {
            return hitAligner;
        }
        currentQuery = query;
        currentCore = ChemUtils.findMolCoreDescriptor(query, getField());
        updateDissimilarityCalculator();
        Optional<HitColoringAndAlignmentOptions> maybeHitOptions = createHitCAOptions(this.options, highlightAlign,
            showRGroups);
        HitDisplayTool ha = null;
        if (currentCore != null && maybeHitOptions.isPresent()) {
            ha = createHitDisplayTool(currentCore, maybeHitOptions.get(), isMarkush);
        }
        // Only the renderer's own path updates the pane and bumps the cache version; the version
        // rises even when no tool could be built, so stale formatted molecules are never reused.
        if (modifyRenderer) {
            mvp.setRgroupsVisible(isRgroupsVisible(ha != null, showRGroups));
            fixColorScheme(ha != null);
            hitDisplayToolVersion++;
            LOG.log(Level.FINE, "Created new hit display tool version {0}", hitDisplayToolVersion);
        }
        return ha;
    }

    /**
     * Must run after currentCore is assigned; it builds a calculator only for a bound field with a
     * core and a search type of 3, passing in the entity's standardizer.
     */
    private void updateDissimilarityCalculator() {
        if (field == null || getCurrentMoleculeCore() == null || !isSimilaritySearch()) {
            dissimilarityCalculator = null;
        } else {
            this.dissimilarityCalculator = DissimilarityCalculatorFactory.create(
                field.getEntity(),
                getCurrentMoleculeCore(),
                getJCSearchOptions(currentCore),
                findStandardizer()
            );
        }
    }

    private boolean isSimilaritySearch() {
        if (currentCore == null) {
            return false;
        }
        return getJCSearchOptions(currentCore).getSearchType() == 3;
    }

    /**
     * Needs a bound field. It reads the entity's standardizer lazily and records its hash code,
     * and registers one weak config listener. That listener clears the standardizer, hash and hit
     * tool on the event thread, so the next call re-reads them and the old caches miss. An entity
     * with no standardizer gives null, and the lookup is retried on each call.
     */
    private Standardizer findStandardizer() {
        if (standardizer == null) {
            DFEntity entity = field.getEntity();
            if (entity instanceof StructureEntityCapability) {
                this.standardizer = ((StructureEntityCapability)entity).getStandardizer();
            }
            if (standardizer != null) {
                standardizerHashCode = standardizer.hashCode();
                if (standardizerListener == null) {
                    standardizerListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            if ("standardizerConfig".equals(evt.getPropertyName())) {
                                UIUtilities.invokeInAwtOrLater(() -> {
                                    LOG.fine("Standardizer changed");
                                    standardizer = null;
                                    standardizerHashCode = 0;
                                    hitAligner = null;
                                });
                            }
                        }
                    };
                    entity.addPropertyChangeListener(WeakListeners.propertyChange(standardizerListener, entity));
                }
            }
        }
        return standardizer;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }

    @Override
    public void setPreferredHeight(int preferredHeight) {
        this.preferredHeight = preferredHeight;
    }

    @Override
    public String getColorScheme() {
        return colorScheme;
    }

    /**
     * A name outside COLOR_SCHEME_TAGS, null included, throws IllegalArgumentException; the same
     * scheme does nothing. A change forces a hit tool rebuild even for an unchanged query, then
     * notifies the property listeners.
     */
    @Override
    public void setColorScheme(String colorScheme) {
        boolean found = false;
        for (String s : COLOR_SCHEME_TAGS) {
            if (s.equals(colorScheme)) {
                found = true;
                break;
            }
        }

        if (!found) {
            throw new IllegalArgumentException();
        }

        String oldScheme = this.colorScheme;
        if (!this.colorScheme.equals(colorScheme)) {
            this.colorScheme = colorScheme;
            this.hitAligner = setupHitDisplay(true, true);

            fireEvent(new PropertyChangeEvent(
                this, "colorScheme", oldScheme, colorScheme));
        }
      }

    public static final String RENDERING_STYLE_WIREKNOBS = "wireknobs";

    /**
     * Maps the wireknobs rendering style to wireframe.
     */
    private String substituteRendering(String rendering) {
        // Any other value, null included, passes through unchanged.
        return RENDERING_STYLE_WIREKNOBS.equals(rendering)
            ? RenderingStyle.WIREFRAME.toString()
            : rendering;
    }
    @Override
    public String getRendering2D() {
        String rendering = mvp.getUserSettings().getViewRendering2d();
        return substituteRendering(rendering);
    }

    /**
     * Sets both the pane's active rendering and its stored 2D setting.
     */
    @Override
    public void setRendering2D(String rendering) {
        rendering = substituteRendering(rendering);
        mvp.setRendering(rendering);
        mvp.getUserSettings().setViewRendering2d(rendering);
    }

    @Override
    public String getRendering3D() {
        String rendering = mvp.getUserSettings().getViewRendering3d();
        return substituteRendering(rendering);
    }

    /**
     * The 2D style is read before the 3D one is stored and applied again afterwards, so the pane's
     * active rendering stays at the 2D value.
     */
    @Override
    public void setRendering3D(String rendering) {
        String render2d = getRendering2D();
        rendering = substituteRendering(rendering);
        mvp.getUserSettings().setViewRendering3d(rendering);
        setRendering2D(render2d);
    }

    @Override
    public String getImplicitH() {
        return this.mvp.getImplicitH();
    }

    @Override
    public void setImplicitH(String implicitH) {
        this.mvp.setImplicitH(implicitH);
    }

    @Override
    public Color getBackground() {
        return background != null ? background : DEFAULT_BACKGROUND_COLOR;
    }

    @Override
    public void setBackground(Color background) {
        this.background = background;
    }

    /**
     * These display flags, like the atom size, radius and thickness values below, are read and
     * written on the current pane only; the renderer keeps no copy of its own.
     */
    @Override
    public boolean isEzVisible() {
        return mvp.isEzVisible();
    }

    @Override
    public void setEzVisible(boolean visible) {
        this.mvp.setEzVisible(visible);
    }

    @Override
    public boolean isLonePairsVisible() {
        return mvp.getLonePairsVisible();
    }

    @Override
    public void setLonePairsVisible(boolean visible) {
        this.mvp.setLonePairsVisible(visible);
    }

    @Override
    public boolean isBondLengthVisible() {
        return mvp.isBondLengthVisible();
    }

    @Override
    public void setBondLengthVisible(boolean visible) {
        this.mvp.setBondLengthVisible(visible);
    }

    @Override
    public boolean isAtomMappingVisible() {
        return mvp.isAtomMappingVisible();
    }

    @Override
    public void setAtomMappingVisible(boolean visible) {
        this.mvp.setAtomMappingVisible(visible);
    }

    @Override
    public boolean isAtomNumbersVisible() {
        return mvp.isAtomNumbersVisible();
    }

    @Override
    public void setAtomNumbersVisible(boolean visible) {
        this.mvp.setAtomNumbersVisible(visible);
    }

    // graph invariant coloring
    @Override
    public boolean isGrinvVisible() {
        return mvp.isGrinvVisible();
    }

    @Override
    public void setGrinvVisible(boolean value) {
        mvp.setGrinvVisible(value);
    }

    @Override
    public boolean isSgroupDataFormatted() {
        return mvp.isSgroupDataFormatted();
    }

    @Override
    public void setSgroupDataFormatted(boolean formatted) {
        mvp.setSgroupDataFormatted(formatted);
    }

    public void setDownWedge(String downWedge) {
        mvp.setDownWedge(downWedge);
    }

    public String getDownWedge() {
        return mvp.getDownWedge();
    }

    @Override
    public boolean isDisplay2D() {
        return display2D;
    }

    /**
     * No cache reset is needed, because getMols checks this flag on every call and the 2D and
     * native caches use separate keys.
     */
    public void setDisplay2D(boolean display2D) {
        this.display2D = display2D;
    }

    @Override
    public boolean isDisplayStandardizedStrucuture() {
        return displayStandardizedStructure;
    }

    @Override
    public double getAtomSize() {
        return mvp.getAtomsize();
    }

    @Override
    public void setAtomSize(double size) {
        mvp.setAtomsize(size);
    }

    @Override
    public double getBallRadius() {
        return mvp.getBallRadius();
    }

    @Override
    public void setBallRadius(double radius) {
        mvp.setBallRadius(radius);
    }

    @Override
    public double getStickThickness() {
        return mvp.getStickThickness();
    }

    @Override
    public void setStickThickness(double thickness) {
        mvp.setStickThickness(thickness);
    }

    @Override
    public double getWireThickness() {
        return mvp.getWireThickness();
    }

    @Override
    public void setWireThickness(double thickness) {
        mvp.setWireThickness(thickness);
    }

    @Override
    public double getBondSpacing() {
        return mvp.getBondSpacing();
    }

    @Override
    public void setBondSpacing(double spacing) {
        mvp.setBondSpacing(spacing);
    }

    /**
     * Builds a new menu with the extra items on each call, from the current pane.
     */
    @Override
    public JPopupMenu getPopup() {
        return buildMViewPopupMenu(mvp, createExtraPopupItems());
    }

    @Override
    public ShowRGroupAction.ShowRGroup getShowRGroups() {
        return showRGroups;
    }

    /**
     * Dropping the hit tool makes the next render use the new Markush display mode and
     * unused-definition setting. Visibility is worked out as if not aligning, so RELEVANT hides
     * R-groups until a tool exists. Setting molecule 0 again makes the pane redraw with the new
     * visibility.
     */
    @Override
    public void setShowRGroups(ShowRGroupAction.ShowRGroup which) {
        if (which == showRGroups) {
            return;
        }
        ShowRGroupAction.ShowRGroup oldValue = showRGroups;
        showRGroups = which;
        hitAligner = null;
        boolean rGroupsAreVisible = isRgroupsVisible(false, showRGroups);
        if (mvp.isRgroupsVisible() != rGroupsAreVisible) {
            mvp.setRgroupsVisible(rGroupsAreVisible);
            mvp.setM(0, new Molecule[]{mvp.getM(0)});
        }
        mvp.repaint();
        fireEvent(new PropertyChangeEvent(this, "showRGroups", oldValue, showRGroups));
        fireChangeEvent();
    }

    public int getChiralitySupport() {
        return mvp.getChiralitySupport();
    }

    public void setChiralitySupport(int support) {
        mvp.setChiralitySupport(support);
    }

    /**
     * Stored as the text "true" or "false"; the getter also accepts "on", ignoring case.
     */
    public void setAbsoluteLabelVisible(boolean visible) {
        mvp.getUserSettings().setAbsoluteLabelVisible(Boolean.toString(visible));
    }

    public boolean isAbsoluteLabelVisible() {
        String absoluteLabelVisible = mvp.getUserSettings().getAbsoluteLabelVisible();
        return "on".equalsIgnoreCase(absoluteLabelVisible) || "true".equalsIgnoreCase(absoluteLabelVisible);
    }

    /**
     * Turning this on for a bound field whose entity has no standardizer shows an error and leaves
     * the flag unchanged; with no field bound the flag is set without that check.
     */
    public void setDisplayStandardizedStrucuture(boolean standardized) {
        if (standardized && field != null && findStandardizer() == null) {
            Dialogs.showError(getMessage("ERR_displayStandardizedStructure"));
        } else {
            displayStandardizedStructure = standardized;
        }
    }

    @Override
    public void addUserSettingsTo(Properties props) {
        props.putAll(mvp.getUserSettings().getPropertyMap());
    }

    /**
     * Print path: a String is parsed into a structure, and any other non-structure value becomes
     * an empty structure. The row count always comes from the field, while the column count comes
     * from decomposition or the configured columns.
     */
    public void render(Graphics2D g2d, Rectangle2D rect2d, Object value) {
        final Molecule[] mols;
        MarvinStructure structure;
        int cols;

        if (value instanceof MarvinStructure) {
            structure = (MarvinStructure) value;
        } else if (value instanceof String) {
            structure = new MarvinStructure((String) value);
        } else {
            structure = new MarvinStructure();
        }
        final int rows = rowsCount;

        if (isShowRGDecomposition()) {
            Pair<Molecule[], Integer> rgroupMols = getRGroupMols(structure);
            mols = rgroupMols.first;
            cols = rgroupMols.second;
        } else {
            mols = getFormattedMols(structure);
            cols = getColumnsCount();
        }
        render(g2d, rect2d, mols, rows, cols);
    }

    /**
     * Splits the rectangle into equal integer cells; 300x200 with 2 columns and 2 rows gives
     * 150x100 cells. Molecules fill the cells row by row, and any beyond rows times columns are
     * not drawn. Each one gets a new printer carrying this renderer's settings.
     */
    private void render(Graphics2D g2d, Rectangle2D rect2d, Molecule[] mols, int rows, int columns) {
        int dx = (int) rect2d.getWidth() / columns;
        int dy = (int) rect2d.getHeight() / rows;
        int x0 = (int) rect2d.getMinX();
        int y0 = (int) rect2d.getMinY();


        Color color = g2d.getColor();
        int idx = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns && idx < mols.length; col++) {
                Molecule mol = mols[idx++];
                Rectangle r = new Rectangle(x0 + dx * col, y0 + dy * row, dx, dy);

                MolPrinter p = new MolPrinter(mol);
                p.setAbsoluteLabelsVisible(isAbsoluteLabelVisible());
                p.setImplicitH(this.getImplicitH());
                p.setEZLabelsVisible(this.isEzVisible());
                p.setBondSpacing(this.getBondSpacing());
                p.setBallRadius(this.getBallRadius());
                p.setAtomSize(this.getAtomSize());
                p.setAtomNumbersVisible(this.isAtomNumbersVisible());
                p.setAtomMappingVisible(this.isAtomMappingVisible());
                p.setChiralitySupport(this.getChiralitySupport());
                p.setColorScheme(this.getColorScheme());
                p.setBondLengthVisible(this.isBondLengthVisible());
                p.setGraphInvariantVisible(isGrinvVisible());
                p.setSgroupDataFormatted(isSgroupDataFormatted());
                p.setDownWedge(this.getDownWedge());
                p.setWireThickness(this.getWireThickness());
                // 3D rendering is used only when 2D display is off and the molecule itself is not
                // two-dimensional.
                if (!isDisplay2D() && mol.getDim() != 2) {
                    p.setRendering(getRendering3D());
                } else {
                    p.setRendering(getRendering2D());
                }
                p.setAtomSymbolsVisible(true);
                p.setLonePairsVisible(this.isLonePairsVisible());

                p.setBackgroundColor(this.getBackground());

                // Scales each molecule to the largest size that fits its cell.
                p.setScale(p.maxScale(r));
                // Restore the rendering hints right after the MolPrinter.paint() call.
                RenderingHints rhBck = (RenderingHints) g2d.getRenderingHints().clone();
                p.paint(g2d, r.getBounds());
                g2d.setRenderingHints(rhBck);
            }
        }

        g2d.setColor(Color.BLACK);
        // Lines are drawn only between cells, starting from the second row and second column, so
        // the outer edge is left to the caller's border.
        for (int row = 1; row < rows; row++) {
            int y = y0 + dy * row;
            g2d.drawLine((int) rect2d.getMinX(), y, (int) rect2d.getMaxX(), y);
        }
        for (int col = 1; col < columns; col++) {
            int x = x0 + dx * col;
            g2d.drawLine(x, (int) rect2d.getMinY(), x, (int) rect2d.getMaxY());
        }
        // When molecules were left out, a note is drawn along the bottom edge. If the text is
        // wider than half the cell area, the font shrinks: with width ratio 1.33 and font height
        // 13, the ratio becomes 2.67, giving ceil(13/2.67)=5, then ceil(5*1/2)=3 at unit scale,
        // and finally at most 10.
        if (mols.length > rows * columns) {
            g2d.setFont(g2d.getFont().deriveFont((float) WARNING_MAX_FONT_SIZE));

            String msg = getMessage("StructureRenderer.msg.notAllStructuresShown");
            FontMetrics fm = g2d.getFontMetrics();
            int size = fm.getHeight();
            double asp = fm.stringWidth(msg) / rect2d.getWidth();
            if (asp > 0.5) {
                asp = asp / 0.5;
                size = (int) Math.ceil(size / asp);
                size = (int) Math.ceil(size * g2d.getTransform().getScaleX() / 2.0);
            }
            size = Math.min(size, WARNING_MAX_FONT_SIZE);

            g2d.setFont(g2d.getFont().deriveFont((float) size));
            g2d.setColor(WARNING_FONT_COLOR);
            g2d.drawString(msg, x0, (int) rect2d.getMaxY());
        }
        // Restores the caller's colour; the font changed for the note is not restored.
        g2d.setColor(color);
    }

    /**
     * Decomposition needs the global action not set to HIDE and a current core that is an R-group
     * query.
     */
    private boolean isShowRGDecomposition() {
        return (SystemAction.get(RGroupDecompositionAction.class).getShowRGroups() != RGroupDecompositionAction.ShowRGroup.HIDE
                && (isCurrentCoreRGroupQuery()));
    }

    /**
     * With a field bound, both the field and its entity must offer structure capabilities, and
     * table types 3 and 1 are excluded. Then, with or without a field, the core must be a query
     * with at least one atom carrying an R-group number above 0.
     */
    private boolean isCurrentCoreRGroupQuery() {
        if (getField() != null) {
            final DFField fld = getField();
            final DFFieldStructureCapability fsc = DIFUtilities.findCapability(
                fld, DFFieldStructureCapability.class
            );
            if (fsc == null) {
                return false;
            }
            final StructureEntityCapability structCap = DIFUtilities.findCapability(
                fld.getEntity(), StructureEntityCapability.class
            );
            if (structCap == null) {
                return false;
            }
            final int type = structCap.getJchemTableType();
            if (3 == type || 1 == type) {
                return false;
            }
        }
        Molecule molCore = getCurrentMoleculeCore();
        if (molCore != null && molCore.isQuery()) {
            for (MolAtom atom : molCore.getAtomArray()) {
                if (atom.getRgroup() > 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Only browse mode gets a header. It is a row of centred labels with equal weights, starting
     * with an S column for the core unless the core is hidden, then one label per R-group name,
     * shifted right by one when the core column is present.
     */
    @Override
    public Component getExtraHeaderComponent(ViewMode viewMode) {
        if (viewMode != ViewMode.BROWSE) {
            return null;
        }
        List<String> rgs = getRGroupsNames();
        if (rgs.size() > 0) {
            JPanel molHeader = new JPanel();
            molHeader.setLayout(new GridBagLayout());

            RGroupDecompositionAction action = SystemAction.get(RGroupDecompositionAction.class);
            boolean filterCore = action.getShowRGroups() == RGroupDecompositionAction.ShowRGroup.HIDE_CORE;

            if (!filterCore) {
                JLabel label = new JLabel("S"); // NOI18N
                label.setHorizontalAlignment(SwingConstants.CENTER);
                MacUtil.setOpaque(label);
                molHeader.add(label, new GridBagConstraints(0, 0, 1, 1, 0.1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            }

            for (int i = 0; i < rgs.size(); i++) {
                JLabel label = new JLabel(rgs.get(i));
                label.setHorizontalAlignment(SwingConstants.CENTER);
                int offset = filterCore ? 0 : 1;
                molHeader.add(label, new GridBagConstraints(i + offset, 0, 1, 1, 0.1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                MacUtil.setOpaque(label);
            }
            MacUtil.setOpaque(molHeader);
            return molHeader;
        } else {
            return null;
        }
    }

    /**
     * Empty unless decomposition is active and a core exists; otherwise one name per atom that
     * carries an R-group number.
     */
    List<String> getRGroupsNames() {
        List<String> rgs = new ArrayList<String>();
        Molecule molCore = getCurrentMoleculeCore();
        if (isShowRGDecomposition() && molCore != null) {
            for (MolAtom atom : molCore.getAtomArray()) {
                if (atom.getRgroup() > 0) {
                    rgs.add("R" + atom.getRgroup());
                }
            }
        }
        // The names sort by R-group number, so R2 comes before R10.
        rgs.sort(Comparator.comparingInt(name -> Integer.parseInt(name.substring(1))));
        return rgs;
    }

    /**
     * Built once; it exposes this renderer and a printable header tied to it.
     */
    @Override
    public Lookup getLookup() {
        if (lookup == null) {
            InstanceContent ic = new InstanceContent();
            ic.add(this);
            ic.add(new StructurePrintableHeader(this));
            lookup = new AbstractLookup(ic);
        }
        return lookup;
    }

    /**
     * Cells get 1-unit borders on all four sides; other elements get none.
     */
    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, java.awt.geom.Rectangle2D printPosition, boolean isCell) throws JRException {
        int width = isCell ? 1 : 0;
        getTemplate(builder, printPosition, width, width, width, width);
    }

    /**
     * Adds an image element to the report's detail band. At print time its expression builds a
     * MolRenderer from the field's value, with size truncated to whole units, and this renderer,
     * fetched from the print context under a fresh parameter name. Registering the renderer under
     * that same name links the two; an XPath failure is rethrown as a JRException.
     */
    @Override
    public void getTemplate(JRXMLTemplateBuilder builder, java.awt.geom.Rectangle2D printPosition,
            double lineWidthTop, double lineWidthLeft, double lineWidthBottom, double lineWidthRight) throws JRException {
        try
        {
            String rendererName = builder.createNewParamName();
            int width = (int)printPosition.getWidth();
            int height = (int)printPosition.getHeight();
            String imageExpr = "new com.im.ijc.jrprinting.renderer.MolRenderer($P{JRPRINTCONTEXT}.getComponent(\"" + rendererName + "\"),$F{" + this.getField().getId() + "}," + width + ", " + height + ")";
            XMLBuilder b = builder.getXMLBuilder()
                .xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext())
                    .e("image");
            b = builder.addReportElement(b, printPosition).up();
            b = JRXMLTemplateBuilder.createBoxTemplate(b, lineWidthTop, lineWidthLeft, lineWidthBottom, lineWidthRight);
            b.e("graphicElement")
                    .a("stretchType", "NoStretch").up()
                .e("imageExpression").a("class", "net.sf.jasperreports.engine.JRRenderable")
                    .cdata(imageExpr).up()
                .up();
            builder.getPrintContextBuilder().addContextComponents(rendererName, this);
        } catch (XPathExpressionException ex) {
            throw new JRException(ex);
        }
    }

    @Override
    public com.chemaxon.ijc.form.api.renderers.StructureRenderer toFormsModel() {
        // Copies every setting into the forms model; the background becomes a hex string,
        // highlighting its code and the R-group mode its enum name.
        com.chemaxon.ijc.form.api.renderers.StructureRenderer faRenderer =
            new com.chemaxon.ijc.form.api.renderers.StructureRenderer();
        faRenderer.setAbsoluteLabelVisible(isAbsoluteLabelVisible());
        faRenderer.setAtomMappingVisible(isAtomMappingVisible());
        faRenderer.setAtomNumbersVisible(isAtomNumbersVisible());
        faRenderer.setAtomSize(getAtomSize());
        faRenderer.setBackground(Colors.toHexString(getBackground()));
        faRenderer.setBallRadius(getBallRadius());
        faRenderer.setBondLengthVisible(isBondLengthVisible());
        faRenderer.setBondSpacing(getBondSpacing());
        faRenderer.setChiralitySupport(getChiralitySupport());
        faRenderer.setColorScheme(getColorScheme());
        faRenderer.setColumnsCount(getColumnsCount());
        faRenderer.setDisplay2D(isDisplay2D());
        faRenderer.setDisplayStandardizedStrucuture(isDisplayStandardizedStrucuture());
        faRenderer.setDownWedge(getDownWedge());
        faRenderer.setEzVisible(isEzVisible());
        faRenderer.setGrinvVisible(isGrinvVisible());
        faRenderer.setSgroupDataFormatted(isSgroupDataFormatted());
        faRenderer.setHighlightAlign(highlightAlign.getCode());
        faRenderer.setImplicitH(getImplicitH());
        faRenderer.setLonePairsVisible(isLonePairsVisible());
        faRenderer.setMouseMode(getMouseMode());
        faRenderer.setPreferredHeight(getPreferredHeight());
        faRenderer.setRendering2D(getRendering2D());
        faRenderer.setRendering3D(getRendering3D());
        faRenderer.setRowsCount(getRowsCount());
        faRenderer.setShowWhichRGroups(getShowRGroups().name());
        faRenderer.setStickThickness(getStickThickness());
        faRenderer.setWireThickness(getWireThickness());
        return faRenderer;
    }

    /**
     * Labels only the first cell of the current pane.
     */
    public void setMolLabel(String label) {
        mvp.setL(0, label);
    }
    public void setParams(String params) {
        mvp.setParams(params);
    }

    //<editor-fold defaultstate="collapsed" desc="Listeners">
    //******************************** Listeners *********************************

    /**
     * Fires property change event for listeners.
     *
     * @param evt property change event
     */
    private void fireEvent(PropertyChangeEvent evt) {
        // Calls each registered listener directly, with no equality check between the old and new
        // values.
        for ( PropertyChangeListener pcl : pcs.getPropertyChangeListeners() ) {
            pcl.propertyChange(evt);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        synchronized (rendererSettingsListeners) {
            rendererSettingsListeners.add(listener);
        }
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        synchronized (rendererSettingsListeners) {
            rendererSettingsListeners.remove(listener);
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so a listener can add or remove
     * listeners without a concurrent modification and without holding the lock.
     */
    private void fireChangeEvent() {
        final ChangeEvent evt = new ChangeEvent(this);
        final Set<ChangeListener> copy;
        synchronized (rendererSettingsListeners) {
            copy = new HashSet<ChangeListener>(rendererSettingsListeners);
        }

        for (ChangeListener l : copy) {
            l.stateChanged(evt);
        }
    }

    //</editor-fold>

    private static String getMessage(String key) {
        return NbBundle.getMessage(StructureRenderer.class, key);
    }

    private Molecule getCurrentMoleculeCore() {
        return currentCore != null ? currentCore.getMoleculeCore() : null;
    }

    /**
     * Needs a bound field. The search options are copied from the core's options with the Markush
     * flag set. The query core is standardized on a clone with the schema's query standardizer for
     * the operator matching the search type, so the stored core stays unchanged. The entity
     * standardizer, or the shared default, is used for targets.
     */
    private HitDisplayTool createHitDisplayTool(ChemUtils.MolCoreDescriptor mcd, HitColoringAndAlignmentOptions hitOpts, boolean isMarkush) {
        LOG.fine("Creating HitDisplayTool");
        MolSearchOptions molsSearchOpts = new MolSearchOptions(2);
        molsSearchOpts.setMarkushEnabled(isMarkush);
        JChemSearchOptions jchemOpts = getJCSearchOptions(mcd);
        jchemOpts.clonecopy(molsSearchOpts);

        final DFSchema schema = field.getEntity().getSchema();
        final DFOperator operator = ChemUtils.toStructureOperator(jchemOpts.getSearchType());
        final Standardizer queryStandardizer = StructureStandardizers.getQueryStructureStandardizer(schema, operator);
        Molecule query = mcd.getMoleculeCore();
        if (queryStandardizer != null) {
            query = query.clone();
            queryStandardizer.standardize(query);
        }

        Standardizer entityStandardizer = findStandardizer();
        if(entityStandardizer == null) {
            entityStandardizer = DEFAULT_STANDARDIZER;
        }

        final HitDisplayTool ha = new HitDisplayTool(hitOpts, molsSearchOpts, query, entityStandardizer);
        ha.setLicenseEnvironment("InstantJChemLicenseEnvironment");
        return ha;
    }

    /**
     * Returns nothing when highlighting is NONE, which means no tool is built. MARKUSH_REDUCTION
     * picks display mode 1 and every other mode picks 0, unused definitions are removed only for
     * RELEVANT, and an R-group query colours homology matches with the non-hit colour.
     */
    private Optional<HitColoringAndAlignmentOptions> createHitCAOptions(MoleculeViewEditOptions _options, HitAlignmentHighlightingType highlightingType, ShowRGroupAction.ShowRGroup sg) {
        if (HitAlignmentHighlightingType.NONE.equals(highlightingType)) {
            return Optional.absent();
        }

        HitColoringAndAlignmentOptions hitOpts = new HitColoringAndAlignmentOptions();
        hitOpts.setAlignmentMode(highlightingType.getAlignMode());
        hitOpts.setColoringEnabled(highlightingType.getColoring());
        hitOpts.setHitColor(_options.getHitColor());
        hitOpts.setNonHitColor(_options.getNonHitColor());
        hitOpts.setMarkushDisplayMode(sg == ShowRGroupAction.ShowRGroup.MARKUSH_REDUCTION ? 1 : 0);
        hitOpts.setRemoveUnusedDefinitions(sg == ShowRGroupAction.ShowRGroup.RELEVANT);

        if (isCurrentCoreRGroupQuery()) {
            hitOpts.setHitHomologyColor(_options.getNonHitColor());
        }

        return Optional.of(hitOpts);
    }

    /**
     * RELEVANT shows R-groups only while hit aligning; ALL always shows them, and NO and
     * MARKUSH_REDUCTION never do.
     */
    private static boolean isRgroupsVisible(boolean isHitAligning, ShowRGroupAction.ShowRGroup showRGroups) {
        switch (showRGroups) {
        case ALL:
            return true;
        case NO:
            return false;
        case RELEVANT:
            return isHitAligning;
        case MARKUSH_REDUCTION:
            return false;
        default:
            throw new IllegalStateException("Unknown ShowRGroup state");
        }
    }

    private static JChemSearchOptions getJCSearchOptions(ChemUtils.MolCoreDescriptor core) {
        return (JChemSearchOptions)core.getSearchOptions().get("jchemSearchOptions");
    }

    /**
     * Menu entry that runs the platform's paste action, labelled from this class's bundle and
     * drawn without an icon; every other property is taken from the platform's paste action.
     */
    private static class IjcPasteAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            SystemAction.get(PasteAction.class).actionPerformed(e);
        }

        @Override
        public Object getValue(String key) {
            if (Action.NAME.equals(key)) {
                return NbBundle.getMessage(StructureRenderer.class, "StructureRenderer.lbl.pasteMenu"); // NOI18N
            }
            if (Action.SMALL_ICON.equals(key)) return null; // remove icon
            return SystemAction.get(PasteAction.class).getValue(key);
        }
    }
}
