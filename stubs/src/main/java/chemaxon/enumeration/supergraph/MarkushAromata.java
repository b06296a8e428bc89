// Stand-in for the chemistry toolkit's Markush aromatization: no chemistry here.
package chemaxon.enumeration.supergraph;

import chemaxon.struc.Molecule;

/**
 * Aromatizes Markush structures. This stand-in keeps no bonds, so there is nothing to aromatize:
 * the molecule is checked and left as it is.
 */
public class MarkushAromata {

    public MarkushAromata() {
    }

    public void aromatize(Molecule mol) throws SupergraphException {
        if (mol == null) {
            throw new SupergraphException("no molecule to aromatize");
        }
    }
}
