// Stand-in for the host application's chemistry API: makes dissimilarity calculators for similarity searches.
package com.im.df.api.chem;

import chemaxon.sss.search.JChemSearchOptions;
import chemaxon.standardizer.Standardizer;
import chemaxon.struc.Molecule;

import com.im.df.api.ddl.DFEntity;

/**
 * Makes the calculator of a similarity search. Molecules here are atom lists, so the measure
 * compares atom counts: {@code 1 - min(q, t) / max(q, t)} for q query and t target atoms (0 when
 * both are empty). The entity, options and standardizer do not change this measure.
 */
public final class DissimilarityCalculatorFactory {

    private DissimilarityCalculatorFactory() {
    }

    public static DissimilarityCalculator create(DFEntity entity, Molecule query, JChemSearchOptions options,
            Standardizer standardizer) {
        final int queryAtoms = query == null ? 0 : query.getAtomArray().length;
        return new DissimilarityCalculator() {
            @Override
            public float calculateDissimilarity(Molecule target) {
                int targetAtoms = target == null ? 0 : target.getAtomArray().length;
                int max = Math.max(queryAtoms, targetAtoms);
                if (max == 0) {
                    return 0f;
                }
                return 1f - (float) Math.min(queryAtoms, targetAtoms) / max;
            }
        };
    }
}
