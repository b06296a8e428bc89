// Stand-in for the image library's JAI implementation factory: only what this module calls.
package it.tidalwave.image.jai;

import it.tidalwave.image.op.ImplementationFactory;

/**
 * A second factory serving read, convert and optimize operations. No imaging extension is
 * present here, so it carries them out with Java2D and ImageIO like the default factory.
 */
public class ImplementationFactoryJAI extends ImplementationFactory {

    public ImplementationFactoryJAI() {
    }
}
