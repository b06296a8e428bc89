// Stand-in for the host application's canvas cell API: only what this module calls.
package com.im.ijc.core.api.canvas;

import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFResultSet;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Map;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints table cells on behalf of a canvas cell renderer. Handlers are registered in the default
 * lookup or named by class. Only painting must be written; everything else defaults to no
 * config, the value itself, no background or tooltip, and support for no type.
 */
public abstract class CanvasCellHandler {

    /** Paints the value into the cell, after the cell has painted itself. */
    public abstract void onPaintComponent(Graphics g, DefaultTableCellRenderer cell, Object value);

    /** JSON text of the configuration a new renderer starts with; null for none. */
    public String getDefaultConfig() {
        return null;
    }

    /** Gives the configuration map parsed from the renderer's JSON config. */
    public void setConfig(Map<String, Object> config) {
    }

    public void setField(DFField field) {
    }

    public void setResultSet(DFResultSet resultSet) {
    }

    /** The value to paint for the cell value. */
    public Object getValue(Object value) {
        return value;
    }

    /** Background of a cell showing the value; null keeps the table's. */
    public Color getBackground(Object value) {
        return null;
    }

    public String getToolTipText(Object value) {
        return null;
    }

    /** Whether this handler paints fields of the given value class. */
    public boolean supportsType(Class<?> fieldClass) {
        return false;
    }

    public boolean supportsMimeType(String mimeType) {
        return false;
    }
}
