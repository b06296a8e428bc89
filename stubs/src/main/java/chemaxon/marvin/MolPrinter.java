// Stand-in for the chemistry toolkit's structure printer: draws a molecule's atoms as text in a rectangle.
package chemaxon.marvin;

import chemaxon.struc.MolAtom;
import chemaxon.struc.Molecule;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws one molecule into a rectangle: the background, then the atoms as one line of text
 * ("C C O", with 1-based atom numbers when they are visible as in "C:1 C:2 O:3", "R1" for R-group atoms, a trailing
 * "&gt;" for a reaction), centred. The scale is the font size of that text. Display options with no
 * meaning for this text are kept as given.
 */
public class MolPrinter {

    /** Largest font size {@link #maxScale} gives, so a single atom does not fill a large cell. */
    public static final double MAX_SCALE = 28;

    private static final Font BASE_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 100);
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final Molecule mol;
    private final Map<String, Object> options = new HashMap<>();
    private Color backgroundColor;
    private double scale;
    private boolean atomSymbolsVisible = true;
    private boolean atomNumbersVisible;

    public MolPrinter(Molecule mol) {
        this.mol = mol;
    }

    public void setAbsoluteLabelsVisible(boolean visible) {
        options.put("absoluteLabelsVisible", visible);
    }

    public void setImplicitH(String implicitH) {
        options.put("implicitH", implicitH);
    }

    public void setEZLabelsVisible(boolean visible) {
        options.put("ezLabelsVisible", visible);
    }

    /**
     * Stored and never read here, like the other option setters; the toolkit's printer uses these
     * options when drawing.
     */
    public void setBondSpacing(double spacing) {
        options.put("bondSpacing", spacing);
    }

    public void setBallRadius(double radius) {
        options.put("ballRadius", radius);
    }

    public void setAtomSize(double size) {
        options.put("atomSize", size);
    }

    public void setAtomMappingVisible(boolean visible) {
        options.put("atomMappingVisible", visible);
    }

    public void setChiralitySupport(int support) {
        options.put("chiralitySupport", support);
    }

    public void setColorScheme(String scheme) {
        options.put("colorScheme", scheme);
    }

    public void setBondLengthVisible(boolean visible) {
        options.put("bondLengthVisible", visible);
    }

    public void setGraphInvariantVisible(boolean visible) {
        options.put("graphInvariantVisible", visible);
    }

    public void setSgroupDataFormatted(boolean formatted) {
        options.put("sgroupDataFormatted", formatted);
    }

    public void setDownWedge(String downWedge) {
        options.put("downWedge", downWedge);
    }

    public void setWireThickness(double thickness) {
        options.put("wireThickness", thickness);
    }

    public void setRendering(String rendering) {
        options.put("rendering", rendering);
    }

    public void setLonePairsVisible(boolean visible) {
        options.put("lonePairsVisible", visible);
    }

    /** When false, each atom is drawn as a dot instead of its symbol. */
    public void setAtomSymbolsVisible(boolean visible) {
        this.atomSymbolsVisible = visible;
    }

    public void setAtomNumbersVisible(boolean visible) {
        this.atomNumbersVisible = visible;
    }

    /** The colour filling the rectangle before drawing; null leaves it as it is. */
    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    /** The font size of the atom text; 0 or less fits the text to the rectangle when painting. */
    public void setScale(double scale) {
        // Here this is a font size. In the toolkit's printer the scale magnifies the molecule's 2D
        // coordinates.
        this.scale = scale;
    }

    /** The largest font size (at most {@link #MAX_SCALE}) at which the atom text fits in 90% of r. */
    public double maxScale(Rectangle r) {
        String text = atomText();
        if (text.isEmpty()) {
            return MAX_SCALE;
        }
        Rectangle2D b = BASE_FONT.getStringBounds(text, FRC);
        double perPoint = BASE_FONT.getSize2D();
        double byWidth = 0.9 * r.getWidth() * perPoint / b.getWidth();
        double byHeight = 0.9 * r.getHeight() * perPoint / b.getHeight();
        return Math.max(1, Math.min(MAX_SCALE, Math.min(byWidth, byHeight)));
    }

    /**
     * Draws the atoms as text with no bonds, whereas the toolkit's printer draws the structure
     * from its coordinates.
     */
    public void paint(Graphics2D g, Rectangle r) {
        Color oldColor = g.getColor();
        Font oldFont = g.getFont();
        Shape oldClip = g.getClip();
        g.clipRect(r.x, r.y, r.width, r.height);
        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        String text = atomText();
        if (!text.isEmpty()) {
            float size = (float) (scale > 0 ? scale : maxScale(r));
            Font font = BASE_FONT.deriveFont(size);
            g.setFont(font);
            g.setColor(textColor());
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Rectangle2D b = font.getStringBounds(text, g.getFontRenderContext());
            float x = (float) (r.getCenterX() - b.getWidth() / 2);
            float y = (float) (r.getCenterY() - b.getHeight() / 2 - b.getY());
            g.drawString(text, x, y);
        }
        g.setClip(oldClip);
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /** Black text, or white on a dark background. */
    private Color textColor() {
        if (backgroundColor != null) {
            int lum = (299 * backgroundColor.getRed() + 587 * backgroundColor.getGreen() + 114 * backgroundColor.getBlue()) / 1000;
            if (lum < 96) {
                return Color.WHITE;
            }
        }
        return Color.BLACK;
    }

    private String atomText() {
        if (mol == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        MolAtom[] atoms = mol.getAtomArray();
        for (int i = 0; i < atoms.length; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(atomSymbolsVisible ? atoms[i].toString() : "\u00b7");
            if (atomNumbersVisible) {
                sb.append(':').append(i + 1);
            }
        }
        if (mol.isReaction()) {
            sb.append(sb.length() > 0 ? " >" : ">");
        }
        return sb.toString();
    }
}
