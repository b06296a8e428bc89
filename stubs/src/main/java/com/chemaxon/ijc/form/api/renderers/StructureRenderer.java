// Stand-in for the host application's forms model: only what this module calls.
package com.chemaxon.ijc.form.api.renderers;

/**
 * Forms-model structure renderer: the display settings of a structure view. The inherited cf
 * field reference names the displayed field. Defaults: colour scheme "cpk", one row and one
 * column, preferred height 100, mouse mode "none", R-groups shown as "RELEVANT"; the rest
 * zero, false or null.
 */
public class StructureRenderer extends Renderer {

    private boolean absoluteLabelVisible;
    private boolean atomMappingVisible;
    private boolean atomNumbersVisible;
    private double atomSize;
    private String background;
    private double ballRadius;
    private boolean bondLengthVisible;
    private double bondSpacing;
    private int chiralitySupport;
    private String colorScheme = "cpk";
    private int columnsCount = 1;
    private boolean display2D;
    private boolean displayStandardizedStrucuture;
    private String downWedge;
    private boolean ezVisible;
    private boolean grinvVisible;
    private boolean sgroupDataFormatted;
    private String highlightAlign;
    private String implicitH;
    private boolean lonePairsVisible;
    private String mouseMode = "none";
    private int preferredHeight = 100;
    private String rendering2D;
    private String rendering3D;
    private int rowsCount = 1;
    private String showWhichRGroups = "RELEVANT";
    private double stickThickness;
    private double wireThickness;

    public boolean isAbsoluteLabelVisible() {
        return absoluteLabelVisible;
    }

    public void setAbsoluteLabelVisible(boolean absoluteLabelVisible) {
        this.absoluteLabelVisible = absoluteLabelVisible;
    }

    public boolean isAtomMappingVisible() {
        return atomMappingVisible;
    }

    public void setAtomMappingVisible(boolean atomMappingVisible) {
        this.atomMappingVisible = atomMappingVisible;
    }

    public boolean isAtomNumbersVisible() {
        return atomNumbersVisible;
    }

    public void setAtomNumbersVisible(boolean atomNumbersVisible) {
        this.atomNumbersVisible = atomNumbersVisible;
    }

    public double getAtomSize() {
        return atomSize;
    }

    public void setAtomSize(double atomSize) {
        this.atomSize = atomSize;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public double getBallRadius() {
        return ballRadius;
    }

    public void setBallRadius(double ballRadius) {
        this.ballRadius = ballRadius;
    }

    public boolean isBondLengthVisible() {
        return bondLengthVisible;
    }

    public void setBondLengthVisible(boolean bondLengthVisible) {
        this.bondLengthVisible = bondLengthVisible;
    }

    public double getBondSpacing() {
        return bondSpacing;
    }

    public void setBondSpacing(double bondSpacing) {
        this.bondSpacing = bondSpacing;
    }

    public int getChiralitySupport() {
        return chiralitySupport;
    }

    public void setChiralitySupport(int chiralitySupport) {
        this.chiralitySupport = chiralitySupport;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public int getColumnsCount() {
        return columnsCount;
    }

    public void setColumnsCount(int columnsCount) {
        this.columnsCount = columnsCount;
    }

    public boolean isDisplay2D() {
        return display2D;
    }

    public void setDisplay2D(boolean display2D) {
        this.display2D = display2D;
    }

    public boolean isDisplayStandardizedStrucuture() {
        return displayStandardizedStrucuture;
    }

    public void setDisplayStandardizedStrucuture(boolean displayStandardizedStrucuture) {
        this.displayStandardizedStrucuture = displayStandardizedStrucuture;
    }

    public String getDownWedge() {
        return downWedge;
    }

    public void setDownWedge(String downWedge) {
        this.downWedge = downWedge;
    }

    public boolean isEzVisible() {
        return ezVisible;
    }

    public void setEzVisible(boolean ezVisible) {
        this.ezVisible = ezVisible;
    }

    public boolean isGrinvVisible() {
        return grinvVisible;
    }

    public void setGrinvVisible(boolean grinvVisible) {
        this.grinvVisible = grinvVisible;
    }

    public boolean isSgroupDataFormatted() {
        return sgroupDataFormatted;
    }

    public void setSgroupDataFormatted(boolean sgroupDataFormatted) {
        this.sgroupDataFormatted = sgroupDataFormatted;
    }

    public String getHighlightAlign() {
        return highlightAlign;
    }

    public void setHighlightAlign(String highlightAlign) {
        this.highlightAlign = highlightAlign;
    }

    public String getImplicitH() {
        return implicitH;
    }

    public void setImplicitH(String implicitH) {
        this.implicitH = implicitH;
    }

    public boolean isLonePairsVisible() {
        return lonePairsVisible;
    }

    public void setLonePairsVisible(boolean lonePairsVisible) {
        this.lonePairsVisible = lonePairsVisible;
    }

    public String getMouseMode() {
        return mouseMode;
    }

    public void setMouseMode(String mouseMode) {
        this.mouseMode = mouseMode;
    }

    public int getPreferredHeight() {
        return preferredHeight;
    }

    public void setPreferredHeight(int preferredHeight) {
        this.preferredHeight = preferredHeight;
    }

    public String getRendering2D() {
        return rendering2D;
    }

    public void setRendering2D(String rendering2D) {
        this.rendering2D = rendering2D;
    }

    public String getRendering3D() {
        return rendering3D;
    }

    public void setRendering3D(String rendering3D) {
        this.rendering3D = rendering3D;
    }

    public int getRowsCount() {
        return rowsCount;
    }

    public void setRowsCount(int rowsCount) {
        this.rowsCount = rowsCount;
    }

    public String getShowWhichRGroups() {
        return showWhichRGroups;
    }

    public void setShowWhichRGroups(String showWhichRGroups) {
        this.showWhichRGroups = showWhichRGroups;
    }

    public double getStickThickness() {
        return stickThickness;
    }

    public void setStickThickness(double stickThickness) {
        this.stickThickness = stickThickness;
    }

    public double getWireThickness() {
        return wireThickness;
    }

    public void setWireThickness(double wireThickness) {
        this.wireThickness = wireThickness;
    }
}
