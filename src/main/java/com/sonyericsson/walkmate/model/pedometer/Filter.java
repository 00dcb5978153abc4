package com.sonyericsson.walkmate.model.pedometer;

/**
 * Base class for filter. The constructor initializes the filterfunction and a
 * buffer that keep track of the last samples. The filtering is then done on a
 * sample by sample bases when filterData is invoked.
 * 
 */
public class Filter {

    /**
     * Circular buffer of past inputs; buffer_p is the next slot to write, which holds the oldest
     * value.
     */
    private double[] buffer = null;

    private int buffer_p;

    /**
     * Define the filter frequency response (band-pass). These parameters build
     * a Finite Impulse Response (FIR) filter.
     */
    private static final int FILTER_LENGTH = 13;

    private static double[] filter_params =
    {
            -0.093697093084572, 0.123799306590800, 0.115863822158024,
            0.128566794157734, 0.145838551011250, 0.159109279639382,
            0.163989439830596, 0.159109279639382, 0.145838551011250,
            0.128566794157734, 0.115863822158024, 0.123799306590800,
            -0.093697093084572
    };

    /**
     * Class constructor, buffer is initialized to a length of filter_length
     * with all values set to zero.
     */
    public Filter() {
        // A new filter treats inputs before its first sample as zero.
        buffer = new double[FILTER_LENGTH];
        for (int i = 0; i < FILTER_LENGTH; i++) {
            buffer[i] = 0;
        }

        buffer_p = 0;
    }

    /**
     * Filter a double array using the class filter, the method stores the filter
     * values between batches to avoid discontinuities.
     * 
     * @param indata the real valued array to be filtered.
     * @return an array of same length as indata with filtered values.
     */
    public double[] filterData(double[] indata) {

        int i, j;
        double tempval;
        double[] outdata = new double[indata.length];

        for (i = 0; i < indata.length; i++) {
            // Retrieve the outputvalue
            tempval = 0;
            // The index (buffer_p - j + 12) % 13 equals buffer_p - j - 1. Tap 0 meets the input
            // from 12 samples back, tap 11 the newest stored one, and tap 12 the current input.
            for (j = 0; j < FILTER_LENGTH - 1; j++) {
                tempval += buffer[(buffer_p - j + FILTER_LENGTH - 1)
                        % FILTER_LENGTH]
                        * filter_params[j];
            }
            tempval += indata[i] * filter_params[FILTER_LENGTH - 1]; // Current
                                                                     // input
                                                                     // value
            outdata[i] = tempval;

            // Shift in new value
            buffer[buffer_p] = indata[i];
            // Adding 12 modulo 13 moves the pointer back one slot while keeping it non-negative
            // for %.
            buffer_p += FILTER_LENGTH - 1;
            buffer_p = buffer_p % FILTER_LENGTH;
        }
        return outdata;
    }
}
