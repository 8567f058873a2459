/*
 * Runs the package's programs with JUnit and checks the files or printed text they leave behind.
 * Each test feeds one entry point from one of three inputs: the sample spec files, a generated
 * grid of traffic nodes, or the five-node graph that writeStaticGraph writes. It then reads back
 * the output and checks line counts, columns and percentages. Several tests write and read the
 * same working-directory file names, such as dynamicGraph.txt, so each one writes its inputs
 * before it reads them. Static fields of OnlineTrafficEngineering, the times writer and the
 * routing-table addition counter, are set by the test before the calls that use them.
 */
package project_4_3_2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gurobi.GRBEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

// One test a program, run as the README says. Surefire runs them in target/test-run, where the
// programs write their files; the sample spec files are in ../../samples.
public class JobsTest {
	/**
	 * A relative File, so it resolves against the JVM working directory. If that directory has no
	 * samples folder, list() returns null and the sample tests stop with a NullPointerException.
	 */
	static final File SAMPLES = new File("../../samples");

	// s->a 3Gbps, s->b (sToB), a->g 10Gbps, b->g 2Gbps, g is the gateway: max flow 3000 + min(sToB, 2000)
	static File writeStaticGraph(String fileName, String sToB) throws IOException {
		// Files.write creates or truncates the file, so a test that reuses a name overwrites an
		// earlier graph. The tests count the demand as the capacity leaving s: with sToB 4Gbps
		// that gives 5000 of 7000 through, and with 2Gbps all 5000 gets through.
		File graph = new File(fileName);
		Files.write(graph.toPath(), ("nodes:\ns\na\nb\ng\nt\n\nedges:\nsToa 3Gbps\nsTob " + sToB
				+ "\naTog 10Gbps\nbTog 2Gbps\ngTot inf\n\nsources:\ns\n\nsinks:\nt\n").getBytes());
		return graph;
	}

	/**
	 * The lower bound is exclusive, so a run that moves no flow at all fails the check.
	 */
	static boolean inPercentRange(double percentage) {
		return percentage > 0 && percentage <= 100;
	}

	@Test
	public void onlineIncrementalVsGlobalOnTheSample() throws Exception {
		// The program writes its per-sample outputs into folder_2, so the folder must exist first;
		// mkdirs does nothing if it is already there.
		new File("folder_2").mkdirs();
		OnlineTrafficEngineering.main(new String[] { SAMPLES.getPath() });
		for (String sample : SAMPLES.list()) {
			List<String> percentages = Files.readAllLines(new File("folder_2/output_percentage_statisfied_" + sample).toPath());
			List<String> additions = Files.readAllLines(new File("folder_2/output_numOf_routingTable_additions_" + sample).toPath());
			// One header line and 1000 data rows, so the loop below starts at index 1.
			assertEquals(1001, percentages.size());
			assertEquals(1001, additions.size());
			double globalSum = 0;
			for (String line : percentages.subList(1, percentages.size())) {
				// The rows are tab-separated: column 1 is the incremental percentage and column 2
				// the global one; column 0 is not checked.
				String[] parts = line.split("\t");
				double incremental = Double.parseDouble(parts[1]), global = Double.parseDouble(parts[2]);
				assertTrue(line, incremental >= 0 && incremental <= 100 && global >= 0 && global <= 100);
				globalSum += global;
			}
			// At least one row must have global satisfaction above zero, so an all-zero run fails.
			assertTrue(globalSum > 0);
			// flows from nodes away from the gateway take routing table entries
			assertTrue(additions.stream().skip(1).anyMatch(line -> Integer.parseInt(line.split("\t")[2]) > 0));
		}
		assertTrue(new File("timesTaken_3-11-2015.txt").exists());
	}

	@Test
	public void onlineIncrementalUpdateRoutesANewFlow() throws Exception {
		GRBEnv env = new GRBEnv("logs/logFile.log");
		// The writer is static and opened here, then closed after updateGraph; because a
		// PrintWriter flushes on close, the times file is complete only after that.
		OnlineTrafficEngineering.wrTimes = new PrintWriter("reConfigurationTimes_3-9-2015_2.txt");
		TrafficConfiguration trafficConfiguration =
				CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodesWithNoTraffic(5, 50);
		trafficConfiguration.nodeToTrafficMap.put("0_0", "120Mbps"); // a first flow, as addNewFlow gives
		File dynamicGraph = CompareStaticAndDynamicOffline_1Nov2014.generateDynamicGraph(new File("dynamicGraph.txt"),
				trafficConfiguration, 10, "10Gbps");

		// The counter is static and grows across calls and tests, so it is zeroed before each step
		// that is measured.
		OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental = 0;
		File configuredGraph = OnlineTrafficEngineering.getConfiguredGraphFileWithFSOLinksChosen(dynamicGraph);
		List<String> lines = Files.readAllLines(configuredGraph.toPath());
		int entries = 0;
		// Counts the lines after the routingTables: header that contain a space, which are the
		// entries; a line with no space is not counted.
		for (String line : lines.subList(lines.indexOf("routingTables:") + 1, lines.size())) {
			if (line.contains(" "))
				entries++;
		}
		assertEquals(entries, OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental);

		// a second flow that no single path can carry: the update routes it and reconfigures
		Map<String, Integer> trafficNodeToNumberOfFlowsMap = new HashMap<String, Integer>();
		// 0_0 already has the one flow put into its demand above, so its flow count starts at 1.
		trafficNodeToNumberOfFlowsMap.put("0_0", 1);
		OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental = 0;
		configuredGraph = OnlineTrafficEngineering.updateGraph(configuredGraph, dynamicGraph, "0_0", "30Gbps", env,
				trafficNodeToNumberOfFlowsMap);
		OnlineTrafficEngineering.wrTimes.close();
		lines = Files.readAllLines(configuredGraph.toPath());
		// The demand line of 0_0 is rewritten to the new value.
		assertTrue(lines.contains("0_0 30Gbps"));
		// A routing entry for flow F_0_0 must start at one of 0_0's FSO nodes.
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("F_0_0 0_0_fso")));
		assertTrue(OnlineTrafficEngineering.numberOfRoutingTableAdditions_OnlineIncremental > 0);
	}

	@Test
	public void staticVsDynamicOfflineOnAGrid() throws Exception {
		GRBEnv env = new GRBEnv("logs/logFile.log");
		TrafficConfiguration trafficConfiguration = CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodes(5, 5);
		FlowTransferResult staticResult = RunStaticLPOnGraph.staticLPOnGraph(CompareStaticAndDynamicOffline_1Nov2014
				.generateStaticGraph(new File("staticGraph.txt"), trafficConfiguration, "10Gbps"), env);
		// The dynamic graph goes through generateDynamicGraph, then the heuristic that picks
		// edges, then the writer of those edges to a file. It is scored by the same LP as the
		// static graph, so the two percentages can be compared.
		FlowTransferResult dynamicResult = RunStaticLPOnGraph.staticLPOnGraph(
				ChooseEdges.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(
						ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(
								CompareStaticAndDynamicOffline_1Nov2014.generateDynamicGraph(new File("dynamicGraph.txt"),
										trafficConfiguration, 17, "10Gbps"))), env);
		// the gateway's own demand always gets through
		assertTrue(inPercentRange(staticResult.percentageOfFlowTransferred));
		assertTrue(inPercentRange(dynamicResult.percentageOfFlowTransferred));
	}

	@Test
	public void staticVsDynamicOnThe105NodeTopology() throws Exception {
		CompareStaticAndDynamicOffline_21Oct2014.main(new String[0]);
		List<String> output = Files.readAllLines(new File("output_10-21-2014_4.txt").toPath());
		assertEquals("Percentage of High Traffic: 10", output.get(0));
		// Each following line is "label: value"; the number is what comes after the first ": ".
		assertTrue(inPercentRange(Double.parseDouble(output.get(1).substring(output.get(1).indexOf(": ") + 2))));
		assertTrue(inPercentRange(Double.parseDouble(output.get(2).substring(output.get(2).indexOf(": ") + 2))));
	}

	@Test
	public void lpRelaxationRoundingVsHeuristic() throws Exception {
		GRBEnv env = new GRBEnv("logs/logFile.log");
		TrafficConfiguration trafficConfiguration = CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodes(5, 5, 100);
		File dynamicGraphFile = CompareStaticAndDynamicOffline_1Nov2014.generateDynamicGraph(new File("dynamicGraph.txt"),
				trafficConfiguration, 10, "10Gbps");
		// Builds the same TrafficGraph that the relaxation main builds, with the helper shared
		// from RulesTest.
		TrafficGraph dynamicGraph = RulesTest.readTrafficGraph(trafficConfiguration, dynamicGraphFile);

		Map<String, Double> fSOLinkToExistsMap = OnlineGlobalLPRelaxed.relaxedLPOnGraph(dynamicGraph, env);
		for (String fSOLink : fSOLinkToExistsMap.keySet()) {
			// Link names are "<from>To<to>", split at the first "To"; for example
			// 0_0_fso1To0_1_fso1 gives 0_1_fso1To0_0_fso1.
			String reverseFSOLink = fSOLink.substring(fSOLink.indexOf("To") + 2) + "To" + fSOLink.substring(0, fSOLink.indexOf("To"));
			assertEquals(fSOLinkToExistsMap.get(fSOLink), fSOLinkToExistsMap.get(reverseFSOLink), 1e-9);
		}
		// The return value is not kept. The checks below read dynamicGraph's own link map after
		// this call.
		OnlineGlobalLPRelaxed.getGraphWithEdgesChosenLPRelaxation(dynamicGraph, fSOLinkToExistsMap);
		Map<String, Integer> fSONodeToLinksMap = new HashMap<String, Integer>();
		for (String fSOLink : dynamicGraph.fSOLinkToTrafficCapacityMap.keySet()) {
			// Counts outgoing links per FSO node, keyed by the part of the name before "To"; a
			// node left with no link does not appear.
			fSONodeToLinksMap.merge(fSOLink.substring(0, fSOLink.indexOf("To")), 1, Integer::sum);
		}
		assertTrue(fSONodeToLinksMap.values().stream().allMatch(links -> links == 1));

		FlowTransferResult relaxation = RunStaticLPOnGraph.staticLPOnGraph(dynamicGraph, env, null);
		FlowTransferResult heuristic = RunStaticLPOnGraph.staticLPOnGraph(ChooseEdges.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(
				ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(dynamicGraphFile)), env);
		assertTrue(inPercentRange(relaxation.percentageOfFlowTransferred));
		assertTrue(inPercentRange(heuristic.percentageOfFlowTransferred));
	}

	@Test
	public void averageFlowForPatternsOnTheSample() throws Exception {
		// File.list gives no fixed order, so which sample is used depends on the platform. The
		// assertion below takes the sample to have 16 nodes.
		File sample = new File(SAMPLES, SAMPLES.list()[0]);
		AvgFlowForPatterns.main(new String[] { sample.getPath(), "avg.txt", "20", "5" });
		String[] averages = Files.readAllLines(new File("avg.txt").toPath()).get(0).split(",\t");
		// 20% of the 16 nodes: 3 nodes, none a gateway, each with two FSO nodes of 10Gbps
		assertEquals(60000.0, Double.parseDouble(averages[0]), 0.0);
		double avgMaxFlow = Double.parseDouble(averages[1]);
		// The average max flow cannot be above the 60000 Mbps that the chosen nodes' FSO nodes
		// offer.
		assertTrue(avgMaxFlow > 0 && avgMaxFlow <= 60000.0);
	}

	@Test
	public void staticLPOnTheGraphFileTellsAllFlowGotThrough() throws Exception {
		// main takes no arguments, so the graph is written under the file name it reads. With sToB
		// at 2Gbps the whole 5000 gets through.
		writeStaticGraph("graphEdgesChosenForHeuristicDynamicOffline.txt", "2Gbps");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			RunStaticLPOnGraph.main(new String[0]);
		} finally {
			// The restore sits in finally so that a failing run does not leave System.out
			// redirected for later tests.
			System.setOut(out);
		}
		// trim drops the line break after the single printed line.
		assertEquals("True or False ? : true", printed.toString().trim());
	}

	@Test
	public void cplexMethodsGiveTheGurobiResults() throws Exception {
		GRBEnv env = new GRBEnv("logs/logFile.log");
		File graph = writeStaticGraph("staticGraphCplex.txt", "4Gbps");
		// RulesTest.staticLPGivesTheMaxFlowWorkedOutByHand has staticLPOnGraph's answer on this graph
		FlowTransferResult cplex = RunStaticLPOnGraph.staticLPOnGraph_cplex(graph);
		assertEquals(5000.0 / 7000.0 * 100.0, cplex.percentageOfFlowTransferred, 1e-9);
		// 2000 Mbps of the demand cannot get through, so the run reports no success.
		assertFalse(cplex.flowTransferWasSuccess);

		Map<String, Double> cplexFlows = RunStaticLPOnGraph.staticLPOnGraph18Feb2015_cplex(graph);
		Map<String, Double> gurobiFlows = RunStaticLPOnGraph.staticLPOnGraph18Feb2015(graph, env);
		// Both methods must name the same edges, and each edge's flow must agree within 1e-6.
		assertEquals(gurobiFlows.keySet(), cplexFlows.keySet());
		for (String edge : gurobiFlows.keySet()) {
			assertEquals(edge, gurobiFlows.get(edge), cplexFlows.get(edge), 1e-6);
		}
		// the only maximum flow: 3000 through a, 2000 through b
		assertEquals(3000.0, cplexFlows.get("aTog"), 1e-6);
		assertEquals(2000.0, cplexFlows.get("sTob"), 1e-6);
		assertEquals(5000.0, cplexFlows.get("gTot"), 1e-6);
	}
}
