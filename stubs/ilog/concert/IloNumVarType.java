/*
 * Stand-in for CPLEX's ilog.concert.IloNumVarType, which no registry serves (see README): only
 * continuous variables are used.
 */
package ilog.concert;

public enum IloNumVarType {
	Float
}
