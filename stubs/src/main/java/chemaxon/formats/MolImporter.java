// Stand-in for the chemistry toolkit's structure importer: reads the plain atom text of this stand-in.
package chemaxon.formats;

import chemaxon.struc.MolAtom;
import chemaxon.struc.Molecule;

/**
 * Reads one molecule from text. The text is read as atoms: an element symbol (an upper-case letter
 * and an optional lower-case one) or {@code R<n>} for an R-group atom. The bond and ring characters
 * {@code -=#()[]} and digits are skipped, {@code >} makes the molecule a reaction, and any other
 * character (blanks and line breaks included) is a parse error. A molecule with an R-group atom is
 * a query.
 */
public final class MolImporter {

    private static final String SKIPPED = "-=#()[]";

    private MolImporter() {
    }

    /**
     * Only atoms are kept: bonds, rings and charges are dropped, whereas the toolkit's importer
     * builds them from SMILES and other formats.
     */
    public static Molecule importMol(String text) throws MolFormatException {
        if (text == null) {
            throw new MolFormatException("no structure text");
        }
        Molecule mol = new Molecule();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == 'R' && i + 1 < n && isDigit(text.charAt(i + 1))) {
                int end = i + 1;
                while (end < n && isDigit(text.charAt(end))) {
                    end++;
                }
                int rgroup = readRgroupNumber(text, i, end);
                mol.add(new MolAtom("R", rgroup));
                mol.setQuery(true);
                i = end;
            } else if (c >= 'A' && c <= 'Z') {
                int end = i + 1;
                if (end < n && text.charAt(end) >= 'a' && text.charAt(end) <= 'z') {
                    end++;
                }
                mol.add(new MolAtom(text.substring(i, end)));
                i = end;
            } else if (c == '>') {
                mol.setReaction(true);
                i++;
            } else if (isDigit(c) || SKIPPED.indexOf(c) >= 0) {
                i++;
            } else {
                String shown = Character.isISOControl(c) ? String.format("\\u%04x", (int) c) : String.valueOf(c);
                throw new MolFormatException("unexpected character '" + shown + "' at position " + i);
            }
        }
        return mol;
    }

    private static int readRgroupNumber(String text, int start, int end) throws MolFormatException {
        int rgroup;
        try {
            rgroup = Integer.parseInt(text.substring(start + 1, end));
        } catch (NumberFormatException ex) {
            rgroup = 0;
        }
        if (rgroup <= 0) {
            throw new MolFormatException("bad R-group number at position " + start + " of \"" + text + "\"");
        }
        return rgroup;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
