/*
 * Builds grid-shaped traffic layouts and writes each one out twice: once as a static graph and
 * once as a dynamic graph of FSO links. It then solves a linear program on both over many random
 * runs and tallies which of the two succeeded. Nodes are named "street_avenue". A
 * TrafficConfiguration carries the node-to-traffic map, the gateway set and the grid size, and
 * feeds both graph writers. main passes the static file straight to RunStaticLPOnGraph. The
 * dynamic file first goes through ChooseEdges, and one Gurobi environment serves every solve.
 */
package project_4_3_2015;

import gurobi.GRBEnv;
import gurobi.GRBException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompareStaticAndDynamicOffline_1Nov2014 {

	/**
	 * Builds one square grid whose side is floor(sqrt(100 / percentageOfGateways)), so that
	 * gateways make up roughly that percentage of nodes. For 5 the side is floor(4.47) = 4, giving
	 * 16 nodes and the single centre gateway "2_2". Traffic values start as null and are handed,
	 * with the high-traffic percentage, to the 21Oct2014 class's generateRandomTraffics.
	 */
	static TrafficConfiguration generateTrafficNodes(int percentageOfHighTraffic, int percentageOfGateways) {
		int numOfStreets = (int) Math.sqrt(100.0 / percentageOfGateways);
		int numOfAvenues = numOfStreets;
		Map<String, String> nodeToTrafficMap = new HashMap<String, String>();
		String node;

		for (int i = 0; i < numOfStreets; i++) {
			for (int j = 0; j < numOfAvenues; j++) {
				node = i + "_" + j;
				nodeToTrafficMap.put(node, null);
			}
		}
		CompareStaticAndDynamicOffline_21Oct2014.generateRandomTraffics(nodeToTrafficMap, percentageOfHighTraffic);
		String gateway = (numOfStreets / 2) + "_" + (numOfAvenues / 2);
		Set<String> gateways = new HashSet<String>();
		gateways.add(gateway);
		return new TrafficConfiguration(nodeToTrafficMap, gateways, numOfStreets, numOfAvenues);
	}

	/**
	 * Stacks square blocks of the same side along the street axis until the node count reaches
	 * numberOfTrafficNodes, rounding up to whole blocks. Each block gets its own centre gateway.
	 * With percentage 5 (side 4) and 40 requested nodes, three blocks are built: 48 nodes on
	 * streets 0..11 with gateways 2_2, 6_2 and 10_2. A request of zero or less yields an empty map
	 * and zero streets.
	 */
	static TrafficConfiguration generateTrafficNodes(int percentageOfHighTraffic, int percentageOfGateways,
			int numberOfTrafficNodes) {
		int numOfStreets = (int) Math.sqrt(100.0 / percentageOfGateways);
		int numOfAvenues = numOfStreets;
		int startingStreet;
		Map<String, String> nodeToTrafficMap = new HashMap<String, String>();
		String node;
		String gateway;
		Set<String> gateways = new HashSet<String>();

		int currentNumberOfTrafficNodes = 0;
		startingStreet = 0;

		while (currentNumberOfTrafficNodes < numberOfTrafficNodes) {

			for (int i = startingStreet; i < startingStreet + numOfStreets; i++) {
				for (int j = 0; j < numOfAvenues; j++) {
					node = i + "_" + j;
					nodeToTrafficMap.put(node, null);
				}
			}
			currentNumberOfTrafficNodes = currentNumberOfTrafficNodes + (numOfStreets * numOfAvenues);

			gateway = (startingStreet + numOfStreets / 2) + "_" + (numOfAvenues / 2);
			gateways.add(gateway);

			startingStreet = startingStreet + numOfStreets;
		}

		// numOfStreets now counts all stacked rows, which generateDynamicGraph relies on when it
		// scans rows 0..numOfStreets-1.
		numOfStreets = startingStreet;

		CompareStaticAndDynamicOffline_21Oct2014.generateRandomTraffics(nodeToTrafficMap, percentageOfHighTraffic);
		return new TrafficConfiguration(nodeToTrafficMap, gateways, numOfStreets, numOfAvenues);
	}

	/**
	 * Builds the same stacked layout as the previous overload, but fixes every node's traffic at
	 * "0Mbps" and never calls the random traffic generator.
	 */
	static TrafficConfiguration generateTrafficNodesWithNoTraffic(int percentageOfGateways,
			int numberOfTrafficNodes) {
		int numOfStreets = (int) Math.sqrt(100.0 / percentageOfGateways);
		int numOfAvenues = numOfStreets;
		int startingStreet;
		Map<String, String> nodeToTrafficMap = new HashMap<String, String>();
		String node;
		String gateway;
		Set<String> gateways = new HashSet<String>();

		int currentNumberOfTrafficNodes = 0;
		startingStreet = 0;

		while (currentNumberOfTrafficNodes < numberOfTrafficNodes) {

			for (int i = startingStreet; i < startingStreet + numOfStreets; i++) {
				for (int j = 0; j < numOfAvenues; j++) {
					node = i + "_" + j;
					nodeToTrafficMap.put(node, "0Mbps");
				}
			}
			currentNumberOfTrafficNodes = currentNumberOfTrafficNodes + (numOfStreets * numOfAvenues);

			gateway = (startingStreet + numOfStreets / 2) + "_" + (numOfAvenues / 2);
			gateways.add(gateway);

			startingStreet = startingStreet + numOfStreets;
		}

		numOfStreets = startingStreet;

		return new TrafficConfiguration(nodeToTrafficMap, gateways, numOfStreets, numOfAvenues);
	}

	/**
	 * Connects the grid from one gateway using four walkers, writes a single-source, single-sink
	 * flow file, and returns the file it was given. Every newly reached node gets exactly one
	 * edge, to the node it was reached from, so the edges form a tree. Grid nodes that no walker
	 * reaches get no grid edges, though they still receive an edge from s.
	 */
	static File generateStaticGraph(File staticGraph, TrafficConfiguration trafficConfiguration, String linkCapacity)
			throws FileNotFoundException {
		Set<String> nodesConnected = new HashSet<String>();
		Map<String, String> nodeToTrafficMap = trafficConfiguration.nodeToTrafficMap;
		Set<String> gateways = trafficConfiguration.gateways;
		String gateway = null;

		// Only the last gateway visited survives; the single-block generator supplies exactly one
		// gateway.
		for (String gateway_ : gateways) {
			gateway = gateway_;
		}

		// Walker i's current heading: 0 means avenue+1, 1 means street+1, 2 means avenue-1 and 3
		// means street-1. Each walker starts on its own heading.
		Map<Integer, Integer> directions = new HashMap<Integer, Integer>();
		for (int i = 0; i < 4; i++) {
			directions.put(i, i);
		}

		Map<Integer, String> directionToCurrentNodeMap = new HashMap<Integer, String>();
		for (int i = 0; i < 4; i++) {
			directionToCurrentNodeMap.put(i, gateway);
		}
		// Marking the gateway as connected up front stops any walker from stepping back onto it.
		nodesConnected.add(gateway);

		int street, avenue;
		String nextNode;
		String currentNode;
		Map<String, List<String>> edges = new HashMap<String, List<String>>();
		for (String node : nodeToTrafficMap.keySet()) {
			edges.put(node, new LinkedList<String>());
		}

		// Four walkers start at the gateway; each one turns to the next direction when blocked
		// and stops when it cannot advance after turning.
		while (true) {
			// Stays true only when all four walkers have stopped (their entry is null), which ends
			// the walk.
			boolean breakLoop = true;
			for (int i = 0; i < 4; i++) {
				currentNode = directionToCurrentNodeMap.get(i);
				if (currentNode != null) {
					breakLoop = false;
					street = Integer.parseInt(currentNode.substring(0, currentNode.indexOf('_')));
					avenue = Integer.parseInt(currentNode.substring(currentNode.indexOf('_') + 1));
					if (directions.get(i) == 0)
						nextNode = street + "_" + (avenue + 1);
					else if (directions.get(i) == 1)
						nextNode = (street + 1) + "_" + avenue;
					else if (directions.get(i) == 2)
						nextNode = street + "_" + (avenue - 1);
					else
						nextNode = (street - 1) + "_" + avenue;

					// A step is allowed only onto an existing grid node that is not yet connected;
					// this is what keeps each node joining exactly once.
					if (nodeToTrafficMap.containsKey(nextNode) && !nodesConnected.contains(nextNode)) {
						edges.get(currentNode).add(nextNode);
						edges.get(nextNode).add(currentNode);
						nodesConnected.add(nextNode);
						directionToCurrentNodeMap.put(i, nextNode);
					} else {
						// When blocked, the walker turns clockwise (0→1→2→3→0) and tries that
						// neighbour once; the new heading is kept even if that step fails. On a
						// 4x4 grid, walker 0 goes 2_2→2_3, finds 2_4 missing, turns to heading 1
						// and steps to 3_3.
						if (directions.get(i) == 0) {
							directions.put(i, 1);
							nextNode = (street + 1) + "_" + avenue;
						} else if (directions.get(i) == 1) {
							directions.put(i, 2);
							nextNode = street + "_" + (avenue - 1);
						} else if (directions.get(i) == 2) {
							directions.put(i, 3);
							nextNode = (street - 1) + "_" + avenue;
						} else {
							directions.put(i, 0);
							nextNode = street + "_" + (avenue + 1);
						}
						if (nodeToTrafficMap.containsKey(nextNode) && !nodesConnected.contains(nextNode)) {
							edges.get(currentNode).add(nextNode);
							edges.get(nextNode).add(currentNode);
							nodesConnected.add(nextNode);
							directionToCurrentNodeMap.put(i, nextNode);
						} else {
							// A walker blocked on both its old and new heading is stopped for
							// good.
							directionToCurrentNodeMap.put(i, null);
						}
					}
				}
			}

			if (breakLoop)
				break;
		}

		// Retries the open indefinitely, printing EXCEPTION after each failure, so the declared
		// FileNotFoundException never escapes from here.
		PrintWriter wr;
		while (true) {
			try {
				wr = new PrintWriter(staticGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("EXCEPTION");
			}
		}
		wr.print("nodes:\n");
		// Adds "s" and "t" as a super source and super sink around the grid nodes, which are
		// listed in HashMap order.
		wr.print("s" + "\n");
		for (String node : nodeToTrafficMap.keySet()) {
			wr.print(node + "\n");
		}
		wr.print("t" + "\n\n");

		wr.print("edges:\n");
		for (String node : nodeToTrafficMap.keySet()) {
			// Each s-to-node edge takes that node's traffic string as its capacity.
			wr.print("sTo" + node + " " + nodeToTrafficMap.get(node) + "\n");
		}
		// Tree edges were stored under both endpoints, so each one is written twice, once per
		// direction, at linkCapacity.
		for (String node : edges.keySet()) {
			for (String connectedNode : edges.get(node)) {
				wr.print(node + "To" + connectedNode + " " + linkCapacity + "\n");
			}
		}
		for (String gateway_ : gateways) {
			// Gateways drain into t with capacity "inf".
			wr.print(gateway_ + "Tot" + " " + "inf" + "\n");
		}

		wr.print("\nsources:\n");
		wr.print("s" + "\n");
		wr.print("\nsinks:\n");
		wr.print("t" + "\n");

		wr.close();

		return staticGraph;
	}

	/**
	 * Gives each node two FSO ports (four at a gateway) named node_fsoN. It then links ports along
	 * rows and columns at growing distances, as long as each port has fewer than
	 * degreeOfFlexibility links. The resulting candidate graph is written to the file, which is
	 * also returned.
	 */
	static File generateDynamicGraph(File dynamicGraph, TrafficConfiguration trafficConfiguration,
			int degreeOfFlexibility, String linkCapacity) throws FileNotFoundException {
		Map<String, String> nodeToTrafficMap = trafficConfiguration.nodeToTrafficMap;
		int numOfStreets = trafficConfiguration.numOfStreets;
		int numOfAvenues = trafficConfiguration.numOfAvenues;
		Set<String> gateways = trafficConfiguration.gateways;

		Map<String, List<String>> fSOLinks = new HashMap<String, List<String>>();
		Map<String, List<String>> nodeToNodeFSOs = new HashMap<String, List<String>>();

		int numOfFSOs;
		for (String node : nodeToTrafficMap.keySet()) {
			numOfFSOs = 2;
			if (gateways.contains(node))
				numOfFSOs = 4;

			List<String> nodeFSOs = new ArrayList<String>();
			for (int i = 1; i <= numOfFSOs; i++) {
				nodeFSOs.add(node + "_" + "fso" + i);
			}
			nodeToNodeFSOs.put(node, nodeFSOs);
		}

		for (String node : nodeToNodeFSOs.keySet()) {
			for (String nodeFSO : nodeToNodeFSOs.get(node)) {
				fSOLinks.put(nodeFSO, new LinkedList<String>());
			}
		}

		String currentNodeFSO, connectedNodeFSO;
		String connectedNode;
		for (int i = 0; i < numOfStreets; i++) {
			for (int j = 0; j < numOfAvenues; j++) {
				String node = i + "_" + j;
				// l is the distance probed and runs while below either dimension; on a 4x4 grid
				// that is 1..3.
				for (int l = 1; l < numOfStreets || l < numOfAvenues; l++) {
					boolean breakLoop = false;
					for (int k = 0; k < 4; k++) {
						currentNodeFSO = null;
						// Picks the lowest-numbered port with spare capacity, so fso1 fills before
						// fso2 is used.
						for (String nodeFSO : nodeToNodeFSOs.get(node)) {
							if (fSOLinks.get(nodeFSO).size() < degreeOfFlexibility) {
								currentNodeFSO = nodeFSO;
								break;
							}
						}

						// Once every port of this node is saturated, the node stops linking at all
						// distances.
						if (currentNodeFSO == null) {
							breakLoop = true;
							break;
						}

						if (k == 0)
							connectedNode = i + "_" + (j + l);
						else if (k == 1)
							connectedNode = (i + l) + "_" + j;
						else if (k == 2)
							connectedNode = i + "_" + (j - l);
						else
							connectedNode = (i - l) + "_" + j;

						// Targets outside the grid are skipped and do not use up a port.
						if (nodeToNodeFSOs.containsKey(connectedNode)) {
							connectedNodeFSO = null;
							for (String nodeFSO : nodeToNodeFSOs.get(connectedNode)) {
								if (fSOLinks.get(nodeFSO).size() < degreeOfFlexibility) {
									connectedNodeFSO = nodeFSO;
									break;
								}
							}

							// A saturated target is passed over and the next direction is tried.
							if (connectedNodeFSO == null) {
								continue;
							}

							// The link is recorded under both ports and counts toward both
							// degrees. When the neighbour's own turn comes it can link back to
							// this node, so the same node pair can be joined more than once.
							fSOLinks.get(currentNodeFSO).add(connectedNodeFSO);
							fSOLinks.get(connectedNodeFSO).add(currentNodeFSO);
						}
					}

					if (breakLoop)
						break;
				}
			}
		}

		PrintWriter wr;
		while (true) {
			try {
				wr = new PrintWriter(dynamicGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("EXCEPTION");
			}
		}

		// Writes four sections in order: trafficSources, FSONodes, FSOLinks and gateways. Each
		// link appears once per direction.
		wr.print("trafficSources:\n");
		for (String node : nodeToTrafficMap.keySet()) {
			wr.print(node + " " + nodeToTrafficMap.get(node) + "\n");
		}

		wr.print("\nFSONodes:\n");
		for (String node : nodeToNodeFSOs.keySet()) {
			for (String nodeFSO : nodeToNodeFSOs.get(node)) {
				wr.print(nodeFSO + "\n");
			}
		}

		wr.print("\nFSOLinks:\n");
		for (String nodeFSO : fSOLinks.keySet()) {
			for (String connectedNodeFSO_ : fSOLinks.get(nodeFSO)) {
				wr.print(nodeFSO + "To" + connectedNodeFSO_ + " " + linkCapacity + "\n");
			}
		}

		wr.print("\ngateways:\n");
		for (String gateway : gateways) {
			wr.print(gateway + "\n");
		}

		wr.close();

		return dynamicGraph;
	}

	/**
	 * Each loop bound fixes a single setting (high traffic 5%, flexibility 17, gateways 5%), and
	 * 110 runs are made for it. Every run draws a fresh random configuration, solves it statically
	 * and dynamically, updates both running averages and bumps one of four outcome counters.
	 */
	public static void main(String[] args) throws IOException, GRBException, InterruptedException {
		GRBEnv env;
		PrintWriter wrOutput;

		// Opening this fixed file name replaces its contents on every execution.
		wrOutput = new PrintWriter("output_1-25-2015_16.txt");

		int percentageOfHighTraffic, degreeOfFlexibility;
		TrafficConfiguration trafficConfiguration;
		File staticGraph, dynamicGraph;
		String linkCapacity = "10Gbps";
		FlowTransferResult flowTransferResultS, flowTransferResultD;
		double avgPercentOfFlowTransferredStatic, avgPercentOfFlowTransferredDynamic;
		int numberOfRuns;
		int numOfSTDT, numOfSTDF, numOfSFDT, numOfSFDF;
		int percentageOfGateways;

		String logFileName = "logs/logFile.log";
		// This single environment, logging to logs/logFile.log, is shared by every LP solve in all
		// runs.
		env = new GRBEnv(logFileName);

		for (percentageOfHighTraffic = 5; percentageOfHighTraffic <= 5; percentageOfHighTraffic += 5) {
			for (degreeOfFlexibility = 17; degreeOfFlexibility <= 17; degreeOfFlexibility++) {
				for (percentageOfGateways = 5; percentageOfGateways <= 5; percentageOfGateways = percentageOfGateways
						+ 5) {

					avgPercentOfFlowTransferredStatic = 0;
					avgPercentOfFlowTransferredDynamic = 0;

					numberOfRuns = 110;
					numOfSTDT = 0;
					numOfSTDF = 0;
					numOfSFDT = 0;
					numOfSFDF = 0;
					for (int i = 0; i < numberOfRuns; i++) {
						System.out.println("----------------------------------------");
						System.out.println("Run Number: " + i);
						System.out.println("----------------------------------------");
						// The single-block generator is used here, which for 5% means a 4x4 grid
						// with gateway 2_2.
						trafficConfiguration = CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodes(percentageOfHighTraffic,
								percentageOfGateways);

						// The same path is reused in every run, so the file on disk holds only the
						// most recent graph.
						staticGraph = new File("staticGraph.txt");
						flowTransferResultS = RunStaticLPOnGraph.staticLPOnGraph(
								CompareStaticAndDynamicOffline_1Nov2014.generateStaticGraph(staticGraph, trafficConfiguration, linkCapacity),
								env);
						// Incremental mean: new average = (old × i + value) / (i + 1). After three
						// runs averaging 80, a fourth run (i = 3) scoring 40 gives (240 + 40) / 4
						// = 70.
						avgPercentOfFlowTransferredStatic = (avgPercentOfFlowTransferredStatic * i
								+ flowTransferResultS.percentageOfFlowTransferred) / (i + 1);

						dynamicGraph = new File("dynamicGraph.txt");
						flowTransferResultD = null;
						// Up to 100 attempts are made, each rebuilding dynamicGraph.txt and
						// rerunning the edge chooser. The loop stops at the first success, and
						// otherwise keeps the last attempt's result even though it failed.
						for (int l = 0; l < 100; l++) {
							flowTransferResultD = RunStaticLPOnGraph.staticLPOnGraph(
									ChooseEdges.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(
											ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(
													CompareStaticAndDynamicOffline_1Nov2014.generateDynamicGraph(dynamicGraph,
															trafficConfiguration, degreeOfFlexibility, linkCapacity))),
									env);

							if (flowTransferResultD.flowTransferWasSuccess == true)
								break;
						}
						// The loop body always runs at least once, so flowTransferResultD is
						// non-null by this point.
						avgPercentOfFlowTransferredDynamic = (avgPercentOfFlowTransferredDynamic * i
								+ flowTransferResultD.percentageOfFlowTransferred) / (i + 1);

						// STDT means both succeeded, STDF static only, SFDT dynamic only and SFDF
						// neither; exactly one counter grows per run.
						if (flowTransferResultS.flowTransferWasSuccess == true
								&& flowTransferResultD.flowTransferWasSuccess == true)
							numOfSTDT++;
						else if (flowTransferResultS.flowTransferWasSuccess == true
								&& flowTransferResultD.flowTransferWasSuccess == false)
							numOfSTDF++;
						else if (flowTransferResultS.flowTransferWasSuccess == false
								&& flowTransferResultD.flowTransferWasSuccess == true)
							numOfSFDT++;
						else
							numOfSFDF++;
					}

					// One labelled block is written per parameter setting, followed by a blank
					// line.
					wrOutput.print("Percentage of High Traffic: " + percentageOfHighTraffic + "\n");
					wrOutput.print("Degree of Flexibility: " + degreeOfFlexibility + "\n");
					wrOutput.print("Percentage of Gateways: " + percentageOfGateways + "\n");
					wrOutput.print("Number of runs: " + numberOfRuns + "\n");
					wrOutput.print("NumOfSTDT: " + numOfSTDT + "\n");
					wrOutput.print("NumOfSTDF: " + numOfSTDF + "\n");
					wrOutput.print("NumOfSFDT: " + numOfSFDT + "\n");
					wrOutput.print("NumOfSFDF: " + numOfSFDF + "\n");
					wrOutput.print("Average percentage of flow transferred - static: "
							+ avgPercentOfFlowTransferredStatic + "\n");
					wrOutput.print("Average percentage of flow transferred - dynamic: "
							+ avgPercentOfFlowTransferredDynamic + "\n\n");
				}
			}
		}

		// Closing flushes the buffered results; without it the output file could stay empty.
		wrOutput.close();
	}
}
