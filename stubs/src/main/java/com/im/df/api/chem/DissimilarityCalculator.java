// Stand-in for the host application's chemistry API: dissimilarity of molecules to a query.
package com.im.df.api.chem;

import chemaxon.descriptors.MDGeneratorException;
import chemaxon.struc.Molecule;

/**
 * Measures how far a molecule is from the query it was made for: 0 for alike, up to 1.
 */
public interface DissimilarityCalculator {

    float calculateDissimilarity(Molecule target) throws MDGeneratorException;
}
