package ifi.dbtg.ldbe.ts;

import java.sql.SQLException;

import org.apache.commons.math.stat.descriptive.moment.Mean;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.jfree.data.xy.XYSeries;

/**
 * Gives the processor that brings the values of a series into a normalization.
 */
public class NormalizationFactory {

	public interface Processor {
		void normalize(TimeSeries ts);
	}

	/**
	 * NONE drops the values in memory, so the stored ones are loaded again on next use; ZSCORE
	 * rescales the observed values to mean 0 and deviation 1, gaps staying null.
	 */
	public static Processor getProcessor(final NormalizationMethod method) {
		return new Processor() {
			public void normalize(TimeSeries ts) {
				Double[] data = null;
				if (method == NormalizationMethod.ZSCORE) {
					XYSeries series;
					try {
						series = ts.getXYSeriesOriginal(0l);
					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
					// Only observed values fill the first n slots, so the mean and deviation cover
					// those n alone and gaps do not count as zeros.
					double[] observed = new double[series.getItemCount()];
					int n = 0;
					for (int i = 0; i < series.getItemCount(); i++)
						if (series.getY(i) != null) observed[n++] = series.getY(i).doubleValue();
					double mean = new Mean().evaluate(observed, 0, n);
					// StandardDeviation is by default the bias-corrected sample deviation,
					// dividing by n - 1.
					double deviation = new StandardDeviation().evaluate(observed, mean, 0, n);
					data = new Double[series.getItemCount()];
					for (int i = 0; i < data.length; i++)
						if (series.getY(i) != null) data[i] = (series.getY(i).doubleValue() - mean) / deviation;
				}
				ts.setData(data);
				ts.setNormMthd(method);
			}
		};
	}
}
