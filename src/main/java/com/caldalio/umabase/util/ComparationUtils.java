package com.caldalio.umabase.util;

/**
 * Utilities to perform String & Objects comparations
 *
 */
@SuppressWarnings("javadoc")
public class ComparationUtils {
	
	/**
	 * Tells if two strings are equals
	 * @param o1
	 *      1st String
	 * @param o2
	 *      2nd String
	 * @return
	 *      true if they are equals or false otherwise
	 */
	public static boolean equalStrings(String o1, String o2) {
		boolean result;

		// Identity covers both being null. After that only o1 needs a null check, since
		// equals(null) on a non-null string returns false.
		if (o1==o2) {
			result = true;
		}else if (o1==null) {
			result = false;
		} else {
			result = o1.equals(o2);
		}

		return result;
	}

	/**
	 * Tells if two strings are equals (ignoring case)
	 * @param o1
	 *      1st String
	 * @param o2
	 *      2nd String
	 * @return
	 *      true if they are equals or false otherwise
	 */
	public static boolean equalStringsIgnoreCase(String o1, String o2) {
		boolean result;

		if (o1==o2) {
			result = true;
		}else if (o1==null) {
			result = false;
		} else {
			result = o1.equalsIgnoreCase(o2);
		}

		return result;
	}

	/**
	 * Tells if two strings are equivalent. The strings are equivalent if the are equals or if
	 * both of them are empty according to {@link StringUtils#isEmpty(String)}
	 * @param o1
	 *      1st String
	 * @param o2
	 *      2nd String
	 * @return
	 *      true if they are equivalent or false otherwise
	 */
	public static boolean equivalentStrings(String o1, String o2) {
		// Empty values are turned into null, so an empty string and null compare as equivalent.
		return equalStrings(
				StringUtils.isEmpty(o1)?null:o1,
				StringUtils.isEmpty(o2)?null:o2
		);
	}

	/**
	 * Tells if two objects are equivalent. Objects are equivalent if both of them are null
	 * or equals by the equals method
	 * @param o1
	 *      1st Object
	 * @param o2
	 *      2nd Object
	 * @return
	 *      true if they are equivalent or false otherwise
	 */
	public static boolean equalBoolean(Boolean o1, Boolean o2) {
		boolean result;

		if (o1==o2) {
			result = true;
		}else if (o1==null) {
			result = false;
		} else {
			result = o1.equals(o2);
		}

		return result;
	}

	/**
	 * 0.00001 degrees of latitude is about 1.1 m (1 degree is about 111 km).
	 */
	private static final double COORD_DELTA_MIN = 0.00001;

    /**
     * Tells if two coordinates (in the form [lat/lng]) are equivalent
     * (their difference is lower than COORD_DELTA_MIN degrees).
     *
     * @param o1
     * @param o2
     * @return
     *          true if both coords are equivalent or false otherwise
     */
    public static boolean equivCoord(double o1, double o2) {
        // Strictly less-than: a difference exactly equal to the delta is not equivalent, and NaN
        // is never equivalent.
        return Math.abs(o1 - o2) < COORD_DELTA_MIN;
    }

	/**
	 * Tells if two coordinates (in the form [lat/lng]) are equivalent
	 * taking into account a delta coordinates epsilon
	 *
	 * @param o1
	 * @param o2
	 * @param epsilon
	 *
	 * @return
	 *          true if both coords are equivalent or false otherwise
	 */
	public static boolean equivCoord(double o1, double o2, double epsilon) {
		return Math.abs(o1 - o2) < epsilon;
	}
}
