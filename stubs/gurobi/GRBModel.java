/*
 * Stand-in for Gurobi's GRBModel, which can't be had here (see README): only the members that
 * project_4_3_2015 calls, for continuous linear programs. The model is built as an ojAlgo
 * ExpressionsBasedModel, and ojAlgo solves it. A bound of 1e30 or more (Gurobi's infinity is
 * 1e100) is no bound.
 */
package gurobi;

import java.util.Map;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

public class GRBModel {
	static final double INFINITY = 1e30;

	private final ExpressionsBasedModel model = new ExpressionsBasedModel();
	private int sense = 1;
	private Optimisation.Result result;

	public GRBModel(GRBEnv env) throws GRBException {
	}

	public GRBVar addVar(double lb, double ub, double obj, char type, String name) throws GRBException {
		Variable variable = model.addVariable(name).weight(obj);
		variable.lower(lb <= -INFINITY ? null : lb);
		variable.upper(ub >= INFINITY ? null : ub);
		return new GRBVar(this, variable, model.countVariables() - 1, name);
	}

	public void update() throws GRBException {
	}

	public void setObjective(GRBLinExpr expr, int sense) throws GRBException {
		this.sense = sense;
		for (Map.Entry<GRBVar, Double> term : expr.terms.entrySet()) {
			term.getKey().variable.weight(term.getValue());
		}
	}

	public void addConstr(GRBLinExpr lhsExpr, char sense, double rhs, String name) throws GRBException {
		Expression constraint = model.addExpression(name);
		for (Map.Entry<GRBVar, Double> term : lhsExpr.terms.entrySet()) {
			constraint.set(term.getKey().variable, term.getValue());
		}
		if (sense == GRB.EQUAL) {
			constraint.level(rhs);
		} else {
			// Any sense but EQUAL is taken as at most, unlike Gurobi.
			constraint.upper(rhs);
		}
	}

	public void addConstr(GRBVar lhs, char sense, GRBVar rhs, String name) throws GRBException {
		GRBLinExpr lhsExpr = new GRBLinExpr();
		lhsExpr.addTerm(1.0, lhs);
		lhsExpr.addTerm(-1.0, rhs);
		addConstr(lhsExpr, sense, 0.0, name);
	}

	public void optimize() throws GRBException {
		result = sense == GRB.MAXIMIZE ? model.maximise() : model.minimise();
	}

	/**
	 * Returns the objective value whatever attribute is asked; Gurobi returns the attribute named.
	 */
	public double get(GRB.DoubleAttr attr) throws GRBException {
		return solution().getValue();
	}

	public void dispose() {
		result = null;
	}

	Optimisation.Result solution() throws GRBException {
		if (result == null || !result.getState().isOptimal()) {
			throw new GRBException("No optimal solution: " + (result == null ? "not optimized" : result.getState()));
		}
		return result;
	}
}
