/*
 * Renders a field's value in a browser-like panel, using a scalable image panel when the field's
 * MIME type is an image and an HTML panel otherwise. The widget and table-cell paths share one
 * cached panel, browserPanel, which is built on first use once setField has been called. Printing
 * keeps a separate non-scrolling panel, and createViewer always builds a fresh one. Callback,
 * update, cache and auto-scale calls are forwarded only to browserPanel and do nothing until it
 * exists. A right-click on any panel opens a shared popup menu, and PrintSupport, reached through
 * the lookup, writes a report image element whose renderer is registered in the print context.
 */
package com.im.ijc.renderers.impl;

import com.chemaxon.df.ui.util.MouseClickHandler;
import com.im.df.api.capabilities.DFFieldURLCapability;
import com.im.df.api.ddl.DFField;
import com.im.df.api.support.WellKnownMimeTypeXAttributes;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.actions.DeleteDFFieldAction;
import com.im.ijc.core.api.actions.DeleteRowsAction;
import com.im.ijc.core.api.actions.DeleteSelectedDataAction;
import com.im.ijc.core.api.actions.DownloadSelectedDataAction;
import com.im.ijc.core.api.actions.IJCWidgetPropertiesAction;
import com.im.ijc.core.api.actions.ReloadWidgetURLAction;
import com.im.ijc.core.api.actions.SearchByValueAction;
import com.im.ijc.core.api.actions.SearchByValueAddAction;
import com.im.ijc.core.api.actions.SortAscAction;
import com.im.ijc.core.api.actions.SortDescAction;
import com.im.ijc.core.api.actions.StartEditSelectedDataAction;
import com.im.ijc.core.api.actions.UnsortAllAction;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetRendererPopupable;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetRendererViewable;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.core.api.views.IJCWidget;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.PasteAction;
import org.openide.awt.Actions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;

/**
 * Renders URL fields and embeds them in web browser.
 *
 */
public class WebBrowserRenderer implements IJCWidgetTableCellRenderer,
		IJCWidgetRenderer,
		IJCWidgetRendererPopupable,
		RenderersBinding.Field,
		IJCWidgetRendererViewable,
		IJCWidget.RendererCallback,
		IJCWidget.Updateable,
		IJCWidget.Cacheable,
		IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.WebBrowserRenderer> {

	/**
	 * Shared by widget rendering, table-cell rendering and every forwarding method; null until one
	 * of the render methods first builds it.
	 */
	private AbstractBrowserPanel browserPanel = null;
	/**
	 * Built with scrolling off and kept apart from browserPanel, so printing never replaces the
	 * value shown on screen.
	 */
	private AbstractBrowserPanel printingBrowserPanel = null;
	private DFField field;
	/**
	 * Copied into each panel when createBrowser builds it, so a later change reaches existing
	 * panels only through AutoScaleMenuItem.
	 */
	private boolean autoScale = true;
	/**
	 * Built once by getLookup and then reused.
	 */
	private Lookup lookup = null;

	/**
	 * Reads the field's MIME type and URL capability, so setField must have been called first. The
	 * scroll flag reaches only the HTML panel. Every panel gets the same cached popup listener, so
	 * all of them open the same menu.
	 */
	private AbstractBrowserPanel createBrowser(boolean scroll) {
		String mimeType = DIFUtilities.findMimeType(field);
		AbstractBrowserPanel bPanel;
		if (WellKnownMimeTypeXAttributes.of(mimeType).isImage()) {
			bPanel = new BrowserPanelScaleableImageRenderer(isUrlField());
		} else {
			bPanel = new BrowserPanelHTMLRenderer(isUrlField(), scroll);
		}
		bPanel.setMimeType(mimeType);
		bPanel.addPopupListener(getPopupListener());
		bPanel.setAutoScale(autoScale);
		return bPanel;
	}

	@Override
	public JComponent getWidgetPrintRendererComponent(Object value, boolean createNewInstance) {
		// Without a field there is no MIME type or capability to look up, so an empty placeholder
		// is returned and nothing is cached.
		if (field == null) {
			return new JPanel();
		}
		// Reuses the print panel unless a new one is requested; the value is replaced on every
		// call.
		if (createNewInstance || printingBrowserPanel == null) {
			printingBrowserPanel = createBrowser(false);
		}
		printingBrowserPanel.setValue(value);
		return printingBrowserPanel;
	}

	@Override
	public JComponent getWidgetRendererComponent(Object value, boolean createNewInstance) {
		if (field == null) {
			return new JPanel();
		}
		// Passing createNewInstance as true drops the old panel, together with any callback widget
		// set on it, because the forwarding methods only reach the new panel.
		if (createNewInstance || browserPanel == null) {
			browserPanel = createBrowser(true);
		}
		browserPanel.setValue(value);
		return browserPanel;
	}

	/**
	 * A field counts as a URL field when it carries DFFieldURLCapability; both panel types receive
	 * this flag.
	 */
	private boolean isUrlField() {
		return DIFUtilities.findCapability(field, DFFieldURLCapability.class) != null;
	}

	@Override
	public JComponent createViewer(Object value) {
		if (field == null) {
			return new JPanel();
		}
		// The viewer gets its own panel that is not cached, and the panel is its own callback
		// widget. init runs only after the value and callback are set.
		AbstractBrowserPanel panel = createBrowser(true);
		panel.setCallbackWidget(panel, value);
		panel.setValue(value);
		panel.setAutoScale(autoScale);
		panel.init();
		panel.addPopupListener(getPopupListener());
		return panel;
	}

	@Override
	public int getVerticalWeight() {
		return 2;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// This path has no field check, so setField must come before the first cell is painted,
		// because createBrowser reads the field.
		if (browserPanel == null) {
			browserPanel = createBrowser(true);
		}
		// One panel serves every cell and each call overwrites its value, so the returned
		// component is valid only for painting the current cell.
		browserPanel.setValue(value);
		// If the table is not Updateable, the callback from an earlier call stays in place.
		if (table instanceof IJCWidget.Updateable) {
			browserPanel.setCallbackWidget((IJCWidget.Updateable) table, value);
		}
		return browserPanel;
	}

	@Override
	public Dimension getPreferredViewerSize(Object value) {
		return null;
	}

	/**
	 * Get the value of autoScale
	 *
	 * @return the value of autoScale
	 */
	@Override
	public boolean getAutoScale() {
		return autoScale;
	}

	/**
	 * Set the value of autoScale
	 *
	 * @param autoScale new value of autoScale
	 */
	public void setAutoScale(boolean autoScale) {
		// Only stores the flag; panels that already exist keep their own setting.
		this.autoScale = autoScale;
	}

	@Override
	public DFField getField() {
		return field;
	}

	@Override
	public final void setField(DFField field) {
		// Existing panels are not rebuilt; the field is read only when createBrowser runs.
		this.field = field;
	}

	@Override
	public void setCallbackWidget(IJCWidget.Updateable widget, Object value) {
		// No-op until browserPanel exists; getCallbackWidget likewise returns null until then.
		if (browserPanel != null) {
			browserPanel.setCallbackWidget(widget, value);
		}
	}

	@Override
	public IJCWidget.Updateable getCallbackWidget() {
		if (browserPanel != null) {
			return browserPanel.getCallbackWidget();
		}
		return null;
	}

	@Override
	public void releaseCallbackWidget() {
		if (browserPanel != null) {
			browserPanel.releaseCallbackWidget();
		}
	}

	@Override
	public void updateValue() {
		if (browserPanel != null) {
			browserPanel.updateValue();
		}
	}

	@Override
	public Lookup getLookup() {
		if (lookup == null) {
			// The lookup holds this renderer and one PrintSupport, and because it is built once,
			// the same PrintSupport is returned on every call.
			lookup = Lookups.fixed(this, new PrintSupport());
		}
		return lookup;
	}

	@Override
	public JPopupMenu getPopup() {
		// Built again on each right-click, so the auto-scale check box shows the current flag.
		JPopupMenu menu = new JPopupMenu();
		addActionToMenu(menu, SortAscAction.class);
		addActionToMenu(menu, SortDescAction.class);
		addActionToMenu(menu, UnsortAllAction.class);
		menu.addSeparator();
		addActionToMenu(menu, StartEditSelectedDataAction.class);
		addActionToMenu(menu, DownloadSelectedDataAction.class);
		menu.addSeparator();
		addActionToMenu(menu, ReloadWidgetURLAction.class);
		menu.addSeparator();
		addActionToMenu(menu, SearchByValueAction.class);
		addActionToMenu(menu, SearchByValueAddAction.class);
		menu.addSeparator();
		addActionToMenu(menu, CutAction.class);
		addActionToMenu(menu, CopyAction.class);
		addActionToMenu(menu, PasteAction.class);
		menu.addSeparator();
		addActionToMenu(menu, DeleteSelectedDataAction.class);
		addActionToMenu(menu, DeleteRowsAction.class);
		addActionToMenu(menu, DeleteDFFieldAction.class);
		menu.addSeparator();
		// Checks the shared browserPanel, not the panel that was clicked, so the menu of a
		// createViewer panel depends on browserPanel too.
		if (browserPanel != null && browserPanel.isImage()) {
			menu.add(new AutoScaleMenuItem(NbBundle.getMessage(WebBrowserRenderer.class, "NAME_AutoScale"), getAutoScale()));
			menu.addSeparator();
		}
		addActionToMenu(menu, IJCWidgetPropertiesAction.class);
		return menu;
	}

	/**
	 * SystemAction.get returns the shared action instance, and Actions.connect binds the item's
	 * text, enabled state and invocation to it in popup form.
	 */
	private static <T extends SystemAction> void addActionToMenu(JPopupMenu menu, Class<T> actionClass) {
		T action = SystemAction.get(actionClass);
		JMenuItem menuItem = new JMenuItem();
		Actions.connect(menuItem, action, true);
		menu.add(menuItem);
	}

	/**
	 * One listener shared by all panels, created on first use.
	 */
	private MouseListener popupListener = null;

	private MouseListener getPopupListener() {
		if (popupListener == null) {
			popupListener = new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					if (MouseClickHandler.isRightClick(e)) {
						JPopupMenu menu = getPopup();
						// The menu is placed at the press point, relative to the panel that
						// received the event.
						menu.show((Component) e.getSource(), e.getX(), e.getY());
					}
				}
			};
		}
		return popupListener;
	}

	/**
	 * Starts checked according to autoScale. Each click flips the renderer's flag rather than
	 * reading the check box, then pushes it to browserPanel and calls handleAutoScale; viewer and
	 * print panels are not updated.
	 */
	private class AutoScaleMenuItem extends JCheckBoxMenuItem implements ActionListener {

		AutoScaleMenuItem(String text, boolean selected) {
			super(text, selected);
			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setAutoScale(!getAutoScale());
			if (browserPanel != null) {
				browserPanel.setAutoScale(getAutoScale());
				browserPanel.handleAutoScale();
			}
		}
	}

	/**
	 * Resets the cached values of the browser panel, if there is one.
	 *
	 * @param resetAll passed on to the browser panel
	 */
	@Override
	public void resetCache(boolean resetAll) {
		if (browserPanel != null) {
			browserPanel.resetCache(resetAll);
		}
	}

	private class PrintSupport implements JRPrintable {

		@Override
		public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell) throws JRException {
			// Cell borders are 1 on all four sides and other borders are 0; for example, isCell
			// true gives (1, 1, 1, 1).
			int width = isCell ? 1 : 0;
			getTemplate(builder, printPosition, width, width, width, width);
		}

		@Override
		public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, double lineWidthTop, double lineWidthLeft, double lineWidthBottom, double lineWidthRight) throws JRException {

			try {
				String rendererName = builder.createNewParamName();
				// The report expression looks the print renderer up by a freshly made parameter
				// name, and the addContextComponents call below registers it under that same name;
				// both must use rendererName.
				String imageExpr = "new com.im.ijc.jrprinting.renderer.WidgetValueRenderer(((com.im.ijc.core.api.renderers.IJCWidgetPrintRenderer)"
						+ "$P{JRPRINTCONTEXT}.getComponent(\"" + rendererName + "\")), " + "$F{" + getField().getId() + "})";

				// Appends a new image element to the detail band found by XPath; the namespace
				// context resolves the jr prefix.
				XMLBuilder b = builder.getXMLBuilder().xpathFind("/jr:jasperReport/jr:detail/jr:band", new JRNamespaceContext()).e("image");

				// addReportElement places the element at printPosition, and up() returns to the
				// image element so the box can be attached to it.
				b = builder.addReportElement(b, printPosition).up();
				b = JRXMLTemplateBuilder.createBoxTemplate(b, lineWidthTop, lineWidthLeft, lineWidthBottom, lineWidthRight);

				// NoStretch keeps the image to the given rectangle; the two final up() calls move
				// the builder from imageExpression back to the band.
				b = b.e("graphicElement").a("stretchType", "NoStretch").up().
						e("imageExpression")
						.a("class", "net.sf.jasperreports.engine.JRRenderable")
						.cdata(imageExpr).up().up();

				// The print renderer wraps this renderer and is registered under rendererName, the
				// name the expression above looks up.
				builder.getPrintContextBuilder().addContextComponents(rendererName, new WebBrowserPrintRenderer(WebBrowserRenderer.this));
			} catch (XPathExpressionException ex) {
				// XPath failures are wrapped so that the method throws only JRException.
				throw new JRException(ex);
			}

		}
	}

	@Override
	public com.chemaxon.ijc.form.api.renderers.WebBrowserRenderer toFormsModel() {
		// Only autoScale carries over to the forms model; the field is not stored.
		com.chemaxon.ijc.form.api.renderers.WebBrowserRenderer faRenderer =
				new com.chemaxon.ijc.form.api.renderers.WebBrowserRenderer();
		faRenderer.setAutoScale(getAutoScale());
		return faRenderer;
	}
}
