package com.echo.doorlocker.adapter;

import android.content.Context;

import java.util.List;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;
    private List mListName;
    
    // format
    private String format;
    private int step = 1;

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        // Step stays 1 here.
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }
  
    /**
     * Constructor
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     * @param step   step
     */
      public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, int step) {
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.step = step;
        
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to count-1 return null.
        if (index >= 0 && index < getItemsCount()) {
            // With minValue 1 and step 1, index 0 gives 1. With format "%02d", value 5 shows as
            // "05".
            int value = minValue + (index * step);
            return (format != null) ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 0 to 9 gives 10 items, and 5 to 55 by steps of 5 gives 11.
        return (maxValue - minValue) / step + 1;
    }

	/**
	 * Only the names are set. minValue and maxValue stay 0, so this wheel has one item whose text
	 * is "0".
	 */
	public NumericWheelAdapter(Context ctx, List names) {
		super(ctx);
		mListName = names;
	}

	/**
     * Constructor
     * @param context the current context
     */
    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }
}
