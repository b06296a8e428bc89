// Stand-in for the image library's implementation factories: only what this module calls.
package it.tidalwave.image.op;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A provider of image operations. Every operation here is carried out with Java2D and ImageIO;
 * a factory only records which operation classes it serves, and the registry picks the first
 * registered factory that serves an operation.
 */
public abstract class ImplementationFactory {

    private final Set<Class<?>> implemented = new CopyOnWriteArraySet<>();

    protected ImplementationFactory() {
        implemented.add(ReadOp.class);
        implemented.add(ConvertToBufferedImageOp.class);
        implemented.add(OptimizeOp.class);
    }

    /** Stops serving the given operation class; other registered factories may still serve it. */
    public void unregisterImplementation(Class<?> operationClass) {
        implemented.remove(operationClass);
    }

    public boolean canImplement(Class<?> operationClass) {
        return implemented.contains(operationClass);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + implemented;
    }
}
