/*
 * Holds one stored series. Its metadata is read from the series table when it is built, and its
 * observations, gap offsets and gap fills are fetched from database procedures on first use and
 * then kept in fields. addMVBase4Methods computes four kinds of fill values for the gaps (global
 * minimum, global mean, nearest neighbour, linear interpolation), writes them in one transaction
 * and records them in the series' alignment bit mask. getFullData and getXYSeries lay the fill
 * chosen by an AlignmentMethod over a copy of the observations, running the fill first when the
 * mask lacks that method. pearson and pearsonOPT correlate two filled series, and getMostCorrel
 * ranks the other series of the owning TSSet by that coefficient.
 */
package ifi.dbtg.ldbe.ts;

import ifi.dbtg.ldbe.db.DBConnection;
import ifi.dbtg.ldbe.misc.InterpolationException;
import ifi.dbtg.ldbe.svd.IndexOutOfMatrixBoundariesException;
import ifi.dbtg.ldbe.svd.IterationError;
import ifi.dbtg.ldbe.svd.NotMatchingSizeException;
import ifi.dbtg.ldbe.svd.SVDExtra;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.internal.OraclePreparedStatement;

import org.apache.commons.math.stat.descriptive.moment.Mean;
import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.log4j.Logger;
import org.jfree.data.xy.XYSeries;

/**
 * Time series
 * Class for data of single time series
 */
public class TimeSeries {
	private final static long serialVersionUID = 1L;
	private final static Logger logger = Logger.getLogger(TimeSeries.class);
	/**
	 * PL/SQL call: the first parameter is the series id, the second an out array of type TY_SERIES
	 * that holds the observations.
	 */
	private static final String SQLQueryObservations    = "BEGIN pkg_sest.load_series(?,?); END;";

	private static final String SQLQueryMVIndexes    = "BEGIN pkg_sest.load_mv_indexes(?,?); END;";

	/**
	 * Parameters in order: series id, normalization ordinal, alignment bit code, and an out array
	 * of fill rows of type TY_MVS.
	 */
	private static final String SQLQueryMVs    = "BEGIN pkg_sest.get_mvs(?,?,?,?); END;";

	private static final String SQLQueryMVBlocks    = "BEGIN pkg_sest.load_mv_blocks(?,?); END;";

	/**
	 * Timestamps come back as numbers in the fixed-width YYYYMMDDHH24MISS layout, so numeric order
	 * is time order; the length comes from pkg_sest.get_length rather than from counting
	 * observations.
	 */
	private static final String SQLQueryTSInfo          = "SELECT granul gran, norm, "+
	"TO_NUMBER(TO_CHAR(dt_fst,'YYYYMMDDHH24MISS')) dt_fst, "+
	"TO_NUMBER(TO_CHAR(dt_lst,'YYYYMMDDHH24MISS')) dt_lst, "+
	"label01 label, src_pk,"+
	"pkg_sest.get_length(id) len,"+
	"align,"+
	"cat01,cat02,cat04 "+
	"FROM series WHERE id=:id";

	private static final String SQLQueryOBSminANDavg  = "SELECT MIN(val) v_min,AVG(val) v_avg FROM observation WHERE series_id=:id";

	/**
	 * One row per filled position: val01 holds the minimum, val02 the mean, val03 the nearest
	 * neighbour, and val04 and val05 both hold the linear interpolation; ts is the position times
	 * the granularity.
	 */
	private static final String SQLQueryMVinsertBase4   = "INSERT INTO missing_value(series_id,add_dt,dt,ts,norm," +
	"val01,val02,val03,val04,val05) "+
	"VALUES(:id,CURRENT_DATE,null,:ts,:norm," +
	":v_min,:v_avg,:v_nn1,:v_int,:v_int) ";

	private static final String SQLQuerySeriesUpdateAlign = "UPDATE series SET align=:align WHERE id=:id";

	private final int id;
	private final TSSet set;

	/**
	 * First and last stamps in the numeric layout above; getMostCorrel compares them to choose
	 * candidates.
	 */
	private long baseDt,lastDt;
	private int granularity, length;
	/**
	 * Bit mask of the fill methods already stored for this series, tested by isAligned and getMVs.
	 */
	private Integer alignmentCode;
	private int src_pk;
	private Integer cat01,cat02,cat04;

	private NormalizationMethod normMthd;
	private String label;
	/**
	 * Observations by position (offset divided by granularity), with null marking a missing value;
	 * loaded on first use and reused after that.
	 */
	private Double[] data;
	/**
	 * Offsets of missing positions as the database returns them; code divides them by the
	 * granularity to get array positions.
	 */
	private Integer[] mvIndexes;
	private Integer[] mvBlocks;

	public Integer[] getMVindexes() throws SQLException
	{
		if (mvIndexes==null) loadMVIndexes();

		return mvIndexes;
	}

	public Integer[] getMVBlocks() throws SQLException
	{
		if (mvBlocks==null) loadMVBlocks();

		return mvBlocks;
	}

	/**
	 * The metadata row is read at once, so a failing database call makes construction throw;
	 * observations are not loaded here.
	 */
	public TimeSeries(int id, TSSet set) throws SQLException
	{
		this.id=id;
		this.set=set;
		loadInfo();
	}

	public Object[] toObjectArray() {
		return new Object[] { id, getLabel(), getLength(), getGranularity(), normMthd };
	}

	@Override
	public String toString() {
		return Arrays.toString(toStringArray());
	}

	void setData(Double[] data) {
		this.data = data;
	}

	/**
	 * Does nothing when the series already has this normalization; otherwise the processor from
	 * NormalizationFactory works on this object.
	 */
	void normalize(NormalizationMethod normMthd) {
		if(normMthd!=this.getNormMthd())
			NormalizationFactory.getProcessor(normMthd).normalize(this);
	}

	/**
	 * Candidates are the other series of the set that start at the same stamp and end no earlier
	 * than this one. Each is scored with pearsonOPT, and the nTopBest highest finite coefficients
	 * are returned in descending order.
	 */
	public List<TimeSeries> getMostCorrel(int nTopBest, AlignmentMethod mthd1, AlignmentMethod mthd2) throws SQLException, InterpolationException, IterationError, NotMatchingSizeException, IndexOutOfMatrixBoundariesException {
		HashMap<Double, TimeSeries> pearsons= new HashMap<Double, TimeSeries>();

		long time_start=System.currentTimeMillis();

		for(TimeSeries ts2nd:set.getTSList()){
			if(ts2nd.id!=this.id&&ts2nd.baseDt==this.baseDt&&ts2nd.lastDt>=this.lastDt){

				logger.info(ts2nd);

				// Coefficients are map keys, so two candidates with exactly the same value share
				// one key and only the later one is kept.
				pearsons.put( pearsonOPT(this,ts2nd, mthd1, mthd2 ), ts2nd);
			}
		}

		List<Double> tmp=new ArrayList<Double>(pearsons.keySet());
		// A constant series has no coefficient (NaN or infinite), so it is left out of the ranking.
		tmp.removeIf(d -> !Double.isFinite(d));

		Comparator comparator = Collections.reverseOrder();
		Collections.sort(tmp, comparator);

		for(double d:tmp)	logger.debug("pearson: "+pearsons.get(d)+"\t\t"+d);
		logger.debug((System.currentTimeMillis()-time_start)/1000+" seconds.");

		List<TimeSeries> result=new ArrayList<TimeSeries>(nTopBest);

		// Bounded by the number of ranked candidates, so fewer than nTopBest may be returned.
		for(int i=0;i<Math.min(nTopBest, tmp.size());++i)
			result.add(pearsons.get(tmp.get(i)));

		return result;
	}

	/**
	 * Same ranking as the method above, but the first shift ranked entries are skipped before
	 * nTopBest are taken.
	 */
	public List<TimeSeries> getMostCorrel(int nTopBest, AlignmentMethod mthd1, AlignmentMethod mthd2, int shift) throws SQLException, InterpolationException, IterationError, NotMatchingSizeException, IndexOutOfMatrixBoundariesException {
		HashMap<Double, TimeSeries> pearsons= new HashMap<Double, TimeSeries>();

		long time_start=System.currentTimeMillis();

		for(TimeSeries ts2nd:set.getTSList()){
			if(ts2nd.id!=this.id&&ts2nd.baseDt==this.baseDt&&ts2nd.lastDt>=this.lastDt){
				pearsons.put(pearsonOPT(this,ts2nd, mthd1, mthd2 ), ts2nd);
			}
		}

		List<Double> tmp=new ArrayList<Double>(pearsons.keySet());
		// A constant series has no coefficient (NaN or infinite), so it is left out of the ranking.
		tmp.removeIf(d -> !Double.isFinite(d));

		Comparator comparator = Collections.reverseOrder();
		Collections.sort(tmp, comparator);

		DecimalFormat df=new DecimalFormat(SVDExtra.decimalFormat);

		for(double d:tmp)	logger.debug("pearson: "+pearsons.get(d)+"\t\t"+df.format(d));
		logger.debug((System.currentTimeMillis()-time_start)/1000+" seconds.");

		List<TimeSeries> result=new ArrayList<TimeSeries>(nTopBest);

		// Example: nTopBest=3 and shift=2 return ranks 2, 3 and 4 (counted from 0) when that many
		// exist; a shift at or past the list size returns an empty list.
		for(int i=shift;i<Math.min(nTopBest+shift, tmp.size());++i)
			result.add(pearsons.get(tmp.get(i)));

		return result;
	}

	/**
	 * Writes the four fill kinds for the gaps between the first and last missing offset and then
	 * marks them all in the mask. It returns at once when MIN_EVENTS is already set, because this
	 * method writes all four together.
	 */
	public void addMVBase4Methods() throws SQLException, InterpolationException {
		if(isAligned(AlignmentMethod.MIN_EVENTS))return;
		if(data==null)loadObservations();
		if(mvIndexes==null)loadMVIndexes();
		if(mvIndexes.length>0){
			double [] minANDavg=getMinANDAvgValues();

			logger.debug(Arrays.toString(minANDavg));

			boolean inMVblock=false;

			// Position of the last known value before the first gap: the first missing offset
			// divided by the granularity, minus one. The loop starts here so that the first gap
			// has a left neighbour.
			int prevIndex=mvIndexes[0]/getGranularity().intValue()-1;

			Connection conn=DBConnection.getConnection();
			// With auto-commit off, the inserts and the mask update are committed or rolled back
			// together.
			conn.setAutoCommit(false);

			OraclePreparedStatement SQLStmt=(OraclePreparedStatement) conn.prepareStatement(SQLQueryMVinsertBase4);
			try{
				// id and norm stay bound for every insert; only ts and the values change from row
				// to row.
				SQLStmt.setIntAtName("id", getId());
				SQLStmt.setIntAtName("norm", normMthd.ordinal());

				// walk from the last known value before the first gap to the first known value after the last gap
				for(int i=prevIndex;i<=mvIndexes[mvIndexes.length-1]/getGranularity().intValue()+1;++i){
					if( data[i]==null ) inMVblock=true; else inMVblock=false;
		
					// A known value closes any run of nulls since prevIndex.
					if( !inMVblock ){
						if( i-prevIndex > 1 ){
							// The gap has i-prevIndex-1 positions and middle splits it. Example:
							// prevIndex=3, i=7 gives middle=4.5, so position 4 takes the left
							// value, 5 is the centre row below and 6 takes the right value. With
							// i=6, middle=4, so 4 goes left and 5 goes right.
							double middle=prevIndex+ (double) (i-prevIndex-1) / 2;
	
							//inserts values
							//middle impar
							if((i-prevIndex-1)%2==1){
								SQLStmt.setIntAtName("ts", (prevIndex+(i-prevIndex)/2)*getGranularity().intValue() );

								SQLStmt.setDoubleAtName("v_min", minANDavg[0]);
								SQLStmt.setDoubleAtName("v_avg", minANDavg[1]);
								SQLStmt.setDoubleAtName("v_nn1", data[prevIndex]<data[i]?data[prevIndex]:data[i]);
								SQLStmt.setDoubleAtName("v_int", getInterp(prevIndex*getGranularity().intValue(), data[prevIndex] , 
										i*getGranularity().intValue(), data[i], 
										(prevIndex+(i-prevIndex)/2)*getGranularity().intValue() ));

								SQLStmt.execute();
							}

							// first half of the gap: nearest neighbour is the value before the gap
							for(int j=prevIndex+1;j<=(int) Math.floor(middle);++j){
								SQLStmt.setIntAtName("ts", j*getGranularity().intValue() );

								SQLStmt.setDoubleAtName("v_min", minANDavg[0]);
								SQLStmt.setDoubleAtName("v_avg", minANDavg[1]);
								SQLStmt.setDoubleAtName("v_nn1", data[prevIndex] );
								SQLStmt.setDoubleAtName("v_int", getInterp(prevIndex*getGranularity().intValue(), data[prevIndex] , 
																			i*getGranularity().intValue(), data[i], 
																			j*getGranularity().intValue() ));

								SQLStmt.execute();
							}
	
							// second half of the gap: nearest neighbour is the value after the gap
							for(int j=(int)Math.ceil(middle)+1;j<i;++j){
								SQLStmt.setIntAtName("ts", j*getGranularity().intValue() );
								SQLStmt.setDoubleAtName("v_min", minANDavg[0]);
								SQLStmt.setDoubleAtName("v_avg", minANDavg[1]);
								SQLStmt.setDoubleAtName("v_nn1", data[i] );
								SQLStmt.setDoubleAtName("v_int", getInterp(prevIndex*getGranularity().intValue(), data[prevIndex] , 
																			i*getGranularity().intValue(), data[i], 
																			j*getGranularity().intValue() ));

								SQLStmt.execute();
							}
						}
						// This known value becomes the left neighbour of the next gap.
						prevIndex=i;
					}
				}

				// The sum of the four determinators is stored as the mask that isAligned tests
				// with a bitwise AND.
				int alignmentCode=0;
				alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.MIN_EVENTS);
				alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.MEAN_EVENTS);
				alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.NN1_EVENTS);
				alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.LIN_INTERP_EVENTS);

				// Runs on the same connection, so it belongs to the transaction committed next;
				// the field is set only after that commit succeeds.
				updateAlign(conn, alignmentCode);
				conn.commit();
				setAlignmentCode( alignmentCode );
			}catch(Exception e){
				// nothing of a failed fill is kept
				conn.rollback();
				throw e;
			}finally{
				// Auto-commit is restored whether the fill succeeded or not.
				conn.setAutoCommit(true);
				SQLStmt.close();
			}
		}else{
			// No gaps: nothing is inserted, but the database row still gets the full mask. Only
			// the stored row changes here; the field keeps the value it was loaded with.
			int alignmentCode=0;
			alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.MIN_EVENTS);
			alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.MEAN_EVENTS);
			alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.NN1_EVENTS);
			alignmentCode+=AlignmentMethod.getDeterminator(AlignmentMethod.LIN_INTERP_EVENTS);
			updateAlign(DBConnection.getConnection(), alignmentCode);
		}
	}

	public boolean isAligned(AlignmentMethod mthd){
		// True when the mask and the method's determinator share at least one set bit.
		if( ( getAlignmentCode().intValue() & AlignmentMethod.getDeterminator(mthd).intValue() ) > 0 ) return true; else return false;
	}

	/**
	 * Converts the returned NUMBER array to doubles and keeps SQL nulls as null so that missing
	 * values stay visible; the array length fixes the positions every later index relies on.
	 */
	private void loadObservations() throws SQLException {
		OracleCallableStatement SQLStmt=(OracleCallableStatement)DBConnection.getConnection().prepareCall(SQLQueryObservations);
		SQLStmt.setInt(1, getId());

		SQLStmt.registerOutParameter(2, Types.ARRAY, "TY_SERIES");
		SQLStmt.execute();
		Array simpleArray = SQLStmt.getArray(2);
		BigDecimal[] msgArray = (BigDecimal[]) simpleArray.getArray();

		data = new Double[msgArray.length];

		for (int i=0;i<msgArray.length;i++) data[i]=(msgArray[i]==null) ? null : msgArray[i].doubleValue();

		SQLStmt.close();
	}

	/**
	 * Same pattern as loadObservations, for the gap offsets; a null element would throw on
	 * intValue, so the array is taken to hold only numbers.
	 */
	private void loadMVIndexes() throws SQLException {
		OracleCallableStatement SQLStmt=(OracleCallableStatement)DBConnection.getConnection().prepareCall(SQLQueryMVIndexes);
		SQLStmt.setInt(1, getId());

		SQLStmt.registerOutParameter(2, Types.ARRAY, "TY_MV_INDEXES");
		SQLStmt.execute();
		Array simpleArray = SQLStmt.getArray(2);
		BigDecimal[] msgArray = (BigDecimal[]) simpleArray.getArray();

		mvIndexes=new Integer[msgArray.length];
		for (int i=0;i<msgArray.length;i++)	mvIndexes[i]=msgArray[i].intValue();
		SQLStmt.close();

	}

	/**
	 * Fills mvBlocks through load_mv_blocks, read with the same array type as the gap offsets.
	 */
	private void loadMVBlocks() throws SQLException {
		OracleCallableStatement SQLStmt=(OracleCallableStatement)DBConnection.getConnection().prepareCall(SQLQueryMVBlocks);
		SQLStmt.setInt(1, getId());

		SQLStmt.registerOutParameter(2, Types.ARRAY, "TY_MV_INDEXES");
		SQLStmt.execute();
		Array simpleArray = SQLStmt.getArray(2);
		BigDecimal[] msgArray = (BigDecimal[]) simpleArray.getArray();

		mvBlocks=new Integer[msgArray.length];
		for (int i=0;i<msgArray.length;i++)	mvBlocks[i]=msgArray[i].intValue();
		SQLStmt.close();
	}

	/**
	 * Binds the id by position and copies one metadata row into the fields, including the
	 * alignment mask that later calls test.
	 */
	private void loadInfo() throws SQLException {
		OracleCallableStatement SQLStmt=(OracleCallableStatement)DBConnection.getConnection().prepareCall(SQLQueryTSInfo);
		SQLStmt.setInt(1, getId());

		OracleResultSet rs=(OracleResultSet) SQLStmt.executeQuery();
		rs.next();

		setLength(rs.getInt("len"));

		setGranularity(rs.getInt("gran"));
		setNormMthd(NormalizationMethod.getNormalization(rs.getInt("norm")));

		baseDt=rs.getLong("dt_fst");
		lastDt=rs.getLong("dt_lst");

		setLabel(rs.getString("label"));
		setAlignmentCode( rs.getInt("align") );
		setSrc_pk( rs.getInt("src_pk") );

		// getInt reads SQL NULL as 0, so the category fields hold 0 rather than null when the
		// column is empty.
		cat01 = rs.getInt("cat01");
		setCat02( rs.getInt("cat02") );
		setCat04( rs.getInt("cat04") );

		// The id must match exactly one row.
		if(rs.next())throw new RuntimeException("More rows than expected");

		SQLStmt.close();
	}

	/**
	 * Writes the mask to the series row on the connection passed in, so the commit depends on that
	 * connection's caller or its auto-commit setting.
	 */
	public void updateAlign(Connection conn, int alignCode) throws SQLException{
		OracleCallableStatement SQLStmt=(OracleCallableStatement)conn.prepareCall(SQLQuerySeriesUpdateAlign);

		SQLStmt.setIntAtName("id", getId());
		SQLStmt.setIntAtName( "align", alignCode );
		
		SQLStmt.execute();
		SQLStmt.close();
	}

	/**
	 * Minimum and mean over the series' stored observation rows, computed by the database; SQL
	 * aggregates skip nulls, and getDouble returns 0 for a NULL result.
	 */
	private double[] getMinANDAvgValues() throws SQLException {
		OracleCallableStatement SQLStmt=(OracleCallableStatement)
		DBConnection.getConnection().prepareCall(SQLQueryOBSminANDavg);
			SQLStmt.setInt(1, getId());

			OracleResultSet rs=(OracleResultSet) SQLStmt.executeQuery();
			rs.next();
			
			double min=rs.getDouble("v_min");
			double avg=rs.getDouble("v_avg");
			
			if(rs.next())throw new RuntimeException("More rows than expected");
			
			SQLStmt.close();
			
			return new double[]{min,avg};
	}

	/**
	 * Points have x = position × granularity + shift and y = the stored value, which is null at
	 * missing positions. Example: granularity 60 and shift 1000 put position 2 at x=1120.
	 */
	public XYSeries getXYSeriesOriginal(long shift) throws SQLException{
		if( data==null ) loadObservations();

		XYSeries series=new XYSeries(getLabel());
		for(int i=0;i<data.length;++i)	series.add( i*getGranularity().intValue()+shift, data[i] );

		return series;
	}
	
	private Object[] getMVs(long shift, int alignCode) throws SQLException, InterpolationException, IterationError, NotMatchingSizeException, IndexOutOfMatrixBoundariesException{
		// Runs the fill when any bit of the requested code is missing from the mask, then fetches
		// the stored fill rows for this normalization and code.
		if(( alignCode & alignmentCode.intValue() )!=alignCode) addMVBase4Methods();

		OracleCallableStatement SQLStmt=(OracleCallableStatement)DBConnection.getConnection().prepareCall(SQLQueryMVs);
		SQLStmt.registerOutParameter(4, Types.ARRAY, "TY_MVS");

		SQLStmt.setInt(1, getId() );
		SQLStmt.setInt(2, normMthd.ordinal() );
		SQLStmt.setInt(3, alignCode);

		SQLStmt.execute();

		Array simpleArray = SQLStmt.getArray(4);
		Object[] msgArray = (Object[]) simpleArray.getArray();

		// Each element is itself a database array holding one fill row; it is replaced by its Java
		// array, which callers cast to BigDecimal[] with the offset at index 0.
		for (int i=0; i<msgArray.length; ++i) msgArray[i] = ((Array) msgArray[i]).getArray();

		SQLStmt.close();
		return msgArray;
	}
	
	/**
	 * DELETE_EVENTS drops the gap points. Any other method replaces the gap points with that
	 * method's stored fill values.
	 */
	public XYSeries getXYSeries(long shift, AlignmentMethod mthd) throws SQLException, IterationError, NotMatchingSizeException, InterpolationException, IndexOutOfMatrixBoundariesException{
		XYSeries series = getXYSeriesOriginal(shift);

		if(mthd==AlignmentMethod.DELETE_EVENTS){
			// Removes by x value: each gap's timestamp, moved by the shift as the points were added.
			for(Integer idx:getMVindexes())
				series.remove(idx+shift);

			return series;
		}else{
			int alignCode = AlignmentMethod.getDeterminator(mthd).intValue();

			Object[] mvs = getMVs(shift, alignCode);

			for (Object dataRow : mvs) {
				// Offset divided by granularity gives the item index, and the value column is
				// chosen by mthd.ordinal(), so the enum order must follow the column order of the
				// fill rows. Index and position agree because the series was built with one point
				// per position in increasing x.
				series.updateByIndex( ((BigDecimal[])dataRow)[0].intValue()/getGranularity().intValue(), ((BigDecimal[])dataRow)[mthd.ordinal()].doubleValue() );
			}
		}
		return series;
	}

	public Double[] getFullData(long shift, AlignmentMethod mthd) throws SQLException, InterpolationException, IterationError, NotMatchingSizeException, IndexOutOfMatrixBoundariesException{	
		if( data==null ) loadObservations();
		Double[] data_copy;

		// The clone keeps the cached observations unchanged; only the copy receives fills.
		data_copy=data.clone();
		if(!isAligned(mthd))addMVBase4Methods();

		int alignCode = AlignmentMethod.getDeterminator(mthd).intValue();

		Object[] mvs = getMVs(shift, alignCode);

		if(mvs.length>0){
			for (Object dataRow : mvs) {
				// Each row's offset becomes its array position; the value comes from the column at
				// the method's ordinal, the same as in getXYSeries.
				data_copy[ ((BigDecimal[])dataRow)[0].intValue()/getGranularity().intValue() ] = ((BigDecimal[])dataRow)[mthd.ordinal()].doubleValue();
			}

			return data_copy;
		}else return data_copy;
	}

	public void setNormMthd(NormalizationMethod normMthd) {
		this.normMthd = normMthd;
	}

	public NormalizationMethod getNormMthd() {
		return normMthd;
	}

	/**
	 * Value at x on the line through (x0,y0) and (x1,y1). Example: (0,10) and (4,20) give 10 +
	 * 2.5×1 = 12.5 at x=1.
	 */
	public static double getInterp(double x0, double y0, double x1, double y1, double x) throws InterpolationException {
		double aux=y0+( (y1-y0) / (x1-x0) )*(x-x0);
		// A zero-width span with different y values gives an infinite slope and throws; equal y
		// values give 0/0, which is NaN and is returned.
		if(Double.isInfinite(aux)) throw new InterpolationException();
		return aux;
	}

	/**
	 * Two-pass Pearson correlation over the filled series. It reads candTS at the indices of ts,
	 * so candTS must be at least as long, and takes its mean and deviation over those indices too.
	 * The product sum is divided by n times both standard deviations.
	 */
	public static double pearson(TimeSeries ts, TimeSeries candTS, AlignmentMethod method) throws SQLException, InterpolationException, IterationError, NotMatchingSizeException, IndexOutOfMatrixBoundariesException{
		double pearson=0;
		
		if(ts.data==null)ts.loadObservations();
		if(candTS.data==null)candTS.loadObservations();

		Double[] dataTS = ts.getFullData(0, method) ;//if none given (e.g. updated), first calculate them (method is checked inside)
		Double[] dataCandTS = candTS.getFullData(0, method);

		// Unboxing throws NullPointerException if any position is still null after filling.
		double[] dataTSd=new double[dataTS.length];
		for(int i=0;i<dataTS.length;++i)dataTSd[i]=dataTS[i];
		double[] dataCandTSd=new double[dataCandTS.length];
		for(int i=0;i<dataCandTS.length;++i)dataCandTSd[i]=dataCandTS[i];

		// false selects the population form (divide by n), which matches dividing the product sum
		// by n below.
		StandardDeviation stddev=new StandardDeviation(false);
		Mean mean=new Mean();
		
		double m1,s1,m2,s2;
		m1=mean.evaluate(dataTSd);
		s1=stddev.evaluate(dataTSd,m1);
		
		m2=mean.evaluate(dataCandTSd,0,dataTS.length);
		s2=stddev.evaluate(dataCandTSd,m2,0,dataTS.length);
		
		for(int i=0;i<dataTS.length;++i) pearson += ( dataTS[i]-m1 ) * ( dataCandTS[i]-m2 );

		pearson /= dataTS.length * s1 * s2;
		
		return pearson;
	}

	/**
	 * Same coefficient as pearson, but each series may use its own fill method, and the result
	 * comes from running sums in one pass. candTS is read only at the indices of ts.
	 */
	public static double pearsonOPT(TimeSeries ts, TimeSeries candTS, AlignmentMethod method1, AlignmentMethod method2) throws SQLException, InterpolationException, IterationError, NotMatchingSizeException, IndexOutOfMatrixBoundariesException{
		double pearson=0;

		if(ts.data==null)ts.loadObservations();
		if(candTS.data==null)candTS.loadObservations();
		
		Double[] dataTS = ts.getFullData(0, method1) ;
		Double[] dataCandTS = candTS.getFullData(0, method2);
		
		//all this method does is to compress calcultaions in one pass
		double x=0, y=0, xx=0, yy=0, xy=0;
		
		for(int i=0;i<dataTS.length;++i){
			x  +=  dataTS[i];
			xx += (dataTS[i]*dataTS[i]);
			y  +=  dataCandTS[i]; 
			yy += (dataCandTS[i]*dataCandTS[i]);
			xy += (dataTS[i]*dataCandTS[i]);
		}
		
		// r = (Σxy − ΣxΣy/n) / (√(Σxx − (Σx)²/n) · √(Σyy − (Σy)²/n)). Example: x={1,2,3},
		// y={2,4,6} give 28−24=4 over √2·√8=4, so r=1.
		pearson = (xy-(x*y)/dataTS.length)/((Math.sqrt(xx-(x*x)/dataTS.length))*(Math.sqrt(yy-(y*y)/dataTS.length)));
		
		return pearson;
	}
	
	public static void main(String[] args) throws SQLException, InterpolationException, IterationError, NotMatchingSizeException, IndexOutOfMatrixBoundariesException {
	}
	public Integer getId() {
		return id;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Length as computed by the database at load time, not the size of the loaded data array.
	 */
	public Integer getLength() {
		return length;
	}

	public void setGranularity(int granularity) {
		this.granularity = granularity;
	}

	/**
	 * Step between positions, in the same units as the gap offsets and fill timestamps.
	 */
	public Integer getGranularity() {
		return granularity;
	}

	public void setAlignmentCode(Integer alignmentCode) {
		this.alignmentCode = alignmentCode;
	}

	public Integer getAlignmentCode() {
		return alignmentCode;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	public void setSrc_pk(int src_pk) {
		this.src_pk = src_pk;
	}
	public int getSrc_pk() {
		return src_pk;
	}

	/**
	 * The same five fields as toObjectArray, as strings; toString prints this array.
	 */
	public String[] toStringArray() {
		return new String[] { getId().toString(), getLabel(), getLength().toString(), getGranularity().toString(), normMthd.toString() };
	}
	public void setCat02(Integer cat02) {
		this.cat02 = cat02;
	}
	public Integer getCat02() {
		return cat02;
	}
	public void setCat04(Integer cat04) {
		this.cat04 = cat04;
	}
	public Integer getCat04() {
		return cat04;
	}
}
