package project_4_3_2015;

import gurobi.GRBEnv;
import gurobi.GRBException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CompareStaticAndDynamicOffline_21Oct2014 {

	/**
	 * Overwrites every value in the map. High sources get 6 to 10 Gbps and the rest get 1 to 200
	 * Mbps. Keys are kept as they are.
	 */
	static void generateRandomTraffics(Map<String, String> nodeToTrafficMap,
			int percentageOfHighTraffic) {
		Random random = new Random();

		// randomly decide which traffic sources are "high" and which are "low".
		int numOfTrafficSources = nodeToTrafficMap.size();
		// Truncated after adding 1: 105 sources at 10% gives (int)(10.5 + 1.0) = 11.
		int numOfHighTrafficSourcesNeeded = (int) (numOfTrafficSources
				* (percentageOfHighTraffic / 100.0) + 1.0);
		Set<String> highTrafficSources = new HashSet<String>();
		int numOfHighTrafficSources = 0;

		// The scan repeats until the set holds numOfHighTrafficSourcesNeeded + 1 distinct sources
		// (12 in the example above). The set ignores repeat picks. This needs a percentage above 0
		// and enough keys, or the loop never ends.
		while (numOfHighTrafficSources <= numOfHighTrafficSourcesNeeded) {
			Iterator<String> itTrafficSources = nodeToTrafficMap.keySet()
					.iterator();
			while (itTrafficSources.hasNext()) {
				String trafficSource = itTrafficSources.next();
				// True with probability percentageOfHighTraffic/100, because nextInt(100) is
				// uniform over 0..99.
				if (random.nextInt(100) <= (percentageOfHighTraffic - 1)) {
					highTrafficSources.add(trafficSource);
					numOfHighTrafficSources = highTrafficSources.size();
				}
				if (numOfHighTrafficSources > numOfHighTrafficSourcesNeeded) {
					break;
				}
			}
		}

		for (String node : nodeToTrafficMap.keySet()) {
			if (highTrafficSources.contains(node)) {
				// generate a value between 6Gbps and 10Gbps
				nodeToTrafficMap.put(node, String.valueOf(random.nextInt(5) + 6) + "Gbps");
			} else {
				// generate a value between 1Mbps and 200Mbps
				nodeToTrafficMap.put(node, String.valueOf(random.nextInt(200) + 1) + "Mbps");
			}
		}
	}

	/**
	 * Writes both directions for four nodes, startingNode to startingNode+3. Each i_fso1 links to
	 * (i-1)_fso2 in its own chain and to the node 5 higher or lower. For example, startingNode 2
	 * with toHigher gives 2_fso1-1_fso2 and 2_fso1-6_fso2.
	 */
	static void printFSOLinks(PrintWriter wrDynamicGraph, String linkCapacity,
			int startingNode, boolean toHigher) {
		String node1;
		String node2;
		for (int i = startingNode; i <= startingNode + 3; i++) {
			node1 = String.valueOf(i) + "_fso1";
			node2 = String.valueOf(i - 1) + "_fso2";
			wrDynamicGraph.print(node1 + "To" + node2 + " " + linkCapacity + "\n");
			wrDynamicGraph.print(node2 + "To" + node1 + " " + linkCapacity + "\n");
			
			if (toHigher) {
				node2 = String.valueOf(i - 1 + 5) + "_fso2";
			} else {
				node2 = String.valueOf(i - 1 - 5) + "_fso2";
			}
			wrDynamicGraph
					.print(node1 + "To" + node2 + " " + linkCapacity + "\n");
			wrDynamicGraph
					.print(node2 + "To" + node1 + " " + linkCapacity + "\n");
		}
	}

	public static void main(String[] args) throws IOException, GRBException,
			InterruptedException {
		// This map will be used for storing the traffic source information.
		// The information will be generated in each iteration as random
		// traffics.
		HashMap<String, String> nodeToTrafficMap = new HashMap<String, String>();

		// initialize traffic map with node name and traffic value
		for (int i = 1; i <= 105; i++) {
			// Keys are "1" to "105". Values stay null until generateRandomTraffics fills them.
			nodeToTrafficMap.put(String.valueOf(i), null);
		}

		// initialize log file and gurobi environment
		String logFileName = "logs/logFile.log";

		// create a Gurobi environment
		GRBEnv env = new GRBEnv(logFileName);

		// this file will be used to store the output of the program
		PrintWriter wrOutput = new PrintWriter("output_10-21-2014_4.txt");

		// vary percentage of high traffic and check the results
		for (int percentageOfHighTraffic = 10; percentageOfHighTraffic <= 10; percentageOfHighTraffic += 10) {

			double avgPercentOfFlowTransferredStatic = 0.0;
			double avgPercentOfFlowTransferredDynamic = 0.0;

			// do the experiment for 100 times, record the average value
			for (int n = 0; n < 100; n++) {
				generateRandomTraffics(nodeToTrafficMap,
						percentageOfHighTraffic);

				// all links in the graph have the same capacity
				String linkCapacity = "10Gbps";

				// !!!!DO NOT put this outside of the for loop!!!!
				// static graph
				File staticGraph = new File(
						"staticGraphFile_10-21-2014.txt");
				// The file is rewritten with this iteration's traffic values before the LP reads
				// it.
				PrintWriter wrStaticGraph = new PrintWriter(staticGraph);

				// print nodes
				wrStaticGraph.print("nodes:\n");
				wrStaticGraph.print("s\n");
				for (int i = 1; i <= 105; i++) {
					wrStaticGraph.print(String.valueOf(i) + "\n");
				}
				wrStaticGraph.print("t\n");

				// print edges
				wrStaticGraph.print("\nedges:\n");
				// print edges from s to traffic source nodes
				for (String node : nodeToTrafficMap.keySet()) {
					// Follows HashMap iteration order, not numeric order.
					wrStaticGraph.print("sTo" + node + " "
							+ nodeToTrafficMap.get(node) + "\n");
				}
				// print edges in the mesh
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 2; j++) {
						for (int k = 0; k < 2; k++) {
							// Each block of 21 nodes has chains starting at 1, 6, 11 and 16,
							// offset by 21*i. Each chain is the five nodes firstNode..firstNode+4,
							// linked in a line. Its first node also links to gateway 21*(i+1). For
							// example, i=0 gives chains 1-5, 6-10, 11-15 and 16-20, all attached
							// to gateway 21.
							int firstNode = i * 21 + 10 * j + 5 * k + 1;
							int node2 = 21 * (i + 1);
							wrStaticGraph
									.print(firstNode + "To" + node2 + " "
											+ linkCapacity + "\n");
							wrStaticGraph
									.print(node2 + "To" + firstNode
											+ " " + linkCapacity + "\n");

							for (int l = (firstNode + 1); l <= (firstNode + 4); l++) {
								wrStaticGraph.print(l + "To" + (l - 1)
										+ " " + linkCapacity + "\n");
								wrStaticGraph.print((l - 1) + "To" + l
										+ " " + linkCapacity + "\n");
							}

						}
					}
				}
				// print edges from gateways to t
				for (int i = 0; i < 5; i++) {
					// Gateway-to-sink links are given unlimited capacity, so only the mesh limits
					// the flow.
					wrStaticGraph.print((21 * (i + 1)) + "Tot inf\n");
				}

				wrStaticGraph.print("\nsources:\n");
				wrStaticGraph.print("s\n");

				wrStaticGraph.print("\nsinks:\n");
				wrStaticGraph.print("t\n");
				// Closed here so the file is flushed and complete before the LP reads it.
				wrStaticGraph.close();

				// New a LP, run the LP on the graph and check the flow
				FlowTransferResult flowTransferResult = RunStaticLPOnGraph.staticLPOnGraph(
						staticGraph, env);

				// Running mean over iterations: after values 40 and 60, (40*1 + 60)/2 = 50.
				avgPercentOfFlowTransferredStatic = (avgPercentOfFlowTransferredStatic
						* n + flowTransferResult.percentageOfFlowTransferred)
						/ (n + 1);

				// dynamic graph
				File dynamicGraph = new File(
						"dynamicGraphFile_10-21-2014.txt");
				PrintWriter wrDynamicGraph = new PrintWriter(
						dynamicGraph);

				// print traffic source
				wrDynamicGraph.print("trafficSources:\n");
				for (String node : nodeToTrafficMap.keySet()) {
					wrDynamicGraph.print(node + " " + nodeToTrafficMap.get(node) + "\n");
				}

				// print fso nodes
				wrDynamicGraph.print("\nFSONodes:\n");
				for (int i = 1; i <= 105; i++) {
					for (int j = 1; j <= 2; j++) {
						wrDynamicGraph.print(String.valueOf(i) + "_fso"
								+ j + "\n");
					}

					// Gateways (multiples of 21) get fso3 and fso4 as well. Each gateway ends four
					// chains, one per interface.
					if (i%21 == 0) {
						for (int j = 3; j <= 4; j++) {
							wrDynamicGraph.print(String.valueOf(i) + "_fso"
									+ j + "\n");
						}
					}
				}

				// print FSOLinks, print all FSOLinks
				wrDynamicGraph.print("\nFSOLinks:\n");
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 2; j++) {
						for (int k = 0; k < 2; k++) {
							int firstNode = i * 21 + 10 * j + 5 * k + 1;
							String node1, node2;
							node1 = String.valueOf(firstNode) + "_fso1";
							// 2*j + k + 1 runs from 1 to 4, giving each of the four chains its own
							// gateway interface.
							node2 = String.valueOf(21 * (i + 1)) + "_fso"
									+ (2 * j + k + 1);
							wrDynamicGraph
									.print(node1 + "To" + node2
											+ " " + linkCapacity + "\n");
							wrDynamicGraph
									.print(node2 + "To" + node1
											+ " " + linkCapacity + "\n");

							// Chains with k == 0 (starting at 1 and 11) cross-link to the chain 5
							// above. Chains with k == 1 (6 and 16) cross-link to the one 5 below,
							// so the chains pair up.
							if (k == 0) {
								printFSOLinks(wrDynamicGraph, linkCapacity,
										firstNode + 1, true);
							} else {
								printFSOLinks(wrDynamicGraph, linkCapacity,
										firstNode + 1, false);
							}
						}
					}
				}

				// print gateways
				wrDynamicGraph.print("\ngateways:\n");
				for (int i = 0; i < 5; i++) {
					wrDynamicGraph.print((21 * (i + 1)) + "\n");
				}
				wrDynamicGraph.close();

				// The dynamic graph first has its edges chosen by the heuristic. The resulting
				// file is then solved with the same LP as the static graph.
				flowTransferResult = RunStaticLPOnGraph
						.staticLPOnGraph(
								ChooseEdges
										.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(ChooseEdges
												.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(dynamicGraph)),
								env);

				avgPercentOfFlowTransferredDynamic = (avgPercentOfFlowTransferredDynamic
						* n + flowTransferResult.percentageOfFlowTransferred)
						/ (n + 1);
			}
			// One summary is written per percentage, after all 100 runs.
			wrOutput.print("Percentage of High Traffic: "
					+ percentageOfHighTraffic + "\n");
			wrOutput.print("Average percentage of flow transferred - static: "
					+ avgPercentOfFlowTransferredStatic + "\n");
			wrOutput.print("Average percentage of flow transferred - dynamic: "
					+ avgPercentOfFlowTransferredDynamic + "\n\n");
		}

		wrOutput.close();
	}
}
