/*
 * Stand-in for Gurobi's GRBException, which can't be had here (see README): thrown when a value
 * is asked of a model that ojAlgo did not solve to optimality.
 */
package gurobi;

public class GRBException extends Exception {
	private static final long serialVersionUID = 1L;

	public GRBException(String message) {
		super(message);
	}
}
