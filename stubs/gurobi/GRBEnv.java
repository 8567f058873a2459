/*
 * Stand-in for Gurobi's GRBEnv, which can't be had here (see README). It holds no licence and
 * writes no log: the models are solved by ojAlgo (see GRBModel).
 */
package gurobi;

public class GRBEnv {
	public GRBEnv(String logFileName) throws GRBException {
	}

	public void dispose() {
	}
}
