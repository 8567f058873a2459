/*
 * Stand-in for Gurobi's GRBVar, which can't be had here (see README): a variable of a GRBModel,
 * whose value is read from ojAlgo's solution.
 */
package gurobi;

import org.ojalgo.optimisation.Variable;

public class GRBVar {
	final GRBModel model;
	final Variable variable;
	final int index;
	private final String name;

	GRBVar(GRBModel model, Variable variable, int index, String name) {
		this.model = model;
		this.variable = variable;
		this.index = index;
		this.name = name;
	}

	/**
	 * Gives X whatever attribute is asked, unlike Gurobi.
	 */
	public double get(GRB.DoubleAttr attr) throws GRBException {
		return model.solution().doubleValue(index);
	}

	public String get(GRB.StringAttr attr) {
		return name;
	}
}
