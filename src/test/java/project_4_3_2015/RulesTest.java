/*
 * Checks the smaller rules that the jobs depend on, mostly on inputs small enough that the answer
 * can be worked out by hand. The rules cover traffic strings in Mbps, max flow, link pruning to
 * symmetric pairs, incremental routing and routing-table filling. The inputs are built either as
 * maps of FSO node to neighbour lists or as short graph files. The tests compare whole lists, sets
 * or files, and also check that input maps are left unchanged. Graph files are written to shared
 * working-directory names, and the static OnlineTrafficEngineering counter and writer are reset by
 * each test that reads them.
 */
package project_4_3_2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gurobi.GRBEnv;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

// The rules that the jobs rest on.
public class RulesTest {

	// The traffic graph that OnlineGlobalLPRelaxed.main builds from a configuration and its dynamic graph.
	static TrafficGraph readTrafficGraph(TrafficConfiguration trafficConfiguration, File dynamicGraphFile) throws IOException {
		// The demand map and the gateway set are assigned, not copied, so the graph and the
		// configuration share them.
		TrafficGraph dynamicGraph = new TrafficGraph();
		dynamicGraph.trafficNodeToTrafficDemandMap = trafficConfiguration.nodeToTrafficMap;
		dynamicGraph.gateways = trafficConfiguration.gateways;
		// Holds the last header line read. The file must start with a header, since a content line
		// read before any header would call equals on null.
		String section = null;
		for (String line : Files.readAllLines(dynamicGraphFile.toPath())) {
			// Only the FSONodes: and FSOLinks: sections are read; trafficSources and gateways come
			// from the configuration instead.
			if (line.endsWith(":"))
				section = line;
			else if (!line.isEmpty() && section.equals("FSONodes:"))
				dynamicGraph.fSONodes.add(line);
			else if (!line.isEmpty() && section.equals("FSOLinks:"))
				dynamicGraph.fSOLinkToTrafficCapacityMap.put(line.split(" ")[0], line.split(" ")[1]);
		}
		return dynamicGraph;
	}

	/**
	 * Returns a mutable ArrayList because the tests add to these lists and compare them with
	 * equals.
	 */
	static List<String> list(String... fSONodes) {
		return new ArrayList<String>(Arrays.asList(fSONodes));
	}

	@Test
	public void trafficStringsAreReadInMbps() {
		// Gbps is multiplied by 1000, Mbps is kept as it is, and "inf" becomes positive infinity.
		assertEquals(10000.0, OnlineTrafficEngineering.valueInMbpsOfTrafficString("10Gbps"), 0.0);
		assertEquals(120.0, OnlineTrafficEngineering.valueInMbpsOfTrafficString("120Mbps"), 0.0);
		assertEquals(Double.POSITIVE_INFINITY, OnlineTrafficEngineering.valueInMbpsOfTrafficString("inf"), 0.0);
	}

	@Test
	public void staticLPGivesTheMaxFlowWorkedOutByHand() throws Exception {
		// 3000 through a, 2000 of the 4000 through b: 5000 of 7000 (JobsTest has the case where all gets through)
		FlowTransferResult result = RunStaticLPOnGraph.staticLPOnGraph(JobsTest.writeStaticGraph("staticGraph.txt", "4Gbps"),
				new GRBEnv("logs/logFile.log"));
		// 5000 / 7000 × 100 ≈ 71.43 percent.
		assertEquals(5000.0 / 7000.0 * 100.0, result.percentageOfFlowTransferred, 1e-9);
		assertFalse(result.flowTransferWasSuccess);
	}

	@Test
	public void removeLinksKeepsThePairOnlyToEachOther() {
		Map<String, List<String>> fSOLinks = new HashMap<String, List<String>>();
		fSOLinks.put("a_fso1", list("b_fso1", "c_fso1"));
		fSOLinks.put("b_fso1", list("a_fso1", "c_fso1"));
		fSOLinks.put("c_fso1", list("a_fso1", "b_fso1", "d_fso1"));
		fSOLinks.put("d_fso1", list("c_fso1"));
		// Pairs a_fso1 with b_fso1 only. Every other list loses both of them: c keeps only d, and
		// d, which named neither, is unchanged.
		Map<String, List<String>> fSOLinks_ = ChooseEdges.removeLinks(fSOLinks, "a_fso1", "b_fso1");
		assertEquals(list("b_fso1"), fSOLinks_.get("a_fso1"));
		assertEquals(list("a_fso1"), fSOLinks_.get("b_fso1"));
		assertEquals(list("d_fso1"), fSOLinks_.get("c_fso1"));
		assertEquals(list("c_fso1"), fSOLinks_.get("d_fso1"));
		assertEquals(list("a_fso1", "b_fso1", "d_fso1"), fSOLinks.get("c_fso1")); // a new map
	}

	@Test
	public void enforceHighTrafficLinksKeepsTheMostLoadedConfiguredLink() throws Exception {
		// 0_0 (2Gbps) - 0_1 (1Gbps) - 0_2 (gateway); 0_1_fso1 could also reach 0_2_fso1
		File dynamicGraph = new File("dynamicGraph.txt");
		// Links are listed in both directions. 0_1_fso1 can reach both 0_0_fso1 and 0_2_fso1, so
		// it is the node that must lose a neighbour.
		Files.write(dynamicGraph.toPath(), ("trafficSources:\n0_0 2Gbps\n0_1 1Gbps\n0_2 0Mbps\n\n"
				+ "FSONodes:\n0_0_fso1\n0_1_fso1\n0_1_fso2\n0_2_fso1\n\nFSOLinks:\n0_0_fso1To0_1_fso1 10Gbps\n"
				+ "0_1_fso1To0_0_fso1 10Gbps\n0_1_fso1To0_2_fso1 10Gbps\n0_1_fso2To0_2_fso1 10Gbps\n"
				+ "0_2_fso1To0_1_fso1 10Gbps\n0_2_fso1To0_1_fso2 10Gbps\n\ngateways:\n0_2\n").getBytes());
		Map<String, List<String>> fSOLinks = new HashMap<String, List<String>>();
		fSOLinks.put("0_0_fso1", list("0_1_fso1"));
		fSOLinks.put("0_1_fso1", list("0_0_fso1", "0_2_fso1"));
		fSOLinks.put("0_1_fso2", list("0_2_fso1"));
		fSOLinks.put("0_2_fso1", list("0_1_fso1", "0_1_fso2"));
		// both flows load 0_1_fso2To0_2_fso1, the first 5% of the 4 configured links
		Map<String, List<String>> fSOLinks_ = OnlineTrafficEngineering.enforceHighTrafficLinks(
				OnlineTrafficEngineering.getConfiguredGraphFileWithFSOLinksChosen(dynamicGraph), fSOLinks);
		// The loaded link is kept as an exclusive pair, and 0_1_fso1 drops 0_2_fso1, keeping only
		// 0_0_fso1.
		assertEquals(list("0_2_fso1"), fSOLinks_.get("0_1_fso2"));
		assertEquals(list("0_1_fso2"), fSOLinks_.get("0_2_fso1"));
		assertEquals(list("0_0_fso1"), fSOLinks_.get("0_1_fso1"));
		// The input map is left unchanged.
		assertEquals(list("0_1_fso1", "0_1_fso2"), fSOLinks.get("0_2_fso1"));
	}

	@Test
	public void incrementalUpdateKeepsOtherNodesRoutesAndLeavesAZeroDemandAsItIs() throws Exception {
		// 0_1 - 0_10 - 0_2 (gateway): 0_1's name begins 0_10's
		File dynamicGraph = new File("dynamicGraph.txt");
		// 0_1 has no link to the gateway, so its route must pass through 0_10, whose name starts
		// with "0_1".
		Files.write(dynamicGraph.toPath(), ("trafficSources:\n0_1 2Gbps\n0_10 1Gbps\n0_2 0Mbps\n\n"
				+ "FSONodes:\n0_1_fso1\n0_10_fso1\n0_10_fso2\n0_2_fso1\n\nFSOLinks:\n0_1_fso1To0_10_fso1 10Gbps\n"
				+ "0_10_fso1To0_1_fso1 10Gbps\n0_10_fso2To0_2_fso1 10Gbps\n0_2_fso1To0_10_fso2 10Gbps\n\ngateways:\n0_2\n").getBytes());
		File configuredGraph = OnlineTrafficEngineering.getConfiguredGraphFileWithFSOLinksChosen(dynamicGraph);
		GRBEnv env = new GRBEnv("logs/logFile.log");
		// The route search writes times to this static writer; a StringWriter keeps them in memory
		// and creates no file.
		OnlineTrafficEngineering.wrTimes = new PrintWriter(new StringWriter());
		Map<String, Integer> trafficNodeToNumberOfFlowsMap = new HashMap<String, Integer>();
		trafficNodeToNumberOfFlowsMap.put("0_1", 1);
		trafficNodeToNumberOfFlowsMap.put("0_10", 1);
		// 0_10 is routed first. Each result is copied back onto configuredGraph, so the second
		// search starts from the first one's routes.
		for (String trafficNode : new String[] { "0_10", "0_1" }) {
			OnlineTrafficEngineering.writeFromOneFileToAnother(OnlineTrafficEngineering.findOptimalRoute_2(configuredGraph,
					trafficNode, "1Gbps", env, trafficNodeToNumberOfFlowsMap), configuredGraph);
		}
		List<String> lines = Files.readAllLines(configuredGraph.toPath());
		// 0_10's route is still present after 0_1 was routed.
		assertTrue(lines.contains("F_0_10 0_10_fso2To0_2_fso1"));
		assertTrue(lines.contains("F_0_1 0_1_fso1To0_10_fso1"));

		// a demand lowered to zero is satisfied: no new route, no reconfiguration
		OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental = 0;
		OnlineTrafficEngineering.updateGraph(configuredGraph, dynamicGraph, "0_1", "0.0Mbps", env, trafficNodeToNumberOfFlowsMap);
		// The expected file is the earlier one with only the demand line of 0_1 changed.
		lines.set(lines.indexOf("0_1 1Gbps"), "0_1 0.0Mbps");
		assertEquals(lines, Files.readAllLines(configuredGraph.toPath()));
		assertEquals(0, OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental);
	}

	@Test
	public void generateDynamicGraphGivesFSONodesWithinTheDegreeOfFlexibility() throws Exception {
		TrafficConfiguration trafficConfiguration = CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodes(5, 5);
		TrafficGraph dynamicGraph = readTrafficGraph(trafficConfiguration, CompareStaticAndDynamicOffline_1Nov2014
				.generateDynamicGraph(new File("dynamicGraph.txt"), trafficConfiguration, 3, "10Gbps"));
		Map<String, Integer> trafficNodeToFSONodesMap = new HashMap<String, Integer>();
		for (String fSONode : dynamicGraph.fSONodes) {
			// The traffic node is the FSO node's name without its last "_" part; for example
			// 0_1_fso2 gives 0_1.
			trafficNodeToFSONodesMap.merge(fSONode.substring(0, fSONode.lastIndexOf('_')), 1, Integer::sum);
		}
		assertEquals(trafficConfiguration.nodeToTrafficMap.keySet(), trafficNodeToFSONodesMap.keySet());
		for (String trafficNode : trafficNodeToFSONodesMap.keySet()) {
			// Gateways get 4 FSO nodes and every other traffic node gets 2.
			assertEquals(trafficConfiguration.gateways.contains(trafficNode) ? 4 : 2, (int) trafficNodeToFSONodesMap.get(trafficNode));
		}
		List<String> lines = Files.readAllLines(new File("dynamicGraph.txt").toPath());
		Map<String, Integer> fSONodeToLinksMap = new HashMap<String, Integer>();
		// The link lines run from just after "FSOLinks:" to just before the blank line that comes
		// before "gateways:".
		for (String line : lines.subList(lines.indexOf("FSOLinks:") + 1, lines.indexOf("gateways:") - 1)) {
			fSONodeToLinksMap.merge(line.substring(0, line.indexOf("To")), 1, Integer::sum);
		}
		assertFalse(fSONodeToLinksMap.isEmpty());
		// No FSO node has more than 3 outgoing links, the same 3 that is passed to
		// generateDynamicGraph.
		assertTrue(fSONodeToLinksMap.values().stream().allMatch(links -> links <= 3));
	}

	@Test
	public void heuristicLeavesEachFSONodeAtMostOneSymmetricLink() throws Exception {
		TrafficConfiguration trafficConfiguration = CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodes(5, 5);
		File dynamicGraphFile = CompareStaticAndDynamicOffline_1Nov2014.generateDynamicGraph(new File("dynamicGraph.txt"),
				trafficConfiguration, 3, "10Gbps");
		Graph fromFile = ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(dynamicGraphFile);
		// The same heuristic through its other overload, which takes a TrafficGraph and an
		// environment, so both paths are held to the same rule.
		Graph fromLPRelaxation = ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(
				readTrafficGraph(trafficConfiguration, dynamicGraphFile), new GRBEnv("logs/logFile.log"));
		for (Graph graph : new Graph[] { fromFile, fromLPRelaxation }) {
			int links = 0;
			for (String fSONode1 : graph.fSOLinks.keySet()) {
				List<String> fSONode2s = graph.fSOLinks.get(fSONode1);
				// A node has at most one partner, and that partner must list only this node, so
				// every kept link goes both ways.
				assertTrue(fSONode2s.size() <= 1);
				for (String fSONode2 : fSONode2s) {
					assertEquals(list(fSONode1), graph.fSOLinks.get(fSONode2));
					links++;
				}
			}
			// Each pair is counted once from each end, so links is twice the number of pairs; it
			// must not be zero.
			assertTrue(links > 0);
		}
	}

	@Test
	public void lpRelaxationOpensTheLinksItsFlowUses() throws Exception {
		// 0_0 (5Gbps) can reach the gateway 0_1 only over 0_0_fso1To0_1_fso1 (10Gbps)
		TrafficGraph trafficGraph = new TrafficGraph();
		trafficGraph.trafficNodeToTrafficDemandMap.put("0_0", "5Gbps");
		trafficGraph.trafficNodeToTrafficDemandMap.put("0_1", "0Mbps");
		trafficGraph.gateways.add("0_1");
		trafficGraph.fSONodes.addAll(list("0_0_fso1", "0_1_fso1"));
		trafficGraph.fSOLinkToTrafficCapacityMap.put("0_0_fso1To0_1_fso1", "10Gbps");
		trafficGraph.fSOLinkToTrafficCapacityMap.put("0_1_fso1To0_0_fso1", "10Gbps");
		Map<String, Double> fSOLinkToExistsMap = OnlineGlobalLPRelaxed.relaxedLPOnGraph(trafficGraph, new GRBEnv("logs/logFile.log"));
		// 5000 of 10000 Mbps is 0.5, and the check allows 1e-9 below that.
		assertTrue(fSOLinkToExistsMap.get("0_0_fso1To0_1_fso1") >= 0.5 - 1e-9);
	}

	@Test
	public void routingTablesPointOneHopNearerTheGateway() {
		// 1_0 - 0_0 - 0_1 - 0_2 (gateway) - 1_2; 2_2 has no link
		Map<String, List<String>> trafficNodeToFSONodesMap = new HashMap<String, List<String>>();
		for (String trafficNode : new String[] { "0_0", "0_1", "0_2", "1_2", "1_0", "2_2" }) {
			trafficNodeToFSONodesMap.put(trafficNode, list(trafficNode + "_fso1", trafficNode + "_fso2"));
		}
		Map<String, List<String>> fSOLinks = new HashMap<String, List<String>>();
		for (List<String> fSONodes : trafficNodeToFSONodesMap.values()) {
			for (String fSONode : fSONodes) {
				// Every FSO node gets an empty neighbour list first, so the add below never meets
				// a missing key.
				fSOLinks.put(fSONode, list());
			}
		}
		String[][] links = { { "0_0_fso1", "0_1_fso1" }, { "0_1_fso2", "0_2_fso1" }, { "0_2_fso2", "1_2_fso1" },
				{ "0_0_fso2", "1_0_fso1" } };
		// Each link is added in both directions.
		for (String[] link : links) {
			fSOLinks.get(link[0]).add(link[1]);
			fSOLinks.get(link[1]).add(link[0]);
		}
		Map<String, Map<String, Set<String>>> trafficNodeToRoutingTableMap = new HashMap<String, Map<String, Set<String>>>();
		OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental = 0;
		OnlineTrafficEngineering.fillRoutingTablesForDestinations(trafficNodeToRoutingTableMap, trafficNodeToFSONodesMap,
				fSOLinks, new HashSet<String>(list("0_2")));
		// The entry for destination 0_2 is the single link one hop toward it: 0_0 goes through
		// 0_1, not straight to the gateway.
		assertEquals(new HashSet<String>(list("0_0_fso1To0_1_fso1")), trafficNodeToRoutingTableMap.get("0_0").get("0_2"));
		assertEquals(new HashSet<String>(list("0_1_fso2To0_2_fso1")), trafficNodeToRoutingTableMap.get("0_1").get("0_2"));
		assertEquals(new HashSet<String>(list("1_2_fso1To0_2_fso2")), trafficNodeToRoutingTableMap.get("1_2").get("0_2"));
		assertEquals(new HashSet<String>(list("1_0_fso1To0_0_fso2")), trafficNodeToRoutingTableMap.get("1_0").get("0_2"));
		// The gateway's own table exists but is empty.
		assertTrue(trafficNodeToRoutingTableMap.get("0_2").isEmpty());
		// 2_2 has no link, so it never gets a table.
		assertFalse(trafficNodeToRoutingTableMap.containsKey("2_2"));
		// One addition each for 0_0, 0_1, 1_2 and 1_0.
		assertEquals(4, OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental);
	}
}
