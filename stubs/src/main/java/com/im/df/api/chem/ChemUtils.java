// Stand-in for the host application's chemistry utilities: structure query cores and similarity scores.
package com.im.df.api.chem;

import chemaxon.sss.search.JChemSearchOptions;
import chemaxon.struc.Molecule;

import com.im.df.api.ddl.DFField;
import com.im.df.api.dml.DFOperator;
import com.im.df.api.dml.DFTermExpression;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Chemistry helpers for renderers.
 */
public final class ChemUtils {

    private static final String JCHEM_SEARCH_OPTIONS = "jchemSearchOptions";

    /** Scores set on molecules, held only as long as the molecule lives. */
    private static final Map<Molecule, Float> DISSIMILARITY_SCORES =
            Collections.synchronizedMap(new WeakHashMap<Molecule, Float>());

    private ChemUtils() {
    }

    /** The core (query molecule) of a structure search and the search options it ran with. */
    public static final class MolCoreDescriptor {

        private final Molecule moleculeCore;
        private final Map<String, Object> searchOptions;

        public MolCoreDescriptor(Molecule moleculeCore, Map<String, Object> searchOptions) {
            this.moleculeCore = moleculeCore;
            this.searchOptions = Collections.unmodifiableMap(new HashMap<>(searchOptions));
        }

        public Molecule getMoleculeCore() {
            return moleculeCore;
        }

        /**
         * The options: {@code "jchemSearchOptions"} (a JChemSearchOptions, always present) and
         * optionally {@code "jchemSearchExtraOptions"} (a map).
         */
        public Map<String, Object> getSearchOptions() {
            return searchOptions;
        }
    }

    /**
     * The core of the query for the field: the query's structure value, with the query's options.
     * Null when there is no query, the query is on another field, it carries no structure search
     * options, or its value is not a parsable structure.
     */
    public static MolCoreDescriptor findMolCoreDescriptor(DFTermExpression query, DFField field) {
        if (query == null || field == null || query.getField() != field) {
            return null;
        }
        if (!(query.getOptions().get(JCHEM_SEARCH_OPTIONS) instanceof JChemSearchOptions)) {
            return null;
        }
        MarvinStructure structure = MarvinStructure.valueOf(query.getValue());
        Molecule core = structure != null ? structure.getNative() : null;
        if (core == null) {
            return null;
        }
        return new MolCoreDescriptor(core, query.getOptions());
    }

    /** Records the molecule's dissimilarity to the query of a similarity search. */
    public static void setDissimilarityScore(Molecule mol, float dissimilarity) {
        DISSIMILARITY_SCORES.put(mol, dissimilarity);
    }

    /** The dissimilarity recorded for the molecule, NaN if none is. */
    public static float getDissimilarityScore(Molecule mol) {
        Float score = DISSIMILARITY_SCORES.get(mol);
        return score != null ? score : Float.NaN;
    }

    /**
     * The operator of a structure search type: 1 substructure, 2 full, 3 similarity, 4 full
     * fragment, 5 superstructure, 6 duplicate; null for any other number.
     */
    public static DFOperator toStructureOperator(int searchType) {
        switch (searchType) {
        case 1:
            return DFOperator.STRUCTURE_SUBSTRUCTURE;
        case 2:
            return DFOperator.STRUCTURE_FULL;
        case 3:
            return DFOperator.STRUCTURE_SIMILARITY;
        case 4:
            return DFOperator.STRUCTURE_FULL_FRAGMENT;
        case 5:
            return DFOperator.STRUCTURE_SUPERSTRUCTURE;
        case 6:
            return DFOperator.STRUCTURE_DUPLICATE;
        default:
            return null;
        }
    }
}
