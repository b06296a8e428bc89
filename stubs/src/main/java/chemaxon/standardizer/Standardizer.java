// Stand-in for the chemistry toolkit's standardizer, a licensed tool: without a licence it always refuses.
package chemaxon.standardizer;

import chemaxon.license.LicenseException;
import chemaxon.struc.Molecule;

import java.util.Objects;

/**
 * Standardizes molecules after a configuration. No licence exists here, so {@link #standardize}
 * always throws {@link LicenseException}, as an unlicensed toolkit does.
 */
public class Standardizer {

    private final String config;

    /** @param config the configuration, as text (kept, never applied without a licence) */
    public Standardizer(String config) {
        // The configuration is never applied here. The toolkit's standardizer changes the molecule
        // according to it.
        this.config = config;
    }

    /** Standardizers with the same configuration are equal (callers key caches on the hash code). */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Standardizer && Objects.equals(config, ((Standardizer) obj).config);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(config);
    }

    public void standardize(Molecule mol) {
        throw new LicenseException("No licence for the standardizer; the molecule is left unchanged");
    }
}
