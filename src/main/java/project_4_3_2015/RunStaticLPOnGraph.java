/*
 * Solves a single-source, single-sink maximum-flow linear program with CPLEX or Gurobi and reports
 * how much traffic demand the graph can carry. Input is either a text file with nodes:, edges:,
 * sources: and sinks: sections, which forStaticLP can build from a simpler traffic/edge/gateway
 * listing, or a TrafficGraph object. Each file-based solver reads its file twice: once to find the
 * source and sink names, then to create one bounded variable per edge, add it to the objective
 * when it leaves the source, and add it as +1 or -1 to the conservation expressions of its end
 * nodes. After solving, a method compares the objective with the summed source-edge capacities,
 * traces flow paths from the source, or returns per-edge flow values. The static field time holds
 * the solve duration of the most recent 18Feb2015 call.
 */
package project_4_3_2015;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import ilog.concert.IloException;
import ilog.concert.IloLinearNumExpr;
import ilog.concert.IloNumVar;
import ilog.concert.IloNumVarType;
import ilog.cplex.IloCplex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RunStaticLPOnGraph {
	/**
	 * Wall-clock milliseconds spent in solve()/optimize() only, excluding model building; written
	 * by both 18Feb2015 methods, so each call overwrites the previous value.
	 */
	static long time;

	/**
	 * Converts a three-section listing (traffic lines "node demand", then edge lines, then gateway
	 * names, each section after a header line and the first two ended by a blank line) into the
	 * nodes/edges/sources/sinks format the LP readers parse. It adds a super source s with one
	 * edge per traffic source, capped at that source's demand, and a super sink t that every
	 * gateway feeds with uncapped capacity.
	 */
	static File forStaticLP(File graph) throws IOException {
		// The name is built from the File's string form, so a graph given with a directory path
		// puts that path inside the new name.
		File forStaticLP = new File("forStaticLP_" + graph);
		HashMap<String, String> trafficSourceToTrafficMap = new HashMap<String, String>();
		BufferedReader inGraph = new BufferedReader(new FileReader(graph));
		PrintWriter wrForStaticLp = new PrintWriter(forStaticLP);
		String str = inGraph.readLine();// skipping header line
		while ((str = inGraph.readLine()) != null) {
			if (str.equals("")) {
				break;
			}
			// Splits at the first space: the node name is before it and the demand string (e.g.
			// "300Mbps") is everything after it. A repeated traffic source keeps only its last
			// demand.
			trafficSourceToTrafficMap.put(str.substring(0, str.indexOf(' ')),
					str.substring(str.indexOf(' ') + 1));
		}

		// Only s, the traffic sources and t are listed as nodes; the readers give every listed
		// node other than s and t a conservation constraint.
		wrForStaticLp.print("nodes:" + "\n");
		wrForStaticLp.print("s" + "\n");
		for (String trafficSource : trafficSourceToTrafficMap.keySet()) {
			wrForStaticLp.print(trafficSource + "\n");
		}
		// The blank line ends the nodes section, which the readers rely on to stop treating lines
		// as node names.
		wrForStaticLp.print("t" + "\n" + "\n" + "edges:" + "\n");
		// Each s-to-source edge carries the demand string as its capacity, so the readers later
		// sum these capacities as the flow needed.
		for (String trafficSource : trafficSourceToTrafficMap.keySet()) {
			wrForStaticLp.print("sTo" + trafficSource + " "
					+ trafficSourceToTrafficMap.get(trafficSource) + "\n");
		}
		// Edge lines are copied verbatim, so they must already have the "aTob capacity" form the
		// readers parse.
		str = inGraph.readLine();// skipping header line
		while ((str = inGraph.readLine()) != null) {
			if (str.equals("")) {
				break;
			}
			wrForStaticLp.print(str + "\n");
		}
		// The gateway section runs to end of file without a blank-line terminator; a HashSet drops
		// duplicate gateways.
		str = inGraph.readLine();// skipping header line
		HashSet<String> gateways = new HashSet<String>();
		while ((str = inGraph.readLine()) != null) {
			gateways.add(str);
		}
		for (String gateway : gateways) {
			// "inf" makes the readers create an uncapped variable for this edge and leave it out
			// of flowNeeded.
			wrForStaticLp.print(gateway + "To" + "t" + " " + "inf" + "\n");
		}
		inGraph.close();
		// Single-line sources and sinks sections: the readers take only the line right after each
		// header.
		wrForStaticLp
				.print("\nsources:\ns\n\nsinks:\nt\n");
		wrForStaticLp.close();
		return forStaticLP;
	}

	/**
	 * Builds and solves the max-flow LP with CPLEX and reports whether the whole demand leaving
	 * the source fits. Success needs the objective to match flowNeeded, the sum of capacities on
	 * finite edges out of the source, within a relative 1e-6.
	 */
	static FlowTransferResult staticLPOnGraph_cplex(File graphWithTrafficFile)
			throws IloException, IOException {

		BufferedReader inGraphWithTrafficFile = new BufferedReader(
				new FileReader(graphWithTrafficFile));
		String str;
		String source = null;
		String sink = null;
		HashMap<String, IloLinearNumExpr> nodeToFlowConservationConstraintTermsMap = new HashMap<String, IloLinearNumExpr>();
		// First pass only finds the source and sink names; they are needed before the second pass
		// so node lines can skip them and edges can be matched against them.
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("sources:")) {
				// Only the line directly after "sources:" is taken, so the model has exactly one
				// source; likewise one sink.
				source = inGraphWithTrafficFile.readLine();
			} else if (str.equals("sinks:")) {
				sink = inGraphWithTrafficFile.readLine();
			}
		}
		inGraphWithTrafficFile.close();
		IloCplex model = new IloCplex();
		inGraphWithTrafficFile = new BufferedReader(new FileReader(
				graphWithTrafficFile));
		boolean readingEdges = false;
		boolean readingNodes = false;
		double flowNeeded = 0;
		IloLinearNumExpr objectiveExpr = model.linearNumExpr();
		// Second pass: node and edge handling share one loop. A node line falls through to the
		// edge checks, where it is skipped because readingEdges is still false.
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("nodes:")) {
				readingNodes = true;
			} else if (readingNodes) {
				if (str.equals("")) {
					readingNodes = false;
				} else if (!str.equals(source) && !str.equals(sink)) {
					// source and sink nodes get no conservation constraint
					nodeToFlowConservationConstraintTermsMap.put(str,
							model.linearNumExpr());
				}
			}

			// Any line before "edges:" or after the blank line ending that section is ignored by
			// the edge logic.
			if (str.equals("edges:")) {
				readingEdges = true;
				continue;
			}
			if (!readingEdges) {
				continue;
			}
			if (str.equals("")) {
				readingEdges = false;
				continue;
			}
			// The edge name is the text before the first space and is split at its first "To":
			// "n1Ton2 10Mbps" gives edge "n1Ton2", node1 "n1", node2 "n2". Node names therefore
			// must not contain "To".
			String edge = str.substring(0, str.indexOf(' '));
			String node1 = edge.substring(0, edge.indexOf("To"));
			String node2 = edge.substring(edge.indexOf("To") + "To".length());
			IloNumVar flowInEdgeVar;
			// Uncapped edges are not counted in flowNeeded even when they leave the source.
			if (str.endsWith("inf")) {
				flowInEdgeVar = model.numVar(0.0, Double.POSITIVE_INFINITY,
						IloNumVarType.Float, edge);
			} else {
				double upperBound = 0;
				// The value is between the first space and the first 'G' of the line, so it
				// assumes that 'G' is the unit's: "aTob 2.5Gbps" gives 2.5 * 1000 = 2500. All
				// capacities are kept in Mbps.
				if (str.endsWith("Gbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('G'))) * 1000.0;
				} else if (str.endsWith("Mbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('M')));
				}
				// A line ending in neither unit leaves upperBound at 0, fixing that edge's flow to
				// zero.
				flowInEdgeVar = model.numVar(0.0, upperBound, IloNumVarType.Float,
						edge);
				// Capacities of finite edges leaving the source add up to the total demand the LP
				// is measured against.
				if (str.startsWith(source + "To")) {
					flowNeeded += upperBound;
				}
			}
			// The objective is total flow out of the source; flow into the source is not
			// subtracted.
			if (node1.equals(source)) {
				objectiveExpr.addTerm(1.0, flowInEdgeVar);
			}
			// Inflow gets +1 and outflow -1, so the expression for a node is inflow minus outflow.
			// An edge touching a node not listed under nodes: makes get() return null.
			if (!node2.equals(source) && !node2.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node2).addTerm(1.0,
						flowInEdgeVar);
			}
			if (!node1.equals(source) && !node1.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node1).addTerm(
						-1.0, flowInEdgeVar);
			}

		}
		inGraphWithTrafficFile.close();
		// Each expression is bounded between 0 and 0, an equality that forces inflow to equal
		// outflow at every intermediate node.
		for (String node : nodeToFlowConservationConstraintTermsMap.keySet()) {
			model.addRange(0, nodeToFlowConservationConstraintTermsMap
					.get(node), 0,
					"flowConservationConstraintForNode" + node);
		}
		model.addMaximize(objectiveExpr);
		model.solve();
		FlowTransferResult flowTransferResult = new FlowTransferResult();
		// Example: flowNeeded 1000 and objective 750 give 75.0.
		flowTransferResult.percentageOfFlowTransferred = model.getObjValue()
				/ flowNeeded * 100.0;
		// Relative tolerance on the objective: with flowNeeded 1000 and objective 999.9995, the
		// gap 0.0005 is at most 0.0009999995, so this counts as success.
		if (Math.abs(flowNeeded - model.getObjValue()) <= 1e-6 * model.getObjValue()) {
			flowTransferResult.flowTransferWasSuccess = true;
		} else {
			flowTransferResult.flowTransferWasSuccess = false;
		}
		// Releases the CPLEX model; results are read before this because the model can no longer
		// be queried afterwards.
		model.end();
		return flowTransferResult;
	}
	/**
	 * Gurobi version of staticLPOnGraph_cplex: same file parsing, variables and success test,
	 * built inside a new GRBModel on the caller's environment.
	 */
	static FlowTransferResult staticLPOnGraph(File graphWithTrafficFile, GRBEnv env)
			throws IOException, GRBException {

		BufferedReader inGraphWithTrafficFile = new BufferedReader(
				new FileReader(graphWithTrafficFile));
		String str;
		String source = null;
		String sink = null;
		HashMap<String, GRBLinExpr> nodeToFlowConservationConstraintTermsMap = new HashMap<String, GRBLinExpr>();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("sources:")) {
				source = inGraphWithTrafficFile.readLine();
			} else if (str.equals("sinks:")) {
				sink = inGraphWithTrafficFile.readLine();
			}
		}
		inGraphWithTrafficFile.close();
		GRBModel model = new GRBModel(env);
		inGraphWithTrafficFile = new BufferedReader(new FileReader(
				graphWithTrafficFile));
		boolean readingEdges = false;
		boolean readingNodes = false;
		double flowNeeded = 0;
		GRBLinExpr objectiveExpr = new GRBLinExpr();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("nodes:")) {
				readingNodes = true;
			} else if (readingNodes) {
				if (str.equals("")) {
					readingNodes = false;
				} else if (!str.equals(source) && !str.equals(sink)) {
					// source and sink nodes get no conservation constraint
					nodeToFlowConservationConstraintTermsMap.put(str,
							new GRBLinExpr());
				}
			}

			if (str.equals("edges:")) {
				readingEdges = true;
				continue;
			}
			if (!readingEdges) {
				continue;
			}
			if (str.equals("")) {
				readingEdges = false;
				continue;
			}
			String edge = str.substring(0, str.indexOf(' '));
			String node1 = edge.substring(0, edge.indexOf("To"));
			String node2 = edge.substring(edge.indexOf("To") + "To".length());
			GRBVar flowInEdgeVar;
			if (str.endsWith("inf")) {
				// Gurobi treats bounds of 1e30 and above as infinite, so 1E100 gives an uncapped
				// edge.
				flowInEdgeVar = model.addVar(0.0, 1E100, 0.0, GRB.CONTINUOUS,
						edge);
			} else {
				double upperBound = 0;
				if (str.endsWith("Gbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('G'))) * 1000.0;
				} else if (str.endsWith("Mbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('M')));
				}
				flowInEdgeVar = model.addVar(0.0, upperBound, 0.0,
						GRB.CONTINUOUS, edge);
				if (str.startsWith(source + "To")) {
					flowNeeded += upperBound;
				}
			}
			if (node1.equals(source)) {
				objectiveExpr.addTerm(1.0, flowInEdgeVar);
			}
			if (!node2.equals(source) && !node2.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node2).addTerm(1.0,
						flowInEdgeVar);
			}
			if (!node1.equals(source) && !node1.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node1).addTerm(
						-1.0, flowInEdgeVar);
			}

		}
		inGraphWithTrafficFile.close();
		// update() brings the added variables into the model before the objective and constraints
		// refer to them.
		model.update();
		model.setObjective(objectiveExpr, GRB.MAXIMIZE);
		for (String node : nodeToFlowConservationConstraintTermsMap.keySet()) {
			model.addConstr(
					nodeToFlowConservationConstraintTermsMap.get(node),
					GRB.EQUAL, 0.0, "flowConservationConstraintForNode"+node);
		}
		model.optimize();
		FlowTransferResult flowTransferResult = new FlowTransferResult();
		flowTransferResult.percentageOfFlowTransferred = model
				.get(GRB.DoubleAttr.ObjVal) / flowNeeded * 100.0;
		if (Math.abs(flowNeeded - model.get(GRB.DoubleAttr.ObjVal)) <= 1e-6 * model.get(GRB.DoubleAttr.ObjVal)) {
			flowTransferResult.flowTransferWasSuccess = true;
		} else {
			flowTransferResult.flowTransferWasSuccess = false;
		}
		// Frees the model but not the GRBEnv, which belongs to the caller.
		model.dispose();
		return flowTransferResult;
	}

	/**
	 * Solves the same LP with Gurobi, then turns the solution into one text line per loaded source
	 * edge: the nodes visited from the source, then "val_gbps" and the amount that left the
	 * source. The path walk consumes flow on the recorded edges, so later paths see only what
	 * earlier ones left.
	 */
	static String staticLPOnGraph29Sep2014(File outputFile,
			File graphWithTrafficFile, GRBEnv env) throws IOException,
			GRBException {
		BufferedReader inGraphWithTrafficFile = new BufferedReader(
				new FileReader(graphWithTrafficFile));
		String str;
		String source = null;
		String sink = null;
		Map<String, GRBLinExpr> nodeToFlowConservationConstraintTermsMap = new HashMap<String, GRBLinExpr>();
		// Adjacency list of finite-capacity edges only; "inf" edges such as gateway-to-sink links
		// are never added, so the walk cannot follow them.
		Map<String, List<EdgeTo>> nodeToEdges = new HashMap<String, List<EdgeTo>>();
		// Holds every edge's variable, including uncapped ones, keyed by the exact edge name.
		Map<String, GRBVar> edgeToEdgeVars = new HashMap<String, GRBVar>();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("sources:")) {
				source = inGraphWithTrafficFile.readLine();
			} else if (str.equals("sinks:")) {
				sink = inGraphWithTrafficFile.readLine();
			}
		}
		inGraphWithTrafficFile.close();
		GRBModel model = new GRBModel(env);
		inGraphWithTrafficFile = new BufferedReader(new FileReader(
				graphWithTrafficFile));
		boolean readingEdges = false;
		boolean readingNodes = false;
		GRBLinExpr objectiveExpr = new GRBLinExpr();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("nodes:")) {
				readingNodes = true;
			} else if (readingNodes) {
				if (str.equals("")) {
					readingNodes = false;
				} else if (!str.equals(source) && !str.equals(sink)) {
					// source and sink nodes get no conservation constraint
					nodeToFlowConservationConstraintTermsMap.put(str,
							new GRBLinExpr());
				}
			}

			if (str.equals("edges:")) {
				readingEdges = true;
				continue;
			}
			if (!readingEdges) {
				continue;
			}
			if (str.equals("")) {
				readingEdges = false;
				continue;
			}
			String edge = str.substring(0, str.indexOf(' '));
			String node1 = edge.substring(0, edge.indexOf("To"));
			String node2 = edge.substring(edge.indexOf("To") + "To".length());
			GRBVar flowInEdgeVar;
			if (str.endsWith("inf")) {
				flowInEdgeVar = model.addVar(0.0, 1E100, 0.0, GRB.CONTINUOUS,
						edge);
			} else {
				double upperBound = 0;
				if (str.endsWith("Gbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('G'))) * 1000.0;
				} else if (str.endsWith("Mbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('M')));
				}
				flowInEdgeVar = model.addVar(0.0, upperBound, 0.0,
						GRB.CONTINUOUS, edge);
				if (!nodeToEdges.containsKey(node1)) {
					List<EdgeTo> edges = new ArrayList<EdgeTo>();
					edges.add(new EdgeTo(node2, upperBound));
					nodeToEdges.put(node1, edges);
				} else {
					nodeToEdges.get(node1).add(new EdgeTo(node2, upperBound));
				}
			}
			// Recorded here so the post-solve loop can look each variable up by rebuilding its
			// name from node1 + "To" + node2.
			edgeToEdgeVars.put(edge, flowInEdgeVar);
			if (node1.equals(source)) {
				objectiveExpr.addTerm(1.0, flowInEdgeVar);
			}
			if (!node2.equals(source) && !node2.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node2).addTerm(1.0,
						flowInEdgeVar);
			}
			if (!node1.equals(source) && !node1.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node1).addTerm(
						-1.0, flowInEdgeVar);
			}

		}
		inGraphWithTrafficFile.close();
		model.update();
		model.setObjective(objectiveExpr, GRB.MAXIMIZE);
		for (String node : nodeToFlowConservationConstraintTermsMap.keySet()) {
			model.addConstr(
					nodeToFlowConservationConstraintTermsMap.get(node),
					GRB.EQUAL, 0.0, "flowConservationConstraintForNode" + node);
		}

		model.optimize();
		// trace the flow the model found, not the capacities
		for (String node1 : nodeToEdges.keySet()) {
			for (EdgeTo edgeTo : nodeToEdges.get(node1)) {
				// The key rebuilt here equals the original edge name because node1 and node2 came
				// from splitting that name at its first "To".
				edgeTo.flowAmount = edgeToEdgeVars.get(node1 + "To" + edgeTo.node2).get(GRB.DoubleAttr.X);
			}
		}
		model.dispose();
		StringBuilder sb = new StringBuilder();
		// Starts one trace per edge out of the source; the source must have at least one finite
		// outgoing edge or get() returns null.
		for (EdgeTo edgeTo : nodeToEdges.get(source)) {
			String node2 = edgeTo.node2;
			double flowAmount = edgeTo.flowAmount;
			if (flowAmount <= 0) {
				continue; // no flow on this edge from the source: no path to trace
			}
			// Follows a single chain without branching, so flow the solver split across several
			// edges is only traced as far as one edge carries the whole amount.
			while (true) {
				// A node whose name starts with "sinkNode" ends the walk and is not printed into
				// the path.
				if (node2.startsWith("sinkNode")) {
					break;
				}
				sb.append(node2 + " ");
				String node2_ = null;
				boolean isTherePath = false;
				// Takes the first outgoing edge whose remaining flow covers the whole amount and
				// subtracts it. Example: 300 reaching A with edges A->B at 200 and A->C at 500
				// skips B, moves to C, and leaves 200 on A->C.
				for (EdgeTo edgeTo_ : nodeToEdges.get(node2)) {
					if (edgeTo_.flowAmount >= flowAmount) {
						edgeTo_.flowAmount = edgeTo_.flowAmount - flowAmount;
						node2_ = edgeTo_.node2;
						isTherePath = true;
						break;
					}
				}
				System.out.println(node2);
				node2 = node2_;
				// No outgoing edge could carry the full amount, so the path ends at this node,
				// which was already appended.
				if (!isTherePath) {
					break;
				}
			}
			// The amount written is the flow on the source edge, not what reached the sink.
			sb.append("val_gbps " + flowAmount + "\n");
		}
		return sb.toString();
	}

	/**
	 * CPLEX solve of the same file-based LP that returns each edge's solved flow keyed by edge
	 * name, and records the solve time in time.
	 */
	static Map<String, Double> staticLPOnGraph18Feb2015_cplex(File graphWithTrafficFile)
			throws IloException, IOException {
		BufferedReader inGraphWithTrafficFile = new BufferedReader(
				new FileReader(graphWithTrafficFile));
		String str;
		String source = null;
		String sink = null;
		Map<String, IloLinearNumExpr> nodeToFlowConservationConstraintTermsMap = new HashMap<String, IloLinearNumExpr>();
		Map<String, List<EdgeTo>> nodeToEdges = new HashMap<String, List<EdgeTo>>();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("sources:")) {
				source = inGraphWithTrafficFile.readLine();
			} else if (str.equals("sinks:")) {
				sink = inGraphWithTrafficFile.readLine();
			}
		}
		inGraphWithTrafficFile.close();
		IloCplex model = new IloCplex();
		inGraphWithTrafficFile = new BufferedReader(new FileReader(
				graphWithTrafficFile));
		boolean readingEdges = false;
		boolean readingNodes = false;
		IloLinearNumExpr objectiveExpr = model.linearNumExpr();
		Map<String, IloNumVar> edgeToEdgeVars = new HashMap<String, IloNumVar>();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("nodes:")) {
				readingNodes = true;
			} else if (readingNodes) {
				if (str.equals("")) {
					readingNodes = false;
				} else if (!str.equals(source) && !str.equals(sink)) {
					// source and sink nodes get no conservation constraint
					nodeToFlowConservationConstraintTermsMap.put(str,
							model.linearNumExpr());
				}
			}

			if (str.equals("edges:")) {
				readingEdges = true;
				continue;
			}
			if (!readingEdges) {
				continue;
			}
			if (str.equals("")) {
				readingEdges = false;
				continue;
			}
			String edge = str.substring(0, str.indexOf(' '));
			String node1 = edge.substring(0, edge.indexOf("To"));
			String node2 = edge.substring(edge.indexOf("To") + "To".length());
			IloNumVar flowInEdgeVar;
			if (str.endsWith("inf")) {
				flowInEdgeVar = model.numVar(0.0, Double.POSITIVE_INFINITY,
						IloNumVarType.Float, edge);
			} else {
				double upperBound = 0;
				if (str.endsWith("Gbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('G'))) * 1000.0;
				} else if (str.endsWith("Mbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('M')));
				}
				flowInEdgeVar = model.numVar(0.0, upperBound, IloNumVarType.Float,
						edge);
				if (!nodeToEdges.containsKey(node1)) {
					List<EdgeTo> edges = new ArrayList<EdgeTo>();
					edges.add(new EdgeTo(node2, upperBound));
					nodeToEdges.put(node1, edges);
				} else {
					nodeToEdges.get(node1).add(new EdgeTo(node2, upperBound));
				}
			}
			if (node1.equals(source)) {
				objectiveExpr.addTerm(1.0, flowInEdgeVar);
			}
			if (!node2.equals(source) && !node2.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node2).addTerm(1.0,
						flowInEdgeVar);
			}
			if (!node1.equals(source) && !node1.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node1).addTerm(
						-1.0, flowInEdgeVar);
			}
			// Every edge, capped or uncapped, is stored so the result map covers the whole graph.
			edgeToEdgeVars.put(edge, flowInEdgeVar);
		}
		inGraphWithTrafficFile.close();
		for (String node : nodeToFlowConservationConstraintTermsMap.keySet()) {
			model.addRange(0, nodeToFlowConservationConstraintTermsMap
					.get(node), 0,
					"flowConservationConstraintForNode" + node);
		}
		model.addMaximize(objectiveExpr);
		// Timing brackets only solve(), so parsing and model building are excluded from time.
		long time1 = System.currentTimeMillis();
		model.solve();
		time = System.currentTimeMillis() - time1;
		Map<String,Double> edgeToFlowValueMap = new HashMap<String,Double>();
		// getValue reads from the current solution, so this must run after solve() and before
		// end().
		for(String edge: edgeToEdgeVars.keySet()){
			IloNumVar edgeVar = edgeToEdgeVars.get(edge);
			edgeToFlowValueMap.put(edge, model.getValue(edgeVar));
		}
		model.end();
		return edgeToFlowValueMap;
	}
	/**
	 * Gurobi counterpart of staticLPOnGraph18Feb2015_cplex returning edge name to solved flow. An
	 * edge whose value cannot be read is reported as 0.0 rather than aborting.
	 */
	static Map<String,Double> staticLPOnGraph18Feb2015(File graphWithTrafficFile, GRBEnv env)
			throws GRBException, IOException {
		BufferedReader inGraphWithTrafficFile = new BufferedReader(
				new FileReader(graphWithTrafficFile));
		String str;
		String source = null;
		String sink = null;
		Map<String, GRBLinExpr> nodeToFlowConservationConstraintTermsMap = new HashMap<String, GRBLinExpr>();
		Map<String, List<EdgeTo>> nodeToEdges = new HashMap<String, List<EdgeTo>>();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("sources:")) {
				source = inGraphWithTrafficFile.readLine();
			} else if (str.equals("sinks:")) {
				sink = inGraphWithTrafficFile.readLine();
			}
		}
		inGraphWithTrafficFile.close();
		GRBModel model = new GRBModel(env);
		inGraphWithTrafficFile = new BufferedReader(new FileReader(
				graphWithTrafficFile));
		boolean readingEdges = false;
		boolean readingNodes = false;
		GRBLinExpr objectiveExpr = new GRBLinExpr();
		Map<String, GRBVar> edgeToEdgeVars = new HashMap<String, GRBVar>();
		while ((str = inGraphWithTrafficFile.readLine()) != null) {
			if (str.equals("nodes:")) {
				readingNodes = true;
			} else if (readingNodes) {
				if (str.equals("")) {
					readingNodes = false;
				} else if (!str.equals(source) && !str.equals(sink)) {
					// source and sink nodes get no conservation constraint
					nodeToFlowConservationConstraintTermsMap.put(str,
							new GRBLinExpr());
				}
			}

			if (str.equals("edges:")) {
				readingEdges = true;
				continue;
			}
			if (!readingEdges) {
				continue;
			}
			if (str.equals("")) {
				readingEdges = false;
				continue;
			}
			String edge = str.substring(0, str.indexOf(' '));
			String node1 = edge.substring(0, edge.indexOf("To"));
			String node2 = edge.substring(edge.indexOf("To") + "To".length());
			GRBVar flowInEdgeVar;
			if (str.endsWith("inf")) {
				flowInEdgeVar = model.addVar(0.0, 1E100, 0.0, GRB.CONTINUOUS,
						edge);
			} else {
				double upperBound = 0;
				if (str.endsWith("Gbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('G'))) * 1000.0;
				} else if (str.endsWith("Mbps")) {
					upperBound = Double.parseDouble(str.substring(
							str.indexOf(' ') + 1, str.indexOf('M')));
				}
				flowInEdgeVar = model.addVar(0.0, upperBound, 0.0,
						GRB.CONTINUOUS, edge);
				if (!nodeToEdges.containsKey(node1)) {
					List<EdgeTo> edges = new ArrayList<EdgeTo>();
					edges.add(new EdgeTo(node2, upperBound));
					nodeToEdges.put(node1, edges);
				} else {
					nodeToEdges.get(node1).add(new EdgeTo(node2, upperBound));
				}
			}
			if (node1.equals(source)) {
				objectiveExpr.addTerm(1.0, flowInEdgeVar);
			}
			if (!node2.equals(source) && !node2.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node2).addTerm(1.0,
						flowInEdgeVar);
			}
			if (!node1.equals(source) && !node1.equals(sink)) {
				nodeToFlowConservationConstraintTermsMap.get(node1).addTerm(
						-1.0, flowInEdgeVar);
			}
			edgeToEdgeVars.put(edge, flowInEdgeVar);
		}
		inGraphWithTrafficFile.close();
		model.update();
		model.setObjective(objectiveExpr, GRB.MAXIMIZE);
		for (String node : nodeToFlowConservationConstraintTermsMap.keySet()) {
			model.addConstr(
					nodeToFlowConservationConstraintTermsMap.get(node),
					GRB.EQUAL, 0.0, "flowConservationConstraintForNode"+node);
		}
		long time1 = System.currentTimeMillis();
		model.optimize();
		time = System.currentTimeMillis() - time1;
		Map<String,Double> edgeToFlowValueMap = new HashMap<String,Double>();
		for(String edge: edgeToEdgeVars.keySet()){
			GRBVar edgeVar = edgeToEdgeVars.get(edge);
			try {
				// The key is the variable's Gurobi name, which was set to the edge string when the
				// variable was added.
				edgeToFlowValueMap.put(edgeVar.get(GRB.StringAttr.VarName), 
						edgeVar.get(GRB.DoubleAttr.X));
			} catch (GRBException e) {
				// Reading X fails when no solution is available, e.g. an infeasible or unsolved
				// model; the edge is then mapped to 0.0.
				edgeToFlowValueMap.put(edge, 0.0);
			}
			
		}
		model.dispose();
		return edgeToFlowValueMap;
	}
	/**
	 * Runs the Gurobi file-based check on a fixed input file with a log file under logs/ and
	 * prints whether all demand fits.
	 */
	public static void main(String args[]) throws IOException, GRBException {
		String logFileName = "logs/logFile.log";
		GRBEnv env = new GRBEnv(logFileName);
		System.out.println("True or False ? : "
				+ staticLPOnGraph(new File("graphEdgesChosenForHeuristicDynamicOffline.txt"), env).flowTransferWasSuccess);
	}
	/**
	 * Builds the max-flow LP straight from a TrafficGraph with fixed node names s and t instead of
	 * parsing a file. Edges run from s to each traffic node capped at its demand, both ways
	 * between each traffic node and its fSO nodes uncapped, along each fSO link capped at its
	 * capacity, and from each gateway to t uncapped. If edgeToFlowMap is given, the solved flow of
	 * every edge is written into it.
	 */
	public static FlowTransferResult staticLPOnGraph(TrafficGraph trafficGraph, GRBEnv env,Map<String,Double> edgeToFlowMap)
			throws GRBException {
		String source = "s", sink = "t";
		GRBModel model = new GRBModel(env);
		GRBLinExpr objectiveExpr = new GRBLinExpr();
		HashMap<String, GRBLinExpr> nodeToFlowConservationConstraintTermsMap = new HashMap<String, GRBLinExpr>();
		double flowNeeded = 0;
		Map<String,GRBVar> edgeToVarMap = new HashMap<String,GRBVar>();
		// Every traffic node gets a conservation expression here, so later loops can add terms for
		// it without null checks.
		for (String trafficNode : trafficGraph.trafficNodeToTrafficDemandMap
				.keySet()) {
			nodeToFlowConservationConstraintTermsMap.put(trafficNode,
					new GRBLinExpr());
			// Demand strings are converted to Mbps by OnlineTrafficEngineering, the same unit as
			// the flowNeeded total.
			GRBVar flowInEdgeVar = model.addVar(
					0.0,
					OnlineTrafficEngineering
							.valueInMbpsOfTrafficString(trafficGraph.trafficNodeToTrafficDemandMap
									.get(trafficNode)), 0.0, GRB.CONTINUOUS,
					source + "To" + trafficNode);
			flowNeeded += OnlineTrafficEngineering
					.valueInMbpsOfTrafficString(trafficGraph.trafficNodeToTrafficDemandMap
							.get(trafficNode));
			objectiveExpr.addTerm(1.0, flowInEdgeVar);
			nodeToFlowConservationConstraintTermsMap.get(trafficNode).addTerm(
					1.0, flowInEdgeVar);
			edgeToVarMap.put(source+"To"+trafficNode, flowInEdgeVar);
		}

		// fSO nodes must come after the traffic-node loop: each is tied to the traffic node whose
		// expression must already exist.
		for (String fSONode : trafficGraph.fSONodes) {
			nodeToFlowConservationConstraintTermsMap.put(fSONode,
					new GRBLinExpr());

			// The traffic node is the fSO node's name up to its last '_', e.g. "A_2" gives "A"; it
			// must be a key of the demand map or get() returns null.
			String trafficNode = fSONode.substring(0,
					fSONode.lastIndexOf('_'));
			String edge = trafficNode + "To" + fSONode;
			GRBVar flowInEdgeVar = model.addVar(0.0, 1E100, 0.0,
					GRB.CONTINUOUS, edge);
			nodeToFlowConservationConstraintTermsMap.get(trafficNode)
					.addTerm(-1.0, flowInEdgeVar);
			nodeToFlowConservationConstraintTermsMap.get(fSONode).addTerm(1.0,
					flowInEdgeVar);
			edgeToVarMap.put(edge, flowInEdgeVar);
			
			// The reverse edge lets flow return from the fSO node to its traffic node; both
			// directions are uncapped, so only links and demands limit throughput.
			String reverseEdge = fSONode + "To" + trafficNode;
			GRBVar flowInReverseEdgeVar = model.addVar(0.0, 1E100, 0.0,
					GRB.CONTINUOUS, reverseEdge);
			nodeToFlowConservationConstraintTermsMap.get(trafficNode)
					.addTerm(1.0, flowInReverseEdgeVar);
			nodeToFlowConservationConstraintTermsMap.get(fSONode)
					.addTerm(-1.0, flowInReverseEdgeVar);
			edgeToVarMap.put(reverseEdge, flowInReverseEdgeVar);
		}

		// A link name splits at its first "To" (+2 skips those two letters); both ends must
		// already have expressions from the earlier loops.
		for (String fSOLink : trafficGraph.fSOLinkToTrafficCapacityMap
				.keySet()) {
			String node1 = fSOLink.substring(0, fSOLink.indexOf("To"));
			String node2 = fSOLink.substring(fSOLink.indexOf("To") + 2);
			GRBVar flowInEdgeVar = model
					.addVar(0.0,
							OnlineTrafficEngineering
									.valueInMbpsOfTrafficString(trafficGraph.fSOLinkToTrafficCapacityMap
											.get(fSOLink)), 0.0,
							GRB.CONTINUOUS, fSOLink);
			nodeToFlowConservationConstraintTermsMap.get(node1).addTerm(-1.0,
					flowInEdgeVar);
			nodeToFlowConservationConstraintTermsMap.get(node2).addTerm(1.0,
					flowInEdgeVar);
			edgeToVarMap.put(fSOLink, flowInEdgeVar);
		}

		// Gateways get only an outflow term toward t, and t has no conservation constraint, so a
		// gateway must be a traffic or fSO node already holding an expression.
		for (String gateway : trafficGraph.gateways) {
			String edge = gateway + "To" + sink;
			GRBVar flowInEdgeVar = model.addVar(0.0,
					Double.POSITIVE_INFINITY, 0.0, GRB.CONTINUOUS, edge);
			nodeToFlowConservationConstraintTermsMap.get(gateway).addTerm(-1.0,
					flowInEdgeVar);
			edgeToVarMap.put(edge, flowInEdgeVar);
		}

		model.update();
		model.setObjective(objectiveExpr, GRB.MAXIMIZE);
		for (String node : nodeToFlowConservationConstraintTermsMap.keySet()) {
			model.addConstr(
					nodeToFlowConservationConstraintTermsMap.get(node),
					GRB.EQUAL, 0.0, "flowConservationConstraintForNode"+node);
		}
		model.optimize();
		double objectiveValue = 0;
		// If no objective is available, e.g. the model is infeasible, the value stays 0, giving 0
		// percent and failure unless flowNeeded is also 0.
		try {
			objectiveValue  = model.get(GRB.DoubleAttr.ObjVal);
		} catch (GRBException e) {
		}
		
		FlowTransferResult flowTransferResult = new FlowTransferResult();
		flowTransferResult.percentageOfFlowTransferred = objectiveValue / flowNeeded * 100.0;
		// Same relative 1e-6 test as the file-based versions: success means the solved flow equals
		// total demand.
		if (Math.abs(flowNeeded - objectiveValue) <= 1e-6 * objectiveValue) {
			flowTransferResult.flowTransferWasSuccess = true;
		} else {
			flowTransferResult.flowTransferWasSuccess = false;
		}
		// The caller's map is filled in place; existing entries with the same edge names are
		// overwritten and unreadable values become 0.0.
		if(edgeToFlowMap!=null){
			for(String edge: edgeToVarMap.keySet()){
				GRBVar edgeVar = edgeToVarMap.get(edge);
				try {
					edgeToFlowMap.put(edge, edgeVar.get(GRB.DoubleAttr.X));
				} catch (GRBException e) {
					edgeToFlowMap.put(edge, 0.0);
				}
			}
		}
		model.dispose();
		return flowTransferResult;
	}
}
