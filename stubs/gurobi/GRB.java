/*
 * Stand-in for Gurobi's class GRB, which can't be had here (see README): only the constants
 * and attributes that project_4_3_2015 uses. The models are solved by ojAlgo (see GRBModel).
 */
package gurobi;

public class GRB {
	public static final char CONTINUOUS = 'C';
	public static final int MAXIMIZE = -1;
	public static final char EQUAL = '=';
	public static final char LESS_EQUAL = '<';

	public enum DoubleAttr {
		ObjVal, X
	}

	public enum StringAttr {
		VarName
	}
}
