package ifi.dbtg.ldbe.ts;

/**
 * Ways of filling the missing values of a series. The ordinal is the column of a row returned by
 * pkg_sest.get_mvs (0 is the timestamp, 1 to 5 are val01 to val05).
 */
public enum AlignmentMethod {
	/**
	 * Reordering the constants changes both the columns read and the stored alignment codes.
	 */
	DELETE_EVENTS, MIN_EVENTS, MEAN_EVENTS, NN1_EVENTS, LIN_INTERP_EVENTS, SVD, DYNAMMO;

	/**
	 * The bit of the method in a series' alignment code: 2 to the power of its ordinal.
	 */
	public static Integer getDeterminator(AlignmentMethod mthd) {
		// MIN_EVENTS gives 2 and SVD 32. The four base fills sum to 2 + 4 + 8 + 16 = 30.
		return 1 << mthd.ordinal();
	}
}
