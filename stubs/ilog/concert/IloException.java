/*
 * Stand-in for CPLEX's ilog.concert.IloException, which no registry serves (see README): thrown
 * when a value is asked of a model that ojAlgo did not solve to optimality.
 */
package ilog.concert;

public class IloException extends Exception {
	private static final long serialVersionUID = 1L;

	public IloException(String message) {
		super(message);
	}
}
