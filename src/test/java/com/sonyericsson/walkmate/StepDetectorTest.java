/*
 * Feeds the step detector directly with a sine wave at 50 samples a second, shaped as the service
 * passes it, and compares each count with the expected number of cycles. Each count is taken as a
 * difference from the value after a settling still second, so whatever that second yields is left
 * out. The sample and cadence fields persist across feed calls, so a change of cadence carries on
 * from the current sample.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertEquals;

import com.sonyericsson.walkmate.model.pedometer.StepDetector;

import org.junit.Test;

/**
 * The step detector, fed one sample at a time as the service feeds it.
 */
public class StepDetectorTest {

    private final StepDetector detector = new StepDetector();

    private int sample;

    /** Cycles a second. */
    private double cadence = 2;

    @Test
    public void walkCountsOneStepACycle() {
        // A still second lets the detector settle; later counts are measured from here.
        feed(1, 0);
        int settled = detector.getNbrSteps();
        // 20 cycles; the first only starts the swing.
        feed(10, 3);
        assertEquals(19, detector.getNbrSteps() - settled);

        // A run buffers more than four steps at once, and still counts each one once: 35 cycles,
        // less one at the change of pace.
        settled = detector.getNbrSteps();
        cadence = 3.5;
        feed(10, 8);
        assertEquals(34, detector.getNbrSteps() - settled);
    }

    @Test
    public void stillnessAndSmallShakesCountNone() {
        feed(1, 0);
        int settled = detector.getNbrSteps();
        // Ten flat seconds and then ten seconds at amplitude 1 must leave the count unchanged.
        feed(10, 0);
        feed(10, 1);
        assertEquals(settled, detector.getNbrSteps());
    }

    /**
     * Vertical acceleration at 50 samples a second, in the units that the service hands on.
     */
    private void feed(int seconds, double amplitude) {
        // 50 samples a second, so feed(10, 3) at cadence 2 gives 500 samples and 20 full cycles.
        for (int i = 0; i < seconds * 50; i++, sample++) {
            double z = 9.81 + amplitude * Math.sin(2 * Math.PI * cadence * sample / 50);
            // Only the third array carries the wave, written as -(z*100 + 9.81); the first two
            // hold a fixed -9.81 and the last argument is null.
            detector.stepDetection(new double[] {-9.81}, new double[] {-9.81},
                    new double[] {-(z * 100 + 9.81)}, null);
        }
    }
}
