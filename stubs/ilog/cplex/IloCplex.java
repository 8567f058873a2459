/*
 * Stand-in for CPLEX's ilog.cplex.IloCplex, which no registry serves (see README): only the
 * members that project_4_3_2015 calls, for continuous linear programs that are maximised. The
 * model is built as an ojAlgo ExpressionsBasedModel, and ojAlgo solves it. A bound of 1e30 or
 * more (Double.POSITIVE_INFINITY, say) is no bound.
 */
package ilog.cplex;

import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;

import java.util.Map;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;

public class IloCplex {
	static final double INFINITY = 1e30;

	private final ExpressionsBasedModel model = new ExpressionsBasedModel();
	private Optimisation.Result result;

	public IloCplex() throws IloException {
	}

	public IloLinearNumExpr linearNumExpr() throws IloException {
		return new IloLinearNumExpr();
	}

	public IloNumVar numVar(double lb, double ub, IloNumVarType type, String name) throws IloException {
		IloNumVar var = new IloNumVar(model.addVariable(name), model.countVariables() - 1);
		var.variable.lower(lb <= -INFINITY ? null : lb);
		var.variable.upper(ub >= INFINITY ? null : ub);
		return var;
	}

	public void addRange(double lb, IloLinearNumExpr expr, double ub, String name) throws IloException {
		Expression range = model.addExpression(name);
		for (Map.Entry<IloNumVar, Double> term : expr.terms.entrySet()) {
			range.set(term.getKey().variable, term.getValue());
		}
		range.lower(lb <= -INFINITY ? null : lb);
		range.upper(ub >= INFINITY ? null : ub);
	}

	public void addMaximize(IloLinearNumExpr expr) throws IloException {
		for (Map.Entry<IloNumVar, Double> term : expr.terms.entrySet()) {
			term.getKey().variable.weight(term.getValue());
		}
	}

	public boolean solve() throws IloException {
		result = model.maximise();
		// True only when optimal; CPLEX's solve is true once any feasible solution is found.
		return result.getState().isOptimal();
	}

	public double getObjValue() throws IloException {
		return solution().getValue();
	}

	public double getValue(IloNumVar var) throws IloException {
		return solution().doubleValue(var.index);
	}

	public void end() {
		result = null;
	}

	private Optimisation.Result solution() throws IloException {
		if (result == null || !result.getState().isOptimal()) {
			throw new IloException("No optimal solution: " + (result == null ? "not solved" : result.getState()));
		}
		return result;
	}
}
