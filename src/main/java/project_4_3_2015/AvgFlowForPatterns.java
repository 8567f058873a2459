/*
 * Reads a graph file of four sections, each opened by a skipped count line: traffic nodes, FSO
 * nodes, FSO link capacities and gateways. It then builds a number of random demand patterns. In
 * each pattern, a random share of the non-gateway traffic nodes gets demand "inf" and every other
 * node gets "0Mbps". The graph is passed through edge choosing and a static LP, sharing one Gurobi
 * environment. Per pattern it takes an upper bound and the flow leaving the source "s" toward the
 * chosen nodes, and keeps running averages of both, which main prints and writes out.
 */
package project_4_3_2015;

import gurobi.GRBEnv;
import gurobi.GRBException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AvgFlowForPatterns {
	static Set<String> getSubsetOfRandomTrafficNodes(List<String> trafficNodes, Set<String> gateways, int percentageOfNodesInSubset){
		// The count is a share of all traffic nodes, gateways included, and is truncated, e.g. 10
		// nodes at 25% gives (int)2.5 = 2.
		int numberOfNodesInSubset = (int)(trafficNodes.size()*(percentageOfNodesInSubset/100.0));
		List<String> trafficNodesDuplicate = new ArrayList<String>();
		for(String trafficNode : trafficNodes){
			trafficNodesDuplicate.add(trafficNode);
		}
		for(String gateway : gateways){
			// List.remove(Object) drops one matching entry per gateway, so gateways are never
			// picked.
			trafficNodesDuplicate.remove(gateway);
		}
		Set<String> subsetOfRandomTrafficNodes = new HashSet<String>();
		Random random = new Random();
		// Stops early once the pool is empty, so the subset can be smaller than the computed
		// count.
		for(int i=0;i<numberOfNodesInSubset && !trafficNodesDuplicate.isEmpty();i++){
			// Removing the drawn entry from the pool means no node can be drawn twice.
			subsetOfRandomTrafficNodes.add(trafficNodesDuplicate.remove(random.nextInt(trafficNodesDuplicate.size())));
		}
		return subsetOfRandomTrafficNodes;
	}
	static ReturnValuesForPatterns getAvgFlowForPatterns(File dynamicGraphFile, int percentageOfNodesForPattern, int numberOfPatterns) throws IOException, GRBException, InterruptedException{
		double avgMaxFlow = 0.0;
		double avgUpperBound = 0.0;
		TrafficGraph dynamicGraph = new TrafficGraph();
		BufferedReader inDynamicGraphFile = new BufferedReader(new FileReader(dynamicGraphFile));
		//get traffic nodes
		Map<String, List<String>> trafficNodeToFSONodesMap = new HashMap<String, List<String>> ();
		String line;
		List<String> trafficNodes = new ArrayList<String>();
		inDynamicGraphFile.readLine();//number nodes
		// Each section ends at a blank line or end of file.
		while((line = inDynamicGraphFile.readLine())!=null && !line.equals("")){
			String trafficNode = line;
			trafficNodes.add(trafficNode);
			dynamicGraph.trafficNodeToTrafficDemandMap.put(trafficNode, null);
			trafficNodeToFSONodesMap.put(trafficNode, new ArrayList<String>());
		}
		//get fso nodes
		inDynamicGraphFile.readLine();//number fso nodes
		while((line = inDynamicGraphFile.readLine())!=null && !line.equals("")){
			dynamicGraph.fSONodes.add(line);
			// The part of an FSO node name before its last underscore must be a traffic node
			// listed above, e.g. "A_2" belongs to "A". Otherwise get returns null and add fails.
			trafficNodeToFSONodesMap.get(line.substring(0,line.lastIndexOf('_'))).add(line);
		}
		//get fso link capacities
		inDynamicGraphFile.readLine();//number fso links
		String linkCapacity = null;
		double linkCapacityValue = 0;
		while((line = inDynamicGraphFile.readLine())!=null && !line.equals("")){
			// Each line holds a link and its capacity string, split at the first space.
			dynamicGraph.fSOLinkToTrafficCapacityMap.put(line.substring(0,line.indexOf(' ')),line.substring(line.indexOf(' ')+1));
			if(linkCapacity==null){
				linkCapacity = line.substring(line.indexOf(' ')+1);
				//only the first link's capacity is used for the upper bound
				linkCapacityValue = OnlineTrafficEngineering.valueInMbpsOfTrafficString(linkCapacity);
			}
		}
		//get gateways
		inDynamicGraphFile.readLine();//number gateways
		Set<String> gateways = new HashSet<String>();
		// The gateway section has no blank-line end and runs to end of file.
		while((line = inDynamicGraphFile.readLine())!=null){
			dynamicGraph.gateways.add(line);
			gateways.add(line);
		}
		inDynamicGraphFile.close();
		
		// One environment serves every pattern and is disposed only after the loop.
		GRBEnv env = new GRBEnv("logs/logFile.log");
		for(int i=0;i<numberOfPatterns;i++){
			Set<String> subsetOfRandomTrafficNodes = getSubsetOfRandomTrafficNodes(trafficNodes, gateways, percentageOfNodesForPattern);
			double upperBound = 0.0;
			for(String trafficNode: trafficNodeToFSONodesMap.keySet()){
				if(subsetOfRandomTrafficNodes.contains(trafficNode)){
					// The bound is the capacity times the node's FSO count, e.g. capacity 100 and
					// 3 FSO nodes adds 300.
					upperBound = upperBound + linkCapacityValue*(trafficNodeToFSONodesMap.get(trafficNode).size());
				}
			}
			// Keeps a running mean, e.g. a mean of 10 over 2 patterns plus a new 16 gives
			// (20+16)/3 = 12.
			avgUpperBound = (avgUpperBound*i + upperBound)/(i+1);
			// The same graph is reused, so every node's demand is overwritten each pattern to stop
			// the previous pattern's demands carrying over.
			for(String trafficNode : dynamicGraph.trafficNodeToTrafficDemandMap.keySet()){
				if(subsetOfRandomTrafficNodes.contains(trafficNode)){
					dynamicGraph.trafficNodeToTrafficDemandMap.put(trafficNode, "inf");
				} else {
					dynamicGraph.trafficNodeToTrafficDemandMap.put(trafficNode, "0Mbps");
				}
			}
			Map<String, Double> edgeToFlowMap = RunStaticLPOnGraph.staticLPOnGraph18Feb2015(
						ChooseEdges.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(
								ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(dynamicGraph, env)
								)
						, env);
			double maxFlow = 0.0;
			for(String edge:edgeToFlowMap.keySet()){
				// Edge keys are split on "To", so "sToX" counts only when X is in this pattern's
				// subset.
				String[] nodes = edge.split("To");
				if(nodes[0].equals("s") && subsetOfRandomTrafficNodes.contains(nodes[1])){
					maxFlow = maxFlow + edgeToFlowMap.get(edge);
				}
			}
			avgMaxFlow = (avgMaxFlow*i + maxFlow)/(i+1);
		}
		env.dispose();
		return new ReturnValuesForPatterns(avgUpperBound, avgMaxFlow);
	}
	public static void main(String [] args) throws IOException, GRBException, InterruptedException {
		// Arguments are the input graph, the output file, the percentage and the pattern count.
		String inputFileName = args[0];
		String outputFileName = args[1];
		int percentageOfNodesForPattern = Integer.parseInt(args[2]);
		int numberOfPatterns = Integer.parseInt(args[3]);
		long time1 = System.currentTimeMillis();
		File dynamicGraph = new File(inputFileName);
		ReturnValuesForPatterns returnValuesForPatterns = getAvgFlowForPatterns(dynamicGraph, percentageOfNodesForPattern, numberOfPatterns);
		System.out.println("Average Upper Bound"+"\t"+"Average Max Flow");
		System.out.println(returnValuesForPatterns.avgUpperBound+"\t"+returnValuesForPatterns.avgMaxFlow);
		System.out.println("Time taken: "+(System.currentTimeMillis() - time1));
		
		String filestring = returnValuesForPatterns.avgUpperBound +",\t"+returnValuesForPatterns.avgMaxFlow;
		// false makes the writer overwrite, not append to, the output file.
		try(  PrintWriter out = new PrintWriter( new BufferedWriter( new FileWriter(outputFileName, false) ) )  ){
		    out.println(filestring);
		    out.close();
		} catch (IOException e) {
			System.out.println("Failed to write in the output to file!");
		}
	}

}
