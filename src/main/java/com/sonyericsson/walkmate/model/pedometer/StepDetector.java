package com.sonyericsson.walkmate.model.pedometer;

import android.hardware.SensorEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

public class StepDetector {

    /**
     * Steps older than 60 samples leave the buffer; at the 20 samples per second noted below, that
     * is 3 seconds.
     */
    private static int buffersize = 60;

    /**
     * Hysteresis: a step is counted when the filtered signal rises above +threshold after last
     * having dropped below -threshold. lastStepval records which side was crossed last.
     */
    private double threshold = 60;

    private int nbrSteps = 0;

    private double lastDiffVal = 0;

    private int lastStepval = -1;

    private Filter firstLvlFilter;

    private Filter secondLvlFilter;

    private Vector<Integer> sample_since_step;

    /**
     * Add the length of {@code steps} to each entry in
     * {@code sample_since_step} and then append the new step information and
     * remove all steps that are {@code buffersize} or more samples old.
     * 
     * @param steps An int array quantifying all steps in present frame, a value
     *            of 1 marks that a step has been detected at current index.
     */
    private void addBufferSteps(int[] steps) {
        int i;
        // Ages are counted in samples from the end of the frame: with 10 samples, a step at index
        // 7 enters with age 3.
        int timeshift = steps.length;
        Integer temp;
        int t;

        for (i = 0; i < sample_since_step.size(); i++) {
            temp = sample_since_step.elementAt(i);
            t = temp.intValue();
            t += timeshift;
            sample_since_step.setElementAt(t, i);
        }

        for (i = 0; i < steps.length; i++) {
            if (steps[i] == 1) {
                temp = timeshift - i;
                sample_since_step.addElement(temp);
            }
        }

        // Remove all that are to old
        Enumeration<Integer> e = sample_since_step.elements();
        while (e.hasMoreElements()) {
            temp = e.nextElement();
            if (temp.intValue() >= buffersize) {
                sample_since_step.removeElement(temp);
            }
        }
    }

    /**
     * @return the number of entries in the sample_since_step vector.
     */
    public int getNbrBufferedSteps() {
        return sample_since_step.size();
    }

    /**
     * @return the current jogging speed in steps per minute, the returned value
     *         is based on the mean-value of the time between foot strikes in
     *         the buffer. The value would most likely need further filtering to
     *         be should be presented.
     */
    public int getCurrentStepsPerMinute() {
        if (sample_since_step.size() < 4) {
            return 0;
        }

        // Entries are appended oldest first, so each a - b is a positive gap and the sum
        // telescopes to the first age minus the last. Example: ages 50, 40, 30, 20 give a mean gap
        // of 10 samples, so 20 / 10 * 60 = 120 steps per minute.
        int nbrDiffs = sample_since_step.size() - 1;
        float diffTotal = 0;
        int f = 0;
        Integer a, b;
        for (int i = 0; i < nbrDiffs; i++) {
            a = sample_since_step.elementAt(i);
            b = sample_since_step.elementAt(i + 1);
            diffTotal = a.intValue() + diffTotal - b.intValue();
        }

        // 20 is the sample frequency
        float foot_strikes_per_sample = diffTotal / nbrDiffs;

        // Number of steps per minute (60).
        f = (int)(20 / foot_strikes_per_sample * 60);

        return f;
    }

    public StepDetector() {
        firstLvlFilter = new Filter();
        secondLvlFilter = new Filter();
        sample_since_step = new Vector<Integer>();
    }

    /**
     * @return nbrSteps The total number of steps counted.
     */
    public int getNbrSteps() {
        return nbrSteps;
    }

    /**
     * Set the current step detector count.
     * 
     * @param count The number of steps.
     */
    public void setStepDetectorCounter(int count) {
        nbrSteps = count;
    }

    /**
     * The main step detection method.
     * 
     * @param x The sensor readings for x
     * @param y The sensor readings for y
     * @param z The sensor readings for z
     * @return retval A array of ints >0 mark the positions were a foot strike
     *         has been detected
     */
    public int[] stepDetection(double[] x, double[] y, double[] z, SensorEvent event) {
    	int tempNbrSteps = 0;
        // x, y and z must be non-empty and of equal length. On a length mismatch vectorNorm
        // returns null and filtering throws a NullPointerException, and index 0 is read during
        // differentiation.
        int[] retval = new int[z.length];
        double[] filtereddata = threeDFilter(x, y, z);

        for (int i = 0; i < retval.length; i++) {
            retval[i] = 0;

            if (filtereddata[i] - threshold > 0) {
                if (lastStepval < 0) {
                    retval[i] = 1;
                    tempNbrSteps++;
                }
                lastStepval = 1;
            }
            else if (filtereddata[i] + threshold < 0) {
                lastStepval = -1;
            }

        }

        nbrSteps += tempNbrSteps;

        addBufferSteps(retval);
        return retval;
    }

    /**
     * Simple (approx) band-pass-filter for 3-D acceleration data.
     * 
     * @param x The sensor readings for x
     * @param y The sensor readings for y
     * @param z The sensor readings for z
     * @return the processed data values.
     */
    private double[] threeDFilter(double[] x, double[] y, double[] z) {

        double[] diffvect = null;
        int i;

        double[] vecnorm = vectorNorm(x, y, z);
        // Each stage keeps its own state, so the same instances must be fed consecutive frames.
        vecnorm = firstLvlFilter.filterData(vecnorm);

        // Differentiate
        diffvect = new double[vecnorm.length];
        // lastDiffVal carries the last filtered norm across calls, so a frame's first difference
        // continues from the previous frame; the first call differences against 0.
        diffvect[0] = vecnorm[0] - lastDiffVal;
        for (i = 1; i < diffvect.length; i++) {
            diffvect[i] = vecnorm[i] - vecnorm[i - 1];
        }
        // Save the last value for next iteration
        lastDiffVal = vecnorm[vecnorm.length - 1];

        // Filter the data at an additional level
        double[] secondfiltdata = secondLvlFilter.filterData(diffvect);
        return secondfiltdata;
    }

    /**
     * Calculates the vector norm famously known as |vec|.
     * 
     * @param x The sensor readings for x
     * @param y The sensor readings for y
     * @param z The sensor readings for z
     * @return the vector norm |vec| {x,y,z} as a one dimensional array.
     */
    private double[] vectorNorm(double[] x, double[] y, double[] z) {

        double[] outdata = null;

        if (x.length != y.length || y.length != z.length) {
            return null;
        }

        outdata = new double[x.length];

        for (int i = 0; i < outdata.length; i++) {
            outdata[i] = Math.sqrt(x[i] * x[i] + y[i] * y[i] + z[i]
                    * z[i]);
        }

        return outdata;
    }

    /**
     * Method for storing the sensor output in log-file for later analysing.
     * 
     * @param data The data to be stored in logfile
     */
    public static void writeLog(String data) {
        File logFile = null;
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            // Appends to a fixed file; failures are printed and otherwise ignored.
            logFile = new File("/data/data/com.sonyericsson.walkmate.activity/",
                    "TraceVector.dat");
            logFile.createNewFile();
            fOut = new FileOutputStream(
                    "/data/data/com.sonyericsson.walkmate.activity/TraceVector.dat", true);
            osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fOut != null) {
                    fOut.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
