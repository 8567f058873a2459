/*
 * Stand-in for Gurobi's GRBLinExpr, which can't be had here (see README): a sum of terms
 * coefficient * variable, a variable added twice having its coefficients summed.
 */
package gurobi;

import java.util.LinkedHashMap;
import java.util.Map;

public class GRBLinExpr {
	final Map<GRBVar, Double> terms = new LinkedHashMap<GRBVar, Double>();

	public void addTerm(double coeff, GRBVar var) {
		terms.merge(var, coeff, Double::sum);
	}
}
