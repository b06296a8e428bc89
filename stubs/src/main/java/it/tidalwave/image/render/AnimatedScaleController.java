// Stand-in for the image library's animated zoom controller: only what this module calls.
package it.tidalwave.image.render;

import java.awt.Point;

import javax.swing.Timer;

/**
 * A scale controller that reaches the new scale in a few small geometric steps on the Swing
 * timer. A new request during a transition starts from the scale shown at that moment.
 */
public class AnimatedScaleController extends ScaleController {

    private static final int STEPS = 8;
    private static final int STEP_DELAY_MS = 20;

    private final Timer timer;
    private double startScale;
    private double targetScale;
    private Point pivot;
    private int step;

    public AnimatedScaleController(EditableImageRenderer renderer) {
        super(renderer);
        timer = new Timer(STEP_DELAY_MS, e -> nextStep());
        timer.setCoalesce(true);
    }

    @Override
    public double getScale() {
        return timer.isRunning() ? targetScale : super.getScale();
    }

    @Override
    public void setScale(double scale, Point pivot) {
        final EditableImageRenderer renderer = getRenderer();
        targetScale = clamp(scale);
        startScale = renderer.getScale();
        this.pivot = (pivot != null) ? new Point(pivot) : new Point(renderer.getWidth() / 2, renderer.getHeight() / 2);
        step = 0;
        if (startScale == targetScale) {
            timer.stop();
            return;
        }
        timer.restart();
    }

    private void nextStep() {
        step++;
        final double s = (step >= STEPS) ? targetScale
                : startScale * Math.pow(targetScale / startScale, (double) step / STEPS);
        getRenderer().setScale(s, pivot);
        if (step >= STEPS) {
            timer.stop();
        }
    }
}
