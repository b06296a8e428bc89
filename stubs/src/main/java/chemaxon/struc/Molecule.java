// Stand-in for the chemistry toolkit's molecule: atoms, dimension, query and reaction flags, clone.
package chemaxon.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A molecule reduced to its list of atoms. No bonds or coordinates are kept.
 */
public class Molecule implements Cloneable {

    private List<MolAtom> atoms = new ArrayList<>();
    private int dim;
    private boolean query;
    private boolean reaction;

    public Molecule() {
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom[] getAtomArray() {
        return atoms.toArray(new MolAtom[0]);
    }

    /** Number of spatial dimensions of the coordinates: 0 (none), 2 or 3. */
    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public boolean isQuery() {
        return query;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }

    public boolean isReaction() {
        return reaction;
    }

    public void setReaction(boolean reaction) {
        this.reaction = reaction;
    }

    /** A copy of the same class, with its own atom list. */
    @Override
    public Molecule clone() {
        try {
            Molecule copy = (Molecule) super.clone();
            // The copy shares the MolAtom objects with the original and only gets its own list.
            // The toolkit's clone copies the atoms as well.
            copy.atoms = new ArrayList<>(atoms);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Same as {@link #clone()}: there is no document beside the molecule here. */
    public Molecule cloneMoleculeWithDocument() {
        return clone();
    }

    /** The molecule as text that MolImporter reads back to the same atoms and reaction flag. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (MolAtom atom : atoms) {
            sb.append(atom);
        }
        if (reaction) {
            sb.append('>');
        }
        return sb.toString();
    }
}
