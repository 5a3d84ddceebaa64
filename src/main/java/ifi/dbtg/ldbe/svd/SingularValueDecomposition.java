package ifi.dbtg.ldbe.svd;

import org.apache.commons.math.linear.InvalidMatrixException;
import org.apache.commons.math.linear.MatrixUtils;
import org.apache.commons.math.linear.SingularValueDecompositionImpl;

/**
 * X = U S V^T, with S square and diagonal, one singular value per diagonal entry. The
 * factorisation is computed by commons-math.
 */
public class SingularValueDecomposition {

	private final Matrix U, S, VT;

	public SingularValueDecomposition(Matrix X) throws IterationError {
		try {
			// When commons-math cannot decompose X, its InvalidMatrixException is rethrown as
			// IterationError with the same message.
			SingularValueDecompositionImpl svd = new SingularValueDecompositionImpl(MatrixUtils.createRealMatrix(X.getDataRef()));
			U = new Matrix(svd.getU().getData(), true);
			S = Matrix.getDiagonalMatrix(svd.getSingularValues());
			VT = new Matrix(svd.getVT().getData(), true);
		} catch (InvalidMatrixException e) {
			throw new IterationError(e.getMessage());
		}
	}

	public Matrix getU() {
		return U;
	}

	public Matrix getS() {
		return S;
	}

	public Matrix getVT() {
		return VT;
	}

	/**
	 * The i-th component s_i * u_i * v_i^T, of the size of the decomposed matrix.
	 */
	public Matrix getDimensionMatrix(int i) {
		// i must be below the size of S. Entry (r, c) is S[i][i] * U[r][i] * VT[i][c], and summing
		// these matrices over every i gives X back.
		Matrix M = new Matrix(U.rowNum(), VT.colNum());
		for (int r = 0; r < M.rowNum(); r++)
			for (int c = 0; c < M.colNum(); c++)
				M.setEntry(r, c, S.getEntry(i, i) * U.getEntry(r, i) * VT.getEntry(i, c));
		return M;
	}
}
