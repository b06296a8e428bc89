// Stand-in for the chemistry toolkit's R-group decomposition: matches atom symbols, no chemistry.
package chemaxon.sss.search;

import chemaxon.struc.MolAtom;
import chemaxon.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits a target into the core given by an R-group query and the ligands at its R-group atoms.
 * Each non-R atom of the query takes one target atom of the same symbol; a target lacking one of
 * them has no hit ({@link SearchException}). The one hit gives the row: the query core, then one
 * molecule per R-group atom of the query (in query order), the first holding all target atoms left
 * over and the others empty.
 */
public class RGroupDecomposition {

    private Molecule query;
    private Molecule target;
    private JChemSearchOptions searchOptions;
    private boolean align;
    private int attachmentType;

    public RGroupDecomposition() {
    }

    public void setQuery(Molecule query) {
        this.query = query;
    }

    public void setTarget(Molecule target) {
        this.target = target;
    }

    public void setSearchOptions(JChemSearchOptions searchOptions) {
        this.searchOptions = searchOptions;
    }

    public void setAlign(boolean align) {
        this.align = align;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * The rows of hits {@code from} (counted from 0) up to {@code to} (excluded); the decomposition
     * has at most one hit, so this is a one-row table when the range holds index 0, else null.
     */
    public Molecule[][] findLigandTable(int from, int to) throws SearchException {
        Molecule[] row = decompose();
        if (from > 0 || to <= 0) {
            return null;
        }
        return new Molecule[][] {row};
    }

    /** The row of hit {@code number}, counted from 1; null when there is no such hit. */
    public Molecule[] findLigandTableRow(int number) throws SearchException {
        Molecule[] row = decompose();
        return number == 1 ? row : null;
    }

    /**
     * The search options, alignment and attachment type are stored but never read here, so they do
     * not change the result. In the toolkit they steer the decomposition.
     */
    private Molecule[] decompose() throws SearchException {
        if (query == null || target == null) {
            throw new SearchException("query and target must both be set");
        }
        List<MolAtom> left = new ArrayList<>(Arrays.asList(target.getAtomArray()));
        List<MolAtom> rAtoms = new ArrayList<>();
        for (MolAtom qa : query.getAtomArray()) {
            if (qa.getRgroup() > 0) {
                rAtoms.add(qa);
                continue;
            }
            int found = -1;
            for (int i = 0; i < left.size() && found < 0; i++) {
                if (left.get(i).getRgroup() == 0 && left.get(i).getSymbol().equals(qa.getSymbol())) {
                    found = i;
                }
            }
            if (found < 0) {
                throw new SearchException("target " + target + " has no atom " + qa.getSymbol() + " of query " + query);
            }
            left.remove(found);
        }
        Molecule[] row = new Molecule[1 + rAtoms.size()];
        row[0] = query.clone();
        for (int i = 0; i < rAtoms.size(); i++) {
            Molecule ligand = new Molecule();
            ligand.setDim(target.getDim());
            if (i == 0) {
                for (MolAtom a : left) {
                    ligand.add(a);
                }
            }
            row[i + 1] = ligand;
        }
        return row;
    }
}
