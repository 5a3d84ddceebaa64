package ifi.dbtg.ldbe.svd;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Random;

import org.apache.commons.math.stat.descriptive.rank.Max;

/**
 * Dense double matrix stored row by row; iteration runs row-major.
 */
public class Matrix implements Iterable<Double> {
	
	public static String decimalFormat=" 0.000;-0.000";
	/**
	 * Threshold of 1e-10 used by isTiny.
	 */
	public static double LOWER_BOUND=1/1e+10;
	
	private double[][] items;

	/**
	 * set data to a copy of the given one
	 * @param items
	 */
	public Matrix(double[][] items) {
		this(items, false);
	}

	/**
	 * With refData true the array is shared, so later changes on either side are visible to both;
	 * otherwise rows are copied. Needs at least one row.
	 */
	public Matrix(double[][] items, boolean refData) {
		if (!refData) {
			this.items = new double[items.length][items[0].length];
			for (int i = 0; i < items.length; i++) {
				System.arraycopy(items[i], 0, this.items[i], 0, items[i].length);
			}
		} else {
			this.items=items;
		}
	}
	/**
	 * Random matrix
	 * @param m
	 * @param n
	 * @return Random matrix
	 */
	public static Matrix getRandMatrix(int m, int n){
		Matrix res=new Matrix(m,n);
		Random r=new Random();
		for (int i=0;i<m;i++){
			for (int j=0;j<n;j++){
				res.setEntry(i, j, r.nextDouble());
			}
		}
		return res;
	}
	
	/**
	 * Identity matrix
	 * @param m
	 * @param n
	 * @return Identity matrix
	 */
	public static Matrix getEyeMatrix(int m, int n){
		Matrix res=new Matrix(m,n);
		// The result has ones on the leading diagonal of a possibly non-square matrix.
		for (int i=0;i<Math.min(m, n);i++){
				res.setEntry(i, i, 1);
		}
		return res;
	}
	
	public double getFrobeniusNorm() {
		double sum = 0.;
		for (double d : this) {
			sum += d * d;
		}
		return Math.sqrt(sum);
	}
	
	/**
	 * Each element is a row array whose first entry is skipped; the remaining entries must be
	 * BigDecimal, e.g. a 4-element row gives 3 columns.
	 */
	public Matrix(Object[] objects) {
		items=new double[objects.length][((Object[]) objects[0]).length-1];
		for (int i=0;i<items.length;i++){
			for (int j=0;j<items[0].length;j++){
				items[i][j]=((BigDecimal)((Object[]) objects[i]) [j+1]).doubleValue();
			}
		}
	}
	
	/*
	 * Initialization method
	 */
	public Matrix(int rSize, int cSize) {
		items = new double[rSize][cSize];
	}
	
	
	public Matrix(Double[][] items) {
		this.items = new double[items.length][items[0].length];
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[i].length; j++) {
				this.items[i][j] = items[i][j];
			}
		}	
	}
	
	@Override
	public Matrix clone() {
		return new Matrix(getData());
	}

	public static Matrix getDiagonalMatrix(double[] diagValues) {
		Matrix aux = new Matrix(diagValues.length, diagValues.length);
		for (int i = 0; i < diagValues.length; i++) {
			aux.items[i][i] = diagValues[i];
		}
		return aux;
	}
	
	/**
	 * The iterator for the matrix horizontal (row by row)
	 * @return
	 */
	
	public Iterator<Double> horizontalIterator(){
		return new Iterator<Double>() {
			int rowIndex=0;
			int colIndex=0;
			public boolean hasNext() {
				// Ends once past the last row, or on the last row with its columns exhausted.
				if (rowIndex>=rowNum()-1 && !(rowIndex==rowNum()-1 && colIndex<colNum()) ) {
					return false;
				}
				return true;
			}

			public Double next() {
				double aux= getEntry(rowIndex, colIndex);
				colIndex++;
				if (colIndex==colNum()){
					colIndex=0;
					rowIndex++;
				}
				return aux;
			}

			public void remove() throws UnsupportedOperationException {
				throw new UnsupportedOperationException("Unsupported opeartion");
			}
		};
	}
	
	/**
	 * get the entry
	 * @param i
	 * @param j
	 * @return entry
	 */
	public double getEntry(int i,int j){
		// Only indexes above the size are rejected here; an index equal to the size or negative
		// surfaces as the array's own exception.
		if (i>rowNum() || j>colNum()) throw new IndexOutOfBoundsException("The index(es) of element out of matrix bounds");
		return items[i][j];
	}
	
	/**
	 * set the entry
	 * @param i
	 * @param j
	 * @param value
	 */
	public void setEntry(int i, int j, double value){
		if (i>rowNum() || j>colNum()) throw new IndexOutOfBoundsException("The index(es) of element out of matrix bounds");
		items[i][j]=value;
	}
	/**
	 * Add the matrix elementwise to the current one    
	 * @param m matrix to be added elementwise
	 * @return a new matrix holding the sum
	 * @throws NotMatchingSizeException 
	 */
	public Matrix add(Matrix m) throws NotMatchingSizeException{
		// check the condition
		if (! (colNum()==m.colNum() && rowNum()==m.rowNum())){
			throw new NotMatchingSizeException("The dimensions of matrices differ!");
		}
		// Works on a copy, so this matrix is unchanged; the result owns the array.
		double[][] aux=getData();
		for (int r=0;r<rowNum();r++){
			for (int c=0;c<colNum();c++){
				aux[r][c]+=m.items[r][c];
			}
		}
		return new Matrix(aux, true);
	}
	
	/**
	 * This adds the specified column as the last column of the given matrix
	 * @param colNo
	 * @return new matrix
	 */
	public Matrix cloneColumn(int colNo){
		// Result has one more column, holding a copy of column colNo at the end.
		double[][] aux=new double[rowNum()][colNum()+1];
		for (int i=0;i<rowNum();i++){
			for (int j=0;j<colNum();j++){
				aux[i][j]=getEntry(i,j);
			}
			aux[i][colNum()]=getEntry(i, colNo);
		}
		return new Matrix(aux, true);
	}

	/**
	 * Subtract the matrix elementwise from the current one   
	 * @param m matrix to be substracted elementwise
	 * @return a new matrix holding the difference
	 * @throws NotMatchingSizeException 
	 */
	public Matrix subtract(Matrix m) throws NotMatchingSizeException{
		// check the condition
		if (! (colNum()==m.colNum() && rowNum()==m.rowNum())){
			throw new NotMatchingSizeException("The dimensions of matrices differ!");
		}
		double[][] aux=getData();
		for (int r=0;r<rowNum();r++){
			for (int c=0;c<colNum();c++){
				aux[r][c]-=m.items[r][c];
			}
		}
		return new Matrix(aux, true);
	}

	/**
	 * multiply matrices with a matching dimensions     
	 * @param m
	 * @return
	 * @throws NotMatchingSizeException 
	 */
	public Matrix multiply(Matrix m) throws NotMatchingSizeException{
		// Inner dimensions must agree: an m x k times a k x n gives m x n.
		if (colNum()!=m.rowNum()){
			throw new NotMatchingSizeException("Operation illegal for dimensions of matrices "+rowNum()+"x"+colNum()+" and "+m.rowNum()+"x"+m.colNum());
		}
		
		double[][] aux=new double[rowNum()][m.colNum()];
		for (int r=0;r<rowNum();r++){
			for (int c=0;c<m.colNum();c++){
				double sum=0;
				for (int i=0;i<colNum();i++){
					sum+=items[r][i]*m.items[i][c];
				}
				aux[r][c]=sum;
			}
		}	
		return new Matrix(aux, true);
	}
	
	public int colNum(){
		// Reads row 0, so a matrix with no rows fails here.
		return items[0].length;
	}
	
	public int rowNum(){
		return items.length;
	}
	
	/**
	 * Formats rows as cells joined by " & " ending with "\\\\"; the argument is not used.
	 */
	public String toString (boolean print){
		DecimalFormat df = new DecimalFormat(decimalFormat);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rowNum(); i++) {
			for (int j = 0; j < colNum(); j++) {
				sb.append(df.format(items[i][j])+" & ");
			}
			// Removes the last cell's ampersand before appending the row end.
			sb.deleteCharAt(sb.length()-2).append("\\\\\n");
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	/**
	 *  get the reference
	 * @return reference
	 */
	public double[][] getDataRef(){
		return items;
	}

	/**
	 * returns a copy of the data of this matrix
	 * @return data
	 */
	public double[][] getData() {
		double[][] aux = new double[rowNum()][colNum()];
		for (int i = 0; i < rowNum(); i++) {
			System.arraycopy(items[i], 0, aux[i], 0, this.colNum());
		}
		return aux;
	}

	public double[] getColumn(int colIndex) throws IndexOutOfMatrixBoundariesException {
		if ((colIndex >= colNum()) || (colIndex < 0)) {
			throw new IndexOutOfMatrixBoundariesException("invalid column index");
		}
		double[] aux = new double[rowNum()];
		for (int i = 0; i < rowNum(); i++) {
			aux[i] = items[i][colIndex];
		}
		return aux;
	}
	
	public Matrix transpose(){
		double[][] data=new double[colNum()][rowNum()];
		for (int i=0;i<rowNum();i++){
			for (int j=0;j<colNum();j++){
				data[j][i]=getEntry(i, j);
			}
		}
		return new Matrix(data,true);
	}

	public static void main(String[] args) throws NotMatchingSizeException, IterationError, IndexOutOfMatrixBoundariesException {
		Matrix b = new Matrix(new double[][] {{3,7,8},{ 1,2,3}, {6,3,5}}, true);
		System.out.println(b);
	}


	/**
	 * sets the column of the matrix to the column vector representing it
	 * @param colIndex - index of column
	 * @param vector - column vector
	 * @throws NotMatchingSizeException - vector length and matrix height mismatch
	 * @throws IndexOutOfMatrixBoundariesException - invalid column index
	 */

	public void setColumn(int colIndex, double[] vector) throws NotMatchingSizeException, IndexOutOfMatrixBoundariesException {
		if ((colIndex >= colNum()) || (colIndex < 0)) {
			throw new IndexOutOfMatrixBoundariesException("invalid column index");
		}
		if (vector.length != rowNum()) {
			throw new NotMatchingSizeException("the size of column vector and height of the matrix differ");
		}
		for (int i = 0; i < rowNum(); i++) {
			items[i][colIndex] = vector[i];
		}
	}

	/** 
	 * This computes max_j (sum_{i} abs(a_{ij}))
	 * @return norm of this matrix
	 */
	public double norm() {
		// Maximum absolute column sum, e.g. columns summing to 3 and 7 give 7.
		Max max =new Max();
		double[] sums = new double[colNum()];
		for (int i = 0; i < rowNum(); i++) {
			for (int j = 0; j < colNum(); j++) {
				sums[j] += Math.abs(items[i][j]);
			}
		}
		return max.evaluate(sums);
	}

	/**
	 * returns horizontal iterator
	 * {@inheritDoc}
	 */
	@Override
	public Iterator<Double> iterator() {
		return horizontalIterator();
	}
	
	/**
	 * True when any diagonal entry is below 1e-10 (negative values included) or the norm is;
	 * square matrices only.
	 */
	public boolean isTiny(){
		if (rowNum()!=colNum()) throw new RuntimeException("Define only for square matrices!");
		for (int i=0;i<rowNum();i++){
			if (items[i][i]<LOWER_BOUND) return true;
		}
		if (this.norm()<LOWER_BOUND) return true;
		return false;
	}
}
