// Stand-in for the chemistry toolkit's R-group (Markush) molecule: callers only test for this type.
package chemaxon.struc;

/**
 * A Markush structure: a molecule whose R-group atoms stand for sets of substituents.
 */
public class RgMolecule extends Molecule {

    public RgMolecule() {
    }

    @Override
    public RgMolecule clone() {
        // This molecule holds no R-group definitions, unlike the toolkit's Markush molecule.
        return (RgMolecule) super.clone();
    }
}
