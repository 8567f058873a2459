/*
 * Stand-in for CPLEX's ilog.concert.IloLinearNumExpr, which no registry serves (see README): a sum
 * of terms coefficient * variable, a variable added twice having its coefficients summed.
 */
package ilog.concert;

import java.util.LinkedHashMap;
import java.util.Map;

public class IloLinearNumExpr {
	public final Map<IloNumVar, Double> terms = new LinkedHashMap<IloNumVar, Double>();

	public void addTerm(double coef, IloNumVar var) throws IloException {
		terms.merge(var, coef, Double::sum);
	}
}
