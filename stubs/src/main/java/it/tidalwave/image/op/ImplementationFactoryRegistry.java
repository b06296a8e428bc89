// Stand-in for the image library's factory registry: only what this module calls.
package it.tidalwave.image.op;

import it.tidalwave.image.java2d.ImplementationFactoryJ2D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered implementation factories, in registration order. The Java2D factory is
 * registered from the start.
 */
public final class ImplementationFactoryRegistry {

    private static final ImplementationFactoryRegistry INSTANCE = new ImplementationFactoryRegistry();

    private final List<ImplementationFactory> factories = new CopyOnWriteArrayList<>();

    private ImplementationFactoryRegistry() {
        factories.add(ImplementationFactoryJ2D.getInstance());
    }

    public static ImplementationFactoryRegistry getInstance() {
        return INSTANCE;
    }

    /** Adds a factory after those already registered; registering the same one twice does nothing. */
    public void registerFactory(ImplementationFactory factory) {
        if (factory == null) {
            throw new NullPointerException("factory");
        }
        if (!factories.contains(factory)) {
            factories.add(factory);
        }
    }

    /**
     * The first registered factory serving the operation class.
     *
     * @throws UnsupportedOperationException when no registered factory serves it
     */
    public ImplementationFactory findFactory(Class<?> operationClass) {
        for (ImplementationFactory f : factories) {
            if (f.canImplement(operationClass)) {
                return f;
            }
        }
        throw new UnsupportedOperationException("No registered implementation of " + operationClass.getSimpleName()
                + " in " + factories);
    }
}
