/*
 * Stand-in for CPLEX's ilog.concert.IloNumVar, which no registry serves (see README): a variable
 * of an IloCplex model, made by IloCplex.numVar.
 */
package ilog.concert;

import org.ojalgo.optimisation.Variable;

public class IloNumVar {
	public final Variable variable;
	public final int index;

	public IloNumVar(Variable variable, int index) {
		this.variable = variable;
		this.index = index;
	}
}
