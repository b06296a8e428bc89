// Stand-in for the image library's Java2D implementation factory: only what this module calls.
package it.tidalwave.image.java2d;

import it.tidalwave.image.op.ImplementationFactory;

/** The Java2D factory, registered by default; it serves read, convert and optimize operations. */
public final class ImplementationFactoryJ2D extends ImplementationFactory {

    private static final ImplementationFactoryJ2D INSTANCE = new ImplementationFactoryJ2D();

    private ImplementationFactoryJ2D() {
    }

    public static ImplementationFactoryJ2D getInstance() {
        return INSTANCE;
    }
}
