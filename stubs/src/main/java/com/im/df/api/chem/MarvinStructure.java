// Stand-in for the host application's structure value: text or molecules, parsed with the chemistry stand-in.
package com.im.df.api.chem;

import chemaxon.formats.MolFormatException;
import chemaxon.formats.MolImporter;
import chemaxon.struc.Molecule;

import com.im.df.api.support.DefaultValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A structure given as text, as a molecule or as molecules. Text is parsed on first use, one
 * molecule per non-blank line; if a line cannot be parsed the structure holds no molecules and
 * {@link #parseExceptionException()} gives the error. Molecules derived from this structure (e.g.
 * standardized ones) can be cached under a key and a version.
 */
public class MarvinStructure implements Structure {

    private final String text;
    private Molecule[] molecules;
    private Exception parseError;
    private final Map<String, CacheEntry> cache = new HashMap<>();

    /** An empty structure. */
    public MarvinStructure() {
        this.text = null;
        this.molecules = new Molecule[0];
    }

    /** A structure given as text, one molecule per line. */
    public MarvinStructure(String text) {
        this.text = text;
    }

    public MarvinStructure(Molecule molecule) {
        this.text = null;
        this.molecules = molecule == null ? new Molecule[0] : new Molecule[] {molecule};
    }

    public MarvinStructure(Molecule[] molecules) {
        this.text = null;
        List<Molecule> list = new ArrayList<>();
        if (molecules != null) {
            for (Molecule m : molecules) {
                if (m != null) {
                    list.add(m);
                }
            }
        }
        this.molecules = list.toArray(new Molecule[0]);
    }

    /**
     * The value as a structure: a structure itself, or one made from a molecule, molecules, text or
     * a default value holding one of these; null for null and for other values.
     */
    public static MarvinStructure valueOf(Object value) {
        if (value instanceof MarvinStructure) {
            return (MarvinStructure) value;
        } else if (value instanceof Molecule) {
            return new MarvinStructure((Molecule) value);
        } else if (value instanceof Molecule[]) {
            return new MarvinStructure((Molecule[]) value);
        } else if (value instanceof String) {
            return new MarvinStructure((String) value);
        } else if (value instanceof DefaultValue) {
            return valueOf(((DefaultValue) value).getConvertedValue());
        }
        return null;
    }

    private synchronized Molecule[] parsed() {
        if (molecules == null) {
            List<Molecule> list = new ArrayList<>();
            try {
                for (String line : text.split("\r\n|\r|\n")) {
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty()) {
                        list.add(MolImporter.importMol(trimmed));
                    }
                }
            } catch (MolFormatException ex) {
                parseError = ex;
                list.clear();
            }
            molecules = list.toArray(new Molecule[0]);
        }
        return molecules;
    }

    /** The first molecule, null if there is none or the text cannot be parsed. */
    public Molecule getNative() {
        Molecule[] mols = parsed();
        return mols.length > 0 ? mols[0] : null;
    }

    /** All molecules, in a new array (the caller may change it). */
    public Molecule[] getAllMolecules() {
        return parsed().clone();
    }

    /**
     * All molecules to draw in two dimensions, in a new array. Molecules keep no coordinates here,
     * so each is its own 2D form.
     */
    public Molecule[] getAllNative2D() {
        return parsed().clone();
    }

    /** The error met parsing the text, null if it parsed (or there was no text). */
    public Exception parseExceptionException() {
        parsed();
        synchronized (this) {
            return parseError;
        }
    }

    /** Caches molecules derived from this structure under the key, for that version. */
    public void storeMolecules(String key, Molecule[] mols, long version) {
        synchronized (cache) {
            cache.put(key, new CacheEntry(mols == null ? null : mols.clone(), version));
        }
    }

    /** The molecules cached under the key, null if none are, or only for another version. */
    public Molecule[] retrieveMolecules(String key, long version) {
        synchronized (cache) {
            CacheEntry entry = cache.get(key);
            if (entry == null || entry.version != version || entry.molecules == null) {
                return null;
            }
            return entry.molecules.clone();
        }
    }

    /** The text given, or else the molecules as text, one per line. */
    @Override
    public String toString() {
        if (text != null) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (Molecule m : parsed()) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(m);
        }
        return sb.toString();
    }

    private static final class CacheEntry {
        final Molecule[] molecules;
        final long version;

        CacheEntry(Molecule[] molecules, long version) {
            this.molecules = molecules;
            this.version = version;
        }
    }
}
