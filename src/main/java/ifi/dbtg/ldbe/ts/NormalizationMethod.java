package ifi.dbtg.ldbe.ts;

/**
 * Normalization of the values of a series; the database's norm code is the ordinal.
 */
public enum NormalizationMethod {
	NONE, ZSCORE;

	/**
	 * code must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static NormalizationMethod getNormalization(int code) {
		return values()[code];
	}
}
