/*
 * Shows a multi-valued text field as a list of lines, both as a table cell and as a form widget,
 * and builds a JasperReports text field for printing. Every display path calls setValue, which
 * turns the value into a String array, fills the list and sets the tooltip, then returns this same
 * panel. The field from setField is read only when building the print template.
 */
package com.im.ijc.renderers.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.im.commons.ui.Fonts;
import com.im.df.api.ddl.DFField;
import com.im.ijc.core.api.renderers.IJCWidgetRenderer;
import com.im.ijc.core.api.renderers.IJCWidgetRendererSettings;
import com.im.ijc.core.api.renderers.IJCWidgetTableCellRenderer;
import com.im.ijc.core.api.renderers.RenderersBinding;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.jrprinting.JRNamespaceContext;
import com.im.ijc.jrprinting.JRPrintUtilities;
import com.im.ijc.jrprinting.JRPrintable;
import com.im.ijc.jrprinting.JRXMLTemplateBuilder;
import com.jamesmurty.utils.XMLBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.xml.xpath.XPathExpressionException;

import net.sf.jasperreports.engine.JRException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

public class TextArrayRenderer extends JPanel implements IJCWidgetTableCellRenderer, IJCWidgetRenderer, JRPrintable,
		RenderersBinding.Field, IJCWidgetRendererSettings<com.chemaxon.ijc.form.api.renderers.TextArrayRenderer> {

	/**
	 * Wrap limit handed to IJCCoreUtils.createWrappedText when the tooltip joins several values.
	 */
	private static final int LIMIT_TOOLTIPTEXT_WRAP = 250;
	/**
	 * Assigned only after the JPanel super constructor returns, so the color setters below can see
	 * it as null.
	 */
	private final JList list = new JList();
	private DFField field;

	public TextArrayRenderer() {
		super(new BorderLayout());
		add(list);
		setBorder(BORDER);
		list.setFont(Fonts.getDefaultFont());
	}

	@Override
	public int getVerticalWeight() {
		return 2;
	}

	/**
	 * Only the background follows selection; the one panel is refilled and returned for every
	 * cell.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		} else {
			setBackground(table.getBackground());
		}
		setValue(value);
		return this;
	}

	/**
	 * For example 42 becomes {"42"}, null becomes an empty array, and any unmatched type becomes
	 * one localized TEXT_invalidData message.
	 */
	@VisibleForTesting
	void setValue(Object value) {
		String[] data;
		// A String[] is shown as given and may contain nulls. Any Iterable is copied, and its null
		// elements stay null as in a String[].
		if (value instanceof String[]) {
			data = (String[]) value;
		} else if (value instanceof Iterable) {
			List<?> valueList = Lists.newArrayList((Iterable<?>) value);
			data = new String[valueList.size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = Objects.toString(valueList.get(i), null);
			}
		} else if (value instanceof String) {
			data = new String[] { String.valueOf(value) };
		} else if (value instanceof Number) {
			data = new String[] { String.valueOf(value) };
		} else if (value == null) {
			data = new String[] {};
		} else {
			data = new String[] { NbBundle.getMessage(TextArrayRenderer.class, "TEXT_invalidData") };
		}
		list.setListData(data);
		// No values clear the tooltip, and one value is its own text, which is null for a null
		// element.
		switch (data.length) {
		case 0:
			setToolTipText(null);
			break;
		case 1:
			setToolTipText(data[0]);
			break;
		// Several values are joined by newlines with nulls written as "null", so {"a", null} gives
		// "a\nnull", which is then wrapped and enclosed in html and p tags so Swing renders it as
		// HTML.
		default:
			String tooltip = Joiner.on('\n').useForNull("null").join(data);
			setToolTipText(
					"<html><p>" + IJCCoreUtils.createWrappedText(tooltip, "</p><p>", LIMIT_TOOLTIPTEXT_WRAP, getFontMetrics(getFont())) + "</p></html>");

		}
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Colors are mirrored onto the list so it matches the panel; the check skips calls made
		// while the super constructor runs.
		if (list != null) {
			list.setForeground(fg);
		}
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (list != null) {
			list.setBackground(bg);
		}
	}

	@Override
	public JComponent getWidgetPrintRendererComponent(Object value, boolean createNewInstance) {
		return getWidgetRendererComponent(value, createNewInstance);
	}

	@Override
	public JComponent getWidgetRendererComponent(Object value, boolean createNewInstance) {
		setValue(value);
		return this;
	}

	@Override
	public Lookup getLookup() {
		return Lookups.singleton(this);
	}

	/**
	 * A cell gets line width 1 on all four sides, and any other placement gets 0.
	 */
	@Override
	public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, boolean isCell)
			throws JRException {
		int width = isCell ? 1 : 0;
		getTemplate(builder, printPosition, width, width, width, width);
	}

	@Override
	public void getTemplate(JRXMLTemplateBuilder builder, Rectangle2D printPosition, double lineWidthTop,
			double lineWidthLeft, double lineWidthBottom, double lineWidthRight) throws JRException {
		// Appends a textField to the report's detail band with its box, left and top alignment,
		// this panel's font and the expression $F{id}; setField must have been called first.
		try {
			XMLBuilder b = builder.getXMLBuilder().xpathFind("/jr:jasperReport/jr:detail/jr:band",
					new JRNamespaceContext());
			b = b.e("textField").a("isBlankWhenNull", "true");
			b = builder.addReportElement(b, printPosition);
			b = b.up();
			b = JRXMLTemplateBuilder.createBoxTemplate(b, lineWidthTop, lineWidthLeft, lineWidthBottom, lineWidthRight);
			b = b.e("textElement").a("textAlignment", "Left").a("verticalAlignment", "Top");
			b = builder.addFont(b, getFont());
			b = b.up().e("textFieldExpression").a("class", JRPrintUtilities.getFieldClassName(getField()))
					.cdata("$F{" + getField().getId() + "}").up().up();
		} catch (XPathExpressionException ex) {
			throw new JRException(ex);
		}
	}

	@Override
	public DFField getField() {
		return field;
	}

	@Override
	public void setField(DFField field) {
		this.field = field;
	}

	/**
	 * A new empty forms model; no state of this instance is copied into it.
	 */
	@Override
	public com.chemaxon.ijc.form.api.renderers.TextArrayRenderer toFormsModel() {
		return new com.chemaxon.ijc.form.api.renderers.TextArrayRenderer();
	}

}
