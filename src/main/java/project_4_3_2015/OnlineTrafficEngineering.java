/*
 * Runs an online traffic-engineering simulation over traffic nodes joined by FSO links, keeping
 * all network state in plain-text graph files that are parsed and rewritten on every step. A
 * dynamic graph lists every candidate FSO link, while a configured graph holds the chosen links,
 * per-node demands, gateways and per-node routing tables keyed by destination. Each new or
 * shrinking flow changes one node's demand, and updateGraph first tries the existing routes, then
 * LP routes over spare capacity, accepting whichever first serves at least 90% of the demand, and
 * otherwise falls back to relinking. The drivers compare the served share and routing-table
 * additions with a fresh link choice made by ChooseEdges and an LP run on it.
 */
package project_4_3_2015;

import gurobi.GRBEnv;
import gurobi.GRBException;

import ilog.concert.IloException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * All state is static: time, wrTimes and the routing-table counters are shared by every method
 * without synchronization, and wrTimes must be opened before updateGraph, reConfigure or
 * findOptimalRoute_2 print to it.
 */
public class OnlineTrafficEngineering {

	/**
	 * Counts routing-table entries written during the current update;
	 * fillRoutingTablesForDestinations adds one per new entry, reConfigure and findOptimalRoute_2
	 * add the node's flow count for F_ destinations, and the drivers reset it to zero before each
	 * measured update.
	 */
	static int numberOfRoutingTableAdditions_OnlineIncremental = 0;

	/**
	 * Returns a copy of the candidate link lists in which the 5% of configured links with the
	 * least capacity left, after routing the current demands, have each been passed to
	 * ChooseEdges.removeLinks, with the result of each call carried into the next.
	 */
	static Map<String,List<String>> enforceHighTrafficLinks(File configuredGraph, Map<String,List<String>> fSOLinks) throws IOException {
		
		// Each list is copied so the caller's map is not the one handed to
		// ChooseEdges.removeLinks.
		Map<String,List<String>> fSOLinks_withHighTrafficNodes = new HashMap<String,List<String>>();
		for(String fSONode : fSOLinks.keySet()){
			List<String> adjacentFSONodes = new ArrayList<String>();
			for(String adjacentFSONode : fSOLinks.get(fSONode)){
				adjacentFSONodes.add(adjacentFSONode);
			}
			fSOLinks_withHighTrafficNodes.put(fSONode, adjacentFSONodes);
		}
		
		// Remaining capacity per configured link, keyed by the link string fso1Tofso2, as left by
		// the routing simulation in demandSatisfied.
		Map<String,Double> fSOLinkToTrafficCapacityMap = trafficCapacityInConfiguredLinksAfterRouting(configuredGraph);
		// A TreeMap in ascending order groups links with equal leftover capacity in one list, so
		// the most loaded links come first in the sorted map built next.
		Map<Double,List<String>> trafficCapacityToFSOLinksMap = new TreeMap<Double,List<String>>();
		for(String fSOLink : fSOLinkToTrafficCapacityMap.keySet()){
			double trafficCapacity = fSOLinkToTrafficCapacityMap.get(fSOLink);
			if(trafficCapacityToFSOLinksMap.containsKey(trafficCapacity)){
				trafficCapacityToFSOLinksMap.get(trafficCapacity).add(fSOLink);
			}
			else{
				List<String> fSOLinksList = new ArrayList<String>();
				fSOLinksList.add(fSOLink);
				trafficCapacityToFSOLinksMap.put(trafficCapacity,fSOLinksList);
			}
		}
		
		Map<String,Double> fSOLinkToTrafficCapacityMapSorted = new LinkedHashMap<String,Double>();
		for(double trafficCapacity : trafficCapacityToFSOLinksMap.keySet()){
			for(String fSOLink : trafficCapacityToFSOLinksMap.get(trafficCapacity)){
				fSOLinkToTrafficCapacityMapSorted.put(fSOLink, trafficCapacity);
			}
		}
		
		int i = 0;
		for(String fSOLink : fSOLinkToTrafficCapacityMapSorted.keySet()){
			// Stops once i reaches 5% of the link count, rounding up: 40 links give a bound of 2.0
			// so links 0 and 1 are taken, 30 links give 1.5 and also take two, and a single link
			// still yields one.
			if(i >= (0.05 * fSOLinkToTrafficCapacityMapSorted.size())) break;
			// Splits the link name at its first "To", which requires FSO node names that do not
			// contain "To".
			String fSONode1 = fSOLink.substring(0, fSOLink.indexOf("To"));
			String fSONode2 = fSOLink.substring(fSOLink.indexOf("To")+"To".length());
			fSOLinks_withHighTrafficNodes = ChooseEdges.removeLinks(fSOLinks_withHighTrafficNodes, fSONode1, fSONode2);
			i++;
		}
		
		return fSOLinks_withHighTrafficNodes;
		
	}

	/**
	 * Checks whether the configured links alone connect every traffic node to a gateway, by a
	 * breadth-first search outward from the gateways; returns null if any traffic node stays
	 * unreached, otherwise a copy of the candidate lists on which ChooseEdges.removeLinks was
	 * called for each link of the search tree, with those calls' return values discarded.
	 */
	static Map<String,List<String>> enforceConnectedness(Map<String,List<String>> trafficNodeToFSONodesMap,
			Map<String,String> configuredFSOLinks, Map<String,List<String>> fSOLinks, Set<String> gateways) throws IOException {

		Map<String,List<String>> fSOLinks_connected = new HashMap<String,List<String>>();
		for(String fSONode : fSOLinks.keySet()){
			List<String> adjacentFSONodes = fSOLinks.get(fSONode);
			List<String> adjacentFSONodes_connected = new ArrayList<String>();
			for(String adjacentFSONode : adjacentFSONodes){
				adjacentFSONodes_connected.add(adjacentFSONode);
			}
			fSOLinks_connected.put(fSONode, adjacentFSONodes_connected);
		}

		// BFS from the gateways over the configured links
		Set<FSOLink> configuredFSOLinksInConnectedSubGraph = new HashSet<FSOLink>();
		// A gateway counts as visited only if a configured link leads into it from another
		// searched node; being a search start is not enough.
		HashMap<String,Boolean> trafficNodeToVisitedMap = new HashMap<String,Boolean>();
		for(String trafficNode : trafficNodeToFSONodesMap.keySet()){
			trafficNodeToVisitedMap.put(trafficNode, false);
		}
		// Shared across all gateways, so a node reached from one gateway is not entered again from
		// another, and the recorded links form a single forest.
		Set<String> nodesSeen = new HashSet<String>();
		for(String gateway : gateways){
			LinkedList<String> queue = new LinkedList<String>();
			queue.addLast(gateway);
			while(!queue.isEmpty()){
				String currentTrafficNode = queue.removeFirst();
				// Every node taken from the queue needs an entry in trafficNodeToFSONodesMap,
				// otherwise the loop gets null and throws.
				for(String fSONode : trafficNodeToFSONodesMap.get(currentTrafficNode)){
					if(configuredFSOLinks.containsKey(fSONode)){
						String adjacentFSONode = configuredFSOLinks.get(fSONode);
						// The peer's traffic node is the text before the last underscore of its
						// FSO node name.
						String adjacentNode = adjacentFSONode.substring(0,adjacentFSONode.lastIndexOf('_'));
						if(!nodesSeen.contains(adjacentNode)){
							configuredFSOLinksInConnectedSubGraph.add(new FSOLink(fSONode,adjacentFSONode));
							nodesSeen.add(adjacentNode);
							trafficNodeToVisitedMap.put(adjacentNode, true);
							queue.addLast(adjacentNode);
						}
					}
				}
			}
		}

		// Not connected if some traffic node was not reached
		for(String trafficNode : trafficNodeToVisitedMap.keySet()){
			if(!trafficNodeToVisitedMap.get(trafficNode))
				return null;
		}
		for(FSOLink fSOLink : configuredFSOLinksInConnectedSubGraph){
			ChooseEdges.removeLinks(fSOLinks_connected, fSOLink.fSONode1, fSOLink.fSONode2);
		}
		return fSOLinks_connected;
	}

	/**
	 * Parses a rate string into Mbps: "inf" gives positive infinity, "2.5Gbps" gives 2500.0,
	 * "300Mbps" gives 300.0, and any other suffix yields 0.
	 */
	static Double valueInMbpsOfTrafficString(String s){
		double value = 0;
		if(s.equals("inf"))
			value = Double.POSITIVE_INFINITY;
		else if(s.endsWith("Gbps"))
			value = Double.parseDouble(s.substring(0,s.indexOf('G')))*1000;
		else if(s.endsWith("Mbps"))
			value = Double.parseDouble(s.substring(0,s.indexOf('M')));
		return value;
	}
	
	/**
	 * For each gateway, runs a breadth-first search over traffic nodes along the given candidate
	 * links and records in every reached node's table, under that gateway as destination, the one
	 * link leading a hop back toward it. Existing entries are kept and only missing links are
	 * added and counted, so repeated calls can leave several next hops for one destination.
	 */
	static void fillRoutingTablesForDestinations(Map<String,Map<String,Set<String>>> trafficNodeToRoutingTableMap,
			Map<String,List<String>> trafficNodeToFSONodesMap,
			Map<String,List<String>> fSOLinks,
			Set<String> gateways){
		for(String gateway : gateways){
			LinkedList<String> queue = new LinkedList<String>();
			Map<String,String> nodeToPrecedingFSOLinkMap = new HashMap<String,String>();
			queue.addLast(gateway);
			Set<String> nodesSeen = new HashSet<String>();
			nodesSeen.add(gateway);
			while(!queue.isEmpty()){
				String currentNode = queue.removeFirst();
				Map<String,Set<String>> routingTable;
				// Every node reached gets a table, gateways included, so a gateway appears in the
				// output with an empty block unless another gateway's search adds to it.
				if(trafficNodeToRoutingTableMap.containsKey(currentNode)){
					routingTable = trafficNodeToRoutingTableMap.get(currentNode);
				}else{
					routingTable = new HashMap<String,Set<String>>();
					trafficNodeToRoutingTableMap.put(currentNode, routingTable);
				}
				// Only the start gateway has no predecessor link, so it gets no entry for itself
				// as destination.
				if(nodeToPrecedingFSOLinkMap.containsKey(currentNode)){
					Set<String> routeLinks;
					if(routingTable.containsKey(gateway)){
						routeLinks = routingTable.get(gateway);
					}
					else{
						routeLinks = new HashSet<String>();
						routingTable.put(gateway, routeLinks);
					}
					String fSOLink = nodeToPrecedingFSOLinkMap.get(currentNode);
					if(!routeLinks.contains(fSOLink)){
						routeLinks.add(fSOLink);
						numberOfRoutingTableAdditions_OnlineIncremental++;
					}
				}
				for(String fSONode : trafficNodeToFSONodesMap.get(currentNode)){
					for(String nextFSONode : fSOLinks.get(fSONode)){
						String nextNode = nextFSONode.substring(0,nextFSONode.lastIndexOf('_'));
						if(!nodesSeen.contains(nextNode)){
							nodesSeen.add(nextNode);
							// The link is stored against the search direction, from the new node's
							// FSO node to the current node's, so it names the hop toward the
							// gateway; e.g. reaching B from A through A_fso1 and B_fso2 records
							// B_fso2ToA_fso1 for B.
							nodeToPrecedingFSOLinkMap.put(nextNode, nextFSONode+"To"+fSONode);
							queue.addLast(nextNode);
						}
					}
				}
			}
		}	
	}

	/**
	 * Builds the first configured graph from the links ChooseEdges picks for the dynamic graph,
	 * writes it to configuredGraph.txt in the section layout the readers below expect, and fills
	 * its routing tables with one breadth-first next hop per gateway.
	 */
	static File getConfiguredGraphFileWithFSOLinksChosen(File dynamicGraph) throws IOException, InterruptedException {

		Graph graph = ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014( dynamicGraph);
		File configuredGraph = new File ("configuredGraph.txt");
		PrintWriter wrConfiguredGraph;
		// Retries opening the writer until it succeeds, printing a message after each failed
		// attempt, with no limit on attempts.
		while(true){
			try {
				wrConfiguredGraph = new PrintWriter(configuredGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}

		// writing traffic nodes
		Map<String,List<String>> trafficNodeToFSONodesMap = new HashMap<String,List<String>>();
		// Sections trafficNodes, FSONodes, configuredFSOLinks, gateways and routingTables, each
		// closed by a blank line, must stay in this order, because demandSatisfied and
		// findOptimalRoute_2 read the first two sections by position.
		wrConfiguredGraph.print("trafficNodes:\n");
		for(String trafficNode : graph.trafficSourceToTrafficValueStringMap.keySet()){
			wrConfiguredGraph.print(trafficNode+" "+graph.trafficSourceToTrafficValueStringMap.get(trafficNode)+"\n");
			trafficNodeToFSONodesMap.put(trafficNode, new ArrayList<String>());
		}

		// writing FSO nodes
		wrConfiguredGraph.print("\nFSONodes:\n");
		for(String fSONode : graph.fSOLinks.keySet()){
			wrConfiguredGraph.print(fSONode+"\n");
			// Each FSO node's traffic node must already be a traffic source of the graph, or get
			// returns null and add throws.
			trafficNodeToFSONodesMap.get(fSONode.substring(0,fSONode.lastIndexOf('_'))).add(fSONode);
		}

		// writing configured FSO links
		wrConfiguredGraph.print("\nconfiguredFSOLinks:\n");
		for(String fSONode1 : graph.fSOLinks.keySet()){
			for(String fSONode2 : graph.fSOLinks.get(fSONode1))
			{
				// One line per adjacency entry, all with the graph's single linkCapacity.
				wrConfiguredGraph.print(fSONode1+"To"+fSONode2+" "+graph.linkCapacity+"\n");
			}
		}

		// writing gateways
		wrConfiguredGraph.print("\ngateways:\n");
		for(String gateway : graph.gateways){
			wrConfiguredGraph.print(gateway+"\n");
		}
		
		Map<String,Map<String,Set<String>>> trafficNodeToRoutingTableMap = new HashMap<String,Map<String,Set<String>>>();
		fillRoutingTablesForDestinations(trafficNodeToRoutingTableMap, trafficNodeToFSONodesMap, graph.fSOLinks, graph.gateways);
		
		// writing routing tables
		wrConfiguredGraph.print("\nroutingTables:\n");
		// Each block is the node name, one "destination link" line per route link, and a blank
		// line that closes it; readers take the line after a blank as the next node's name.
		for(String trafficNode : trafficNodeToRoutingTableMap.keySet()){
			wrConfiguredGraph.print(trafficNode+"\n");
			Map<String,Set<String>> routingTable = trafficNodeToRoutingTableMap.get(trafficNode);
			for(String destination : routingTable.keySet()){
				for(String routeLink : routingTable.get(destination)){
					wrConfiguredGraph.print(destination+" "+routeLink+"\n");
				}
			}
			wrConfiguredGraph.print("\n");
		}
		wrConfiguredGraph.close();
		
		return configuredGraph;
	}

	/**
	 * Searches from trafficNode for the nearest gateway with unit hop weights, where each queue
	 * entry carries the link lists returned by ChooseEdges.removeLinks for the hop into that node.
	 * Returns the link lists carried by the first gateway polled, or null when the queue empties
	 * without reaching one.
	 */
	static Map<String,List<String>> findWeightedShortestPathToGateway(String trafficNode,
			Map<String,List<String>> fSOLinks,
			Map<String,List<String>> trafficNodeToFSOsMap,
			Set<String> gateways){

		PriorityQueue<TrafficSourceAndLinksConf> priorityQueue = new PriorityQueue<TrafficSourceAndLinksConf>();
		HashMap<String,Integer> trafficNodeToWeightMap = new HashMap<String,Integer>();
		HashSet<String> trafficNodesSeen = new HashSet<String>();
		trafficNodesSeen.add(trafficNode);
		trafficNodeToWeightMap.put(trafficNode, 0);
		priorityQueue.add(new TrafficSourceAndLinksConf(trafficNode,fSOLinks,0));

		while(!priorityQueue.isEmpty()){
			TrafficSourceAndLinksConf trafficSourceAndLinksConf = priorityQueue.poll();
			String trafficNode_ = trafficSourceAndLinksConf.getTrafficSource();
			// A node is closed when it is polled, so later hops never lead back into it, while a
			// node still waiting in the queue can be improved.
			trafficNodesSeen.add(trafficNode_);
			Map<String,List<String>> fSOLinks_ = trafficSourceAndLinksConf.getLinksConf();
			if(gateways.contains(trafficNode_)){
				return fSOLinks_;
			}
			// Stored weights are sums of 1s, so the cast keeps the hop count exactly.
			int weight_ = (int) trafficSourceAndLinksConf.getWeight();

			for(String fSONode : trafficNodeToFSOsMap.get(trafficNode_)){
				for(String adjacentFSONode : fSOLinks_.get(fSONode)){
					// The traffic node is the text before "_fso"; this agrees with the
					// last-underscore rule used elsewhere only if the FSO suffix has no further
					// underscore.
					String adjacentTrafficNode = adjacentFSONode.substring(0,adjacentFSONode.indexOf("_fso"));
					if(!trafficNodesSeen.contains(adjacentTrafficNode)){
						// Every hop costs 1, so the weight is the hop count and the search orders
						// nodes like a breadth-first search that keeps a link state per path.
						int weightOfEdge = 1;
						if(!trafficNodeToWeightMap.containsKey(adjacentTrafficNode)){
							trafficNodeToWeightMap.put(adjacentTrafficNode, weight_+weightOfEdge);
							priorityQueue.add(new TrafficSourceAndLinksConf(adjacentTrafficNode,
									ChooseEdges.removeLinks(fSOLinks_,fSONode,adjacentFSONode),
									weight_+weightOfEdge));
						}
						else{
							int currentWeight = trafficNodeToWeightMap.get(adjacentTrafficNode);
							if(weight_+weightOfEdge < currentWeight){
								currentWeight = weight_+weightOfEdge;
								trafficNodeToWeightMap.put(adjacentTrafficNode, currentWeight);
								// The removal passes a placeholder carrying only the node name, so
								// the older entry leaves the queue only if
								// TrafficSourceAndLinksConf equality matches on the node alone.
								priorityQueue.remove(new TrafficSourceAndLinksConf(adjacentTrafficNode,null,0));
								priorityQueue.add(new TrafficSourceAndLinksConf(adjacentTrafficNode,
										ChooseEdges.removeLinks(fSOLinks_,fSONode,adjacentFSONode),
										currentWeight));
							}
						}
					}
				}
			}
		}

		return null;
	}


	/**
	 * Changes which candidate links are configured so the given node gets a path to a gateway,
	 * rewrites the configured graph around that choice into reConfiguredGraph.txt, and then routes
	 * the node's demand with findOptimalRoute_2. Current links are kept wherever the chosen path
	 * still allows them, and routing entries that used a dropped link are repaired.
	 */
	private static File reConfigure(File inputConfiguredGraph, File dynamicGraph, String trafficNode, String demand, GRBEnv env,
			Map<String,Integer> trafficNodeToNumberOfFlowsMap) throws IOException, GRBException, IloException {
		BufferedReader inDynamicGraph = new BufferedReader(new FileReader(dynamicGraph));

		Map<String,List<String>> trafficNodeToFSOsMap = new HashMap<String,List<String>>();
		String s;

		// get traffic nodes in dynamic graph
		inDynamicGraph.readLine();
		while(true){
			s = inDynamicGraph.readLine();
			if(s == null || s.equals("")) break;

			// Only the name before the first space is kept; the demand on the line is not used
			// here.
			trafficNodeToFSOsMap.put(s.substring(0,s.indexOf(' ')), new ArrayList<String>());
		}

		// get FSO links in dynamic graph
		Map<String,List<String>> fSOLinks_dynamicGraph = new HashMap<String,List<String>>();
		inDynamicGraph.readLine();
		while(true){
			s = inDynamicGraph.readLine();
			if(s == null || s.equals("")) break;

			fSOLinks_dynamicGraph.put(s, new ArrayList<String>());
			trafficNodeToFSOsMap.get(s.substring(0,s.indexOf("_fso"))).add(s);
		}
		inDynamicGraph.readLine();
		String linkCapacity = null;
		while(true){
			s = inDynamicGraph.readLine();
			if(s == null || s.equals("")) break;

			fSOLinks_dynamicGraph.get(s.substring(0,s.indexOf("To"))).add(s.substring(s.indexOf("To")+"To".length(),s.indexOf(' ')));
			// All links share one capacity, so the value on the first link line is reused for
			// every rewritten link.
			if(linkCapacity == null)
				linkCapacity = s.substring(s.indexOf(' ')+1);
		}
		inDynamicGraph.readLine();
		Set<String> gateways = new HashSet<String>();
		// The gateway section runs to end of file, so it has no blank-line terminator here.
		while(true){
			s = inDynamicGraph.readLine();
			if(s == null) break;

			gateways.add(s);
		}
		inDynamicGraph.close();

		BufferedReader inInputConfiguredGraph = new BufferedReader(new FileReader(inputConfiguredGraph));
		boolean configuredFSOLinks_ = false;
		HashMap<String,String> configuredFSOLinks = new HashMap<String,String>();
		while(true){
			s = inInputConfiguredGraph.readLine();
			if(s==null) break;
			if(s.equals("configuredFSOLinks:")){
				configuredFSOLinks_ = true;
				continue;
			}
			if(!configuredFSOLinks_)
				continue;
			if(s.equals(""))
				break;
			// Keyed by the first FSO node, so each node keeps one configured peer and a later line
			// for the same node replaces an earlier one.
			configuredFSOLinks.put(s.substring(0,s.indexOf("To")),s.substring(s.indexOf("To")+"To".length(),s.indexOf(' ')));
		}
		inInputConfiguredGraph.close();

		
		// The 5% most loaded configured links, judged from the current configured graph, are
		// passed through ChooseEdges.removeLinks on the candidate lists, and the path search tries
		// this version first.
		Map<String,List<String>> fSOLinks_withHighTrafficLinks = enforceHighTrafficLinks(inputConfiguredGraph, fSOLinks_dynamicGraph);
		Map<String,List<String>> fSOLinks = null;
		long time1 = System.currentTimeMillis();
		// fSOLinks is still null here, so this first search always runs; the second runs only when
		// it finds no gateway.
		if(fSOLinks == null){
			fSOLinks = findWeightedShortestPathToGateway(trafficNode,
					fSOLinks_withHighTrafficLinks,
					trafficNodeToFSOsMap, gateways);
		}
		if(fSOLinks == null){
			fSOLinks = findWeightedShortestPathToGateway(trafficNode,
					fSOLinks_dynamicGraph,
					trafficNodeToFSOsMap, gateways);
		}
		// Only the two path searches are added to the shared time field.
		time += (System.currentTimeMillis()-time1);
		// When no gateway is reachable in either graph, the configured graph is copied unchanged
		// to outputConfiguredGraph.txt and that copy is returned, with no relinking or routing.
		if(fSOLinks == null){
			File outputConfiguredGraph = new File ("outputConfiguredGraph.txt");
			return writeFromOneFileToAnother(inputConfiguredGraph,outputConfiguredGraph);
		}

		// Keeps a current link wherever one endpoint still has a choice that includes the other,
		// so the new configuration changes as few existing links as the path allows.
		for(Map.Entry<String,String> fSOLink : configuredFSOLinks.entrySet()){
			String fSONode1 = fSOLink.getKey();
			String fSONode2 = fSOLink.getValue();
			if((fSOLinks.get(fSONode1).size()>1 && fSOLinks.get(fSONode1).contains(fSONode2)) ||
					(fSOLinks.get(fSONode2).size()>1 && fSOLinks.get(fSONode2).contains(fSONode1))){
				fSOLinks = ChooseEdges.removeLinks(fSOLinks,fSONode1,fSONode2);
			}
		}

		// Any FSO node still left with several candidates is settled on the first one in its list,
		// so the outcome depends on list order.
		for(String trafficNode_ : trafficNodeToFSOsMap.keySet()){
			for(String fSONode1 : trafficNodeToFSOsMap.get(trafficNode_)){
				if(fSOLinks.containsKey(fSONode1)){
					List<String> fSONode2s = fSOLinks.get(fSONode1);
					if(fSONode2s.size()>1){
						// Remove the first one
						String fSONode2 = fSONode2s.get(0);
						fSOLinks = ChooseEdges.removeLinks(fSOLinks,fSONode1,fSONode2);
					}
				}
			}
		}

		// Each FSO node with a candidate left is mapped to the first remaining peer; nodes with
		// empty lists get no configured link.
		HashMap<String,String> reConfiguredFSOLinks = new HashMap<String,String>();
		for(String fSONode1 : fSOLinks.keySet()){
			if(!fSOLinks.get(fSONode1).isEmpty())
				reConfiguredFSOLinks.put(fSONode1, fSOLinks.get(fSONode1).get(0));
		}

		inInputConfiguredGraph = new BufferedReader(new FileReader(inputConfiguredGraph));

		File reConfiguredGraph = new File ("reConfiguredGraph.txt");
		PrintWriter wrReConfiguredGraph;
		while(true){
			try {
				wrReConfiguredGraph = new PrintWriter(reConfiguredGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}

		// writing everything up to the configured links header
		while(true){
			s = inInputConfiguredGraph.readLine();
			if(s == null) break;

			wrReConfiguredGraph.print(s+"\n");
			if(s.equals("configuredFSOLinks:")) break;
		}

		// writing configured links
		for(Map.Entry<String,String> fSOLink : reConfiguredFSOLinks.entrySet()){
			wrReConfiguredGraph.print(fSOLink.getKey()+"To"+fSOLink.getValue()+" "+linkCapacity+"\n");
		}
		// Gateways come from the dynamic graph; the input's old link and gateway lines are skipped
		// by the next loop.
		wrReConfiguredGraph.print("\ngateways:\n");
		for(String gateway : gateways){
			wrReConfiguredGraph.print(gateway+"\n");
		}
		wrReConfiguredGraph.print("\n");

		// skip to routing tables
		while(true){
			s = inInputConfiguredGraph.readLine();
			if(s == null) break;

			if(s.equals("routingTables:")){
				wrReConfiguredGraph.print(s+"\n");
				break;
			}
		}

		// get links to be deleted
		HashSet<String> fSOLinksDeleted = new HashSet<String>();
		// A link counts as deleted when its first FSO node now has no link or a different peer;
		// routing entries that name a deleted link are dropped below.
		for(Map.Entry<String,String> fSOLink : configuredFSOLinks.entrySet()){
			String fSONode1 = fSOLink.getKey();
			String fSONode2 = fSOLink.getValue();
			if(!reConfiguredFSOLinks.containsKey(fSONode1) || !reConfiguredFSOLinks.get(fSONode1).equals(fSONode2))
				fSOLinksDeleted.add(fSONode1+"To"+fSONode2);
		}

		// writing routing tables
		boolean newEntry = true;
		HashSet<String> allRouteLinks = null;
		HashSet<String> deletedRouteLinkDestinations = null;
		HashMap<String,Map<String,Set<String>>> trafficNode_ToRoutingTableMap = new HashMap<String,Map<String,Set<String>>>();
		Map<String,Set<String>> routingTable = null;

		// Each block starts with a node name and ends at a blank line; surviving links are kept
		// per destination and pooled in allRouteLinks, and destinations that lost a link are
		// remembered for repair at the block's end.
		while(true){
			s = inInputConfiguredGraph.readLine();
			if(s==null) break;

			if(newEntry){
				allRouteLinks = new HashSet<String>();
				deletedRouteLinkDestinations = new HashSet<String>();
				String trafficNode_ = s;
				if(trafficNode_ToRoutingTableMap.containsKey(trafficNode_)){
					routingTable = trafficNode_ToRoutingTableMap.get(trafficNode_);
				}
				else{
					routingTable = new HashMap<String,Set<String>>();
					trafficNode_ToRoutingTableMap.put(trafficNode_, routingTable);
				}
				newEntry = false;
				continue;
			}
			if(s.equals("")){
				newEntry = true;
				// With no surviving link in the block there is nothing to pick from, so the lost
				// destinations get no repair entry.
				if(allRouteLinks.isEmpty())continue;
				for(String destination : deletedRouteLinkDestinations){
					Set<String> routeLinks;
					if(routingTable.containsKey(destination)){
						routeLinks = routingTable.get(destination);
					}
					else{
						routeLinks = new HashSet<String>();
						routingTable.put(destination, routeLinks);
					}
					// A repair picks one surviving link of this node at random, whichever
					// destination it served before, and adds to the counter the destination node's
					// flow count for an F_ destination or 1 otherwise; e.g. a repair for F_X where
					// X has 3 flows adds 3.
					routeLinks.add(chooseOneRandomly(allRouteLinks));
					if(destination.startsWith("F_"))
						numberOfRoutingTableAdditions_OnlineIncremental+=trafficNodeToNumberOfFlowsMap.get((destination.substring("F_".length())));
					else
						numberOfRoutingTableAdditions_OnlineIncremental++;

				}
				continue;
			}
			String[] sParts = s.split(" ");
			String routeLink = sParts[1];
			Set<String> routeLinks;
			// The destination entry is created even when its only link was deleted, so it can
			// remain an empty set, which writes no lines.
			if(routingTable.containsKey(sParts[0])){
				routeLinks = routingTable.get(sParts[0]);
			}
			else{
				routeLinks = new HashSet<String>();
				routingTable.put(sParts[0], routeLinks);
			}
			if(fSOLinksDeleted.contains(routeLink)){
				deletedRouteLinkDestinations.add(sParts[0]);
				continue;
			}
			routeLinks.add(routeLink);
			allRouteLinks.add(routeLink);
		}
		// Adds breadth-first next hops toward each gateway over the new links on top of the kept
		// and repaired entries, and counts them.
		fillRoutingTablesForDestinations(trafficNode_ToRoutingTableMap,trafficNodeToFSOsMap, fSOLinks, gateways);
		for(String trafficNode_ : trafficNode_ToRoutingTableMap.keySet()){
			wrReConfiguredGraph.print(trafficNode_+"\n");
			routingTable = trafficNode_ToRoutingTableMap.get(trafficNode_);
			for(String destination : routingTable.keySet()){
				for(String routeLink : routingTable.get(destination)){
					wrReConfiguredGraph.print(destination+" "+ routeLink+"\n");
				}
			}
			wrReConfiguredGraph.print("\n");
		}

		wrReConfiguredGraph.close();
		inInputConfiguredGraph.close();

		// Snapshot of the shared time, so the log line reports only the time spent inside
		// findOptimalRoute_2.
		long time2 = time;
		File outputFile = findOptimalRoute_2(reConfiguredGraph, trafficNode, demand, env, trafficNodeToNumberOfFlowsMap);
		wrTimes.print("Time taken to find Optimal Route After Reconfiguration: "+(time-time2)+"\n");
		return outputFile;
	}

	/**
	 * Runs the routing simulation for every traffic node and returns what each one was served in
	 * Mbps; a null node means the early return never fires.
	 */
	private static Map<String,Double> demandSatisfied(File configuredGraph) throws IOException{
		Map<String,Double> trafficNodeToDemandSatisfiedMap = new HashMap<String,Double>();
		demandSatisfied(configuredGraph,null,trafficNodeToDemandSatisfiedMap,new HashMap<String,Double>());
		return trafficNodeToDemandSatisfiedMap;
	}

	/**
	 * Returns the Mbps served to trafficNode; the simulation stops at that node, so only nodes
	 * with higher demand, or equal demand listed earlier in the file, take capacity before it.
	 */
	private static double demandSatisfied(File configuredGraph, String trafficNode) throws IOException{
		return demandSatisfied(configuredGraph,trafficNode,new HashMap<String,Double>(),new HashMap<String,Double>());
	}

	/**
	 * Simulates routing all demands over the configured links, largest demand first, by random
	 * walks along the routing tables, deducting capacity as it goes. Fills
	 * fSOLinkToTrafficCapacityMap with each link's remaining capacity and
	 * trafficNodeToDemandSatisfiedMap with each node's served amount, both caller-supplied maps
	 * written in place.
	 */
	private static double demandSatisfied(File configuredGraph, String trafficNode,
			Map<String,Double> trafficNodeToDemandSatisfiedMap, Map<String,Double> fSOLinkToTrafficCapacityMap) throws IOException{

		// Sorts in decreasing order of trafficValue
		TreeMap<Double,List<String>> trafficValueToTrafficNodesMap = new TreeMap<Double,List<String>>(Collections.reverseOrder());

		// Reading the graph
		BufferedReader inConfiguredGraph = new BufferedReader(new FileReader(configuredGraph));
		String s;

		// Populaing node to demands
		inConfiguredGraph.readLine();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals(""))
				break;

			String[] sParts = s.split(" ");
			double trafficValue = valueInMbpsOfTrafficString(sParts[1]);
			// Nodes with equal demand share one list in file order, which fixes their routing
			// order.
			if(trafficValueToTrafficNodesMap.containsKey(trafficValue)){
				trafficValueToTrafficNodesMap.get(trafficValue).add(sParts[0]);
			}
			else{
				List<String> trafficNodes = new ArrayList<String>();
				trafficNodes.add(sParts[0]);
				trafficValueToTrafficNodesMap.put(trafficValue, trafficNodes);
			}
		}

		LinkedHashMap<String,Double> trafficNodeToTrafficValueMapSortedDecreasingTrafficValues =
				new LinkedHashMap<String,Double>();
		for(double trafficValue : trafficValueToTrafficNodesMap.keySet()){
			for(String trafficNode_ : trafficValueToTrafficNodesMap.get(trafficValue)){
				trafficNodeToTrafficValueMapSortedDecreasingTrafficValues.put(trafficNode_, trafficValue);
			}
		}

		// Populating FSO link to traffic capacities
		boolean configuredFSOLinks_ = false;
		while(true){
			s = inConfiguredGraph.readLine();
			if(s==null) break;
			if(s.equals("configuredFSOLinks:")){
				configuredFSOLinks_ = true;
				continue;
			}
			if(!configuredFSOLinks_)
				continue;
			if(s.equals(""))
				break;
			String[] sParts = s.split(" ");
			// Starts as the configured capacity and is reduced as traffic is routed, ending as the
			// leftover capacity the caller sees.
			fSOLinkToTrafficCapacityMap.put(sParts[0],valueInMbpsOfTrafficString(sParts[1]));
		}

		// Fetching the gateways
		boolean gateways_ = false;
		HashSet<String> gateways = new HashSet<String>();
		// Scans forward to the gateways header, so any lines between sections are skipped.
		while(true){
			s = inConfiguredGraph.readLine();
			if(s==null) break;
			if(s.equals("gateways:")){
				gateways_ = true;
				continue;
			}
			if(!gateways_)
				continue;
			if(s.equals(""))
				break;
			gateways.add(s);
		}

		// Populating traffic nodes to routing tables
		HashMap<String,HashMap<String,List<String>>> trafficNodeToRoutingTableMap = new HashMap<String,HashMap<String,List<String>>>();
		boolean routingTables = false;
		boolean newEntry = true;
		HashMap<String,List<String>> routingTable = null;
		while(true){
			s = inConfiguredGraph.readLine();
			if(s==null) break;
			if(s.equals("routingTables:")){
				routingTables = true;
				continue;
			}
			if(routingTables){
				if(newEntry){
					String trafficNode_ = s;
					if(trafficNodeToRoutingTableMap.containsKey(trafficNode_)){
						routingTable = trafficNodeToRoutingTableMap.get(trafficNode_);
					}
					else{
						routingTable = new HashMap<String,List<String>>();
						trafficNodeToRoutingTableMap.put(trafficNode_, routingTable);
					}
					newEntry = false;
					continue;
				}
				if(s.equals("")){
					newEntry = true;
					continue;
				}
				String[] sParts = s.split(" ");
				List<String> routes;
				if(routingTable.containsKey(sParts[0])){
					routes = routingTable.get(sParts[0]);
				}
				else{
					routes = new ArrayList<String>();
					routingTable.put(sParts[0], routes);
				}
				// A route field may list several links separated by commas, and each becomes its
				// own choice.
				for(String sPart : sParts[1].split(",")){
					routes.add(sPart);
				}
			}
		}

		inConfiguredGraph.close();

		long time1 = System.currentTimeMillis();
		//route traffic starting from traffic nodes with highest traffic values
		for(String trafficNode_ : trafficNodeToTrafficValueMapSortedDecreasingTrafficValues.keySet()){
			double demandValue = trafficNodeToTrafficValueMapSortedDecreasingTrafficValues.get(trafficNode_);

			//route demand mark FSO links as used
			double unRoutedTrafficFromTrafficNode_ = demandValue;
			// Zero demand skips routing and records 0 served.
			if(unRoutedTrafficFromTrafficNode_ > 0){
				String currentNode = trafficNode_;
				double routedTrafficFromTrafficNode_ = unRoutedTrafficFromTrafficNode_;
				boolean reachedGateway = true;
				Map<String,Integer> nodeToNumberOfVistsMap = new HashMap<String,Integer>();
				int maxNumberOfNextLinks = 0;
				// The first walk follows the entries for destination F_ plus this node, the routes
				// made for this node's own traffic, until any gateway is reached.
				while(!gateways.contains(currentNode)){ 
					//follow randomly chosen routing table links to reach the gateway
					routingTable = trafficNodeToRoutingTableMap.get(currentNode);
					if(routingTable == null || !routingTable.containsKey("F_"+trafficNode_)){
						reachedGateway = false;
						break;
					}
					List<String> nextLinks = routingTable.get("F_"+trafficNode_);
					Iterator<String> itNextLinks = nextLinks.iterator();
					// Links with no capacity left are removed from the shared routing list itself,
					// so later walks and later nodes in this call skip them too.
					while(itNextLinks.hasNext()){
						String nextLink = itNextLinks.next();
						if(fSOLinkToTrafficCapacityMap.get(nextLink)<=0)
							itNextLinks.remove();
					}
					if(nextLinks.isEmpty()){
						reachedGateway = false;
						break;
					}
					if(nextLinks.size()>maxNumberOfNextLinks)
						maxNumberOfNextLinks = nextLinks.size();
					if(nodeToNumberOfVistsMap.containsKey(currentNode))
						nodeToNumberOfVistsMap.put(currentNode, nodeToNumberOfVistsMap.get(currentNode)+1);
					else
						nodeToNumberOfVistsMap.put(currentNode, 1);
					// Gives up when one node's visit count exceeds the largest branching seen
					// times the number of distinct nodes visited; e.g. with at most 2 next links
					// and 3 distinct nodes, the 7th visit to a node ends the walk.
					if(nodeToNumberOfVistsMap.get(currentNode) > maxNumberOfNextLinks * nodeToNumberOfVistsMap.size()){
						reachedGateway = false;
						break;
					}
					String nextLink = chooseOneRandomly(nextLinks);
					double nextLinkTrafficCapacity = fSOLinkToTrafficCapacityMap.get(nextLink);
					// The routed amount shrinks to the smallest capacity met: with 500 Mbps to
					// route, an 800 Mbps link keeps 300, then a 200 Mbps link is emptied and cuts
					// the amount to 200, so reaching the gateway serves 200. Links passed before
					// the cut keep the larger deduction, and a failed walk keeps every deduction
					// it made.
					if(nextLinkTrafficCapacity > routedTrafficFromTrafficNode_){
						nextLinkTrafficCapacity = nextLinkTrafficCapacity - routedTrafficFromTrafficNode_;
					}
					else{
						routedTrafficFromTrafficNode_ = nextLinkTrafficCapacity;
						nextLinkTrafficCapacity = 0;
					}
					fSOLinkToTrafficCapacityMap.put(nextLink, nextLinkTrafficCapacity);
					// The next node is the traffic node of the link's second FSO node.
					currentNode = nextLink.substring(nextLink.indexOf("To")+"To".length(),nextLink.lastIndexOf('_'));
				}
				if(reachedGateway){
					unRoutedTrafficFromTrafficNode_ = unRoutedTrafficFromTrafficNode_ - routedTrafficFromTrafficNode_;
				}
				// Any remainder gets one further walk toward each gateway by name, using those
				// destination entries, in set iteration order.
				for(String gateway : gateways){
					if(unRoutedTrafficFromTrafficNode_ > 0){
						currentNode = trafficNode_;
						reachedGateway = true;
						routedTrafficFromTrafficNode_ = unRoutedTrafficFromTrafficNode_;
						nodeToNumberOfVistsMap = new HashMap<String,Integer>();
						maxNumberOfNextLinks = 0;
						while(!gateways.contains(currentNode)){ 
							//follow randomly chosen routing table links to reach the gateway
							routingTable = trafficNodeToRoutingTableMap.get(currentNode);
							if(routingTable == null || !routingTable.containsKey(gateway)){
								reachedGateway = false;
								break;
							}
							List<String> nextLinks = routingTable.get(gateway);
							Iterator<String> itNextLinks = nextLinks.iterator();
							while(itNextLinks.hasNext()){
								String nextLink = itNextLinks.next();
								if(fSOLinkToTrafficCapacityMap.get(nextLink)<=0)
									itNextLinks.remove();
							}
							if(nextLinks.isEmpty()){
								reachedGateway = false;
								break;
							}
							if(nextLinks.size()>maxNumberOfNextLinks)
								maxNumberOfNextLinks = nextLinks.size();
							if(nodeToNumberOfVistsMap.containsKey(currentNode))
								nodeToNumberOfVistsMap.put(currentNode, nodeToNumberOfVistsMap.get(currentNode)+1);
							else
								nodeToNumberOfVistsMap.put(currentNode, 1);
							if(nodeToNumberOfVistsMap.get(currentNode) > maxNumberOfNextLinks * nodeToNumberOfVistsMap.size()){
								reachedGateway = false;
								break;
							}
							String nextLink = chooseOneRandomly(nextLinks);
							double nextLinkTrafficCapacity = fSOLinkToTrafficCapacityMap.get(nextLink);
							if(nextLinkTrafficCapacity > routedTrafficFromTrafficNode_){
								nextLinkTrafficCapacity = nextLinkTrafficCapacity - routedTrafficFromTrafficNode_;
							}
							else{
								routedTrafficFromTrafficNode_ = nextLinkTrafficCapacity;
								nextLinkTrafficCapacity = 0;
							}
							fSOLinkToTrafficCapacityMap.put(nextLink, nextLinkTrafficCapacity);
							currentNode = nextLink.substring(nextLink.indexOf("To")+"To".length(),nextLink.lastIndexOf('_'));
						}
						if(reachedGateway){
							unRoutedTrafficFromTrafficNode_ = unRoutedTrafficFromTrafficNode_ - routedTrafficFromTrafficNode_;
						}
					}
				}
			}

			// The requested node returns at once, so its served amount is not put in the map and
			// later nodes are not routed.
			if(trafficNode_.equals(trafficNode)){
				time += (System.currentTimeMillis()-time1);
				return demandValue-unRoutedTrafficFromTrafficNode_;
			}
			trafficNodeToDemandSatisfiedMap.put(trafficNode_,demandValue-unRoutedTrafficFromTrafficNode_);
		}
		
		time += (System.currentTimeMillis()-time1);
		// Reached only when trafficNode is null or not among the graph's traffic nodes.
		return 0;
	}

	/**
	 * Uniform pick from a list; an empty list makes Random.nextInt throw IllegalArgumentException.
	 */
	static String chooseOneRandomly(List<String> nextNodes){
		Random random = new Random();
		return nextNodes.get(random.nextInt(nextNodes.size()));
	}

	/**
	 * Uniform pick from a set through a list copy; an empty set gives null.
	 */
	static String chooseOneRandomly(Set<String> routeLinks){
		Random random = new Random();
		if(routeLinks.isEmpty()){
			return null;
		}else{
			List<String> routeLinks_ = new ArrayList<String>(routeLinks);
			return routeLinks_.get(random.nextInt(routeLinks_.size()));
		}
	}

	/**
	 * Remaining capacity of every configured link, keyed by link string, after the full routing
	 * simulation of all current demands.
	 */
	private static Map<String,Double>  trafficCapacityInConfiguredLinksAfterRouting(File configuredGraph) throws IOException{
		Map<String,Double> fSOLinkToTrafficCapacityMap = new HashMap<String,Double>();
		demandSatisfied(configuredGraph,null,new HashMap<String,Double>(),fSOLinkToTrafficCapacityMap);
		return fSOLinkToTrafficCapacityMap;
	}

	/**
	 * Finds routes for one node's new demand by repeated breadth-first searches over configured
	 * links that still have spare capacity once all other demands are routed, then writes
	 * outputConfiguredGraph.txt with the node's demand set and its F_ routes replaced.
	 */
	private static File findOptimalRoute(File configuredGraph,String trafficNode, String demand) throws IOException{

		double demandValue = valueInMbpsOfTrafficString(demand);

		BufferedReader inConfiguredGraph = new BufferedReader(new FileReader(configuredGraph));
		String s;
		Map<String,List<String>> trafficNodeToFSONodesMap = new HashMap<String,List<String>>();

		//Get traffic nodes
		inConfiguredGraph.readLine();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals("")) break;

			trafficNodeToFSONodesMap.put(s.substring(0,s.indexOf(' ')),new ArrayList<String>());
		}

		// Get FSO nodes - Traffic nodes to FSO nodes map
		inConfiguredGraph.readLine();
		HashMap<String,List<String>> fSONodeToOutgoingFSOLinksMap = new HashMap<String,List<String>>();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals("")) break;

			trafficNodeToFSONodesMap.get(s.substring(0,s.lastIndexOf('_'))).add(s);
			fSONodeToOutgoingFSOLinksMap.put(s,new ArrayList<String>());
		}

		// Add configured links to respective FSO nodes
		inConfiguredGraph.readLine();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals("")) break;

			String[] sParts = s.split(" ");
			String fSONode1 = sParts[0].substring(0,sParts[0].indexOf("To"));
			fSONodeToOutgoingFSOLinksMap.get(fSONode1).add(sParts[0]);
		}

		inConfiguredGraph.readLine();
		HashSet<String> gateways = new HashSet<String>();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals("")) break;

			gateways.add(s);
		}

		inConfiguredGraph.close();
		inConfiguredGraph = new BufferedReader(new FileReader(configuredGraph));

		// Temporary copy with this node's demand set to 0Mbps, so the capacity simulation reflects
		// only the other nodes' traffic.
		File configuredGraph_ = new File ("configuredGraph_.txt");
		PrintWriter wrConfiguredGraph_;
		while(true){
			try {
				wrConfiguredGraph_ = new PrintWriter(configuredGraph_);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}

		// Writing traffic nodes with demand zero
		boolean trafficNodes = false;
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null) break;

			if(s.equals("trafficNodes:")){
				trafficNodes = true;
			}
			if(trafficNodes && s.equals("")){
				trafficNodes = false;
			}
			if(trafficNodes && s.startsWith(trafficNode+" ")){
				wrConfiguredGraph_.print(trafficNode+" 0Mbps\n");
			}else{
				wrConfiguredGraph_.print(s+"\n");
			}
		}
		wrConfiguredGraph_.close();
		inConfiguredGraph.close();

		Map<String,Double> fSOLinkToTrafficCapacityMap = trafficCapacityInConfiguredLinksAfterRouting(configuredGraph_);

		// Routing table
		HashMap<String,List<String>> trafficNode_ToRoutesMap = new HashMap<String,List<String>>();
		double routedTrafficFromTrafficNode;

		double unRoutedTrafficFromTrafficNode = demandValue;
		// Each pass finds a fewest-hop path to the nearest gateway and routes the smallest
		// capacity on it; a pass either routes all that is left or empties at least one link, and
		// emptied links are excluded from later searches, so the loop ends.
		while(unRoutedTrafficFromTrafficNode > 0){
			LinkedList<String> queue = new LinkedList<String>();
			HashSet<String> nodesSeen = new HashSet<String>();

			queue.addLast(trafficNode);
			nodesSeen.add(trafficNode);

			HashMap<String,String> nodeToPrecedingFSOLinkMap = new HashMap<String,String>();
			routedTrafficFromTrafficNode = unRoutedTrafficFromTrafficNode;
			boolean reachedGateway = false;
			while(!queue.isEmpty()){
				String currentNode = queue.removeFirst();
				if(gateways.contains(currentNode)){
					reachedGateway = true;
					// Walks back from the gateway to the source, filing each link under the node
					// it leaves and deducting capacity; the routed amount can shrink on the way
					// back.
					while(!currentNode.equals(trafficNode)){
						String fSOLink = nodeToPrecedingFSOLinkMap.get(currentNode);
						String precedingNode = fSOLink.substring(0,fSOLink.indexOf("To"));
						precedingNode = precedingNode.substring(0,precedingNode.lastIndexOf('_'));

						if(trafficNode_ToRoutesMap.containsKey(precedingNode))
							trafficNode_ToRoutesMap.get(precedingNode).add(fSOLink);
						else{
							List<String> routes = new ArrayList<String>();
							routes.add(fSOLink);
							trafficNode_ToRoutesMap.put(precedingNode, routes);
						}

						double linkTrafficCapacity = fSOLinkToTrafficCapacityMap.get(fSOLink);
						if(linkTrafficCapacity > routedTrafficFromTrafficNode){
							linkTrafficCapacity = linkTrafficCapacity - routedTrafficFromTrafficNode;
						}
						else{
							routedTrafficFromTrafficNode = linkTrafficCapacity;
							linkTrafficCapacity = 0;
						}
						fSOLinkToTrafficCapacityMap.put(fSOLink, linkTrafficCapacity);

						currentNode = precedingNode;
					}
					break;
				}
				for(String fSONode : trafficNodeToFSONodesMap.get(currentNode)){
					for(String outgoingFSOLink : fSONodeToOutgoingFSOLinksMap.get(fSONode)){
						if(fSOLinkToTrafficCapacityMap.get(outgoingFSOLink)>0){
							String nextNode = outgoingFSOLink.substring(outgoingFSOLink.indexOf("To")+"To".length(),outgoingFSOLink.lastIndexOf('_'));
							if(!nodesSeen.contains(nextNode)){
								nodesSeen.add(nextNode);
								nodeToPrecedingFSOLinkMap.put(nextNode, outgoingFSOLink);
								queue.addLast(nextNode);
							}
						}
					}
				}
			}
			// A failed search ends the loop with the remainder unrouted, while the demand written
			// below is still the full value.
			if(reachedGateway){
				unRoutedTrafficFromTrafficNode = unRoutedTrafficFromTrafficNode - routedTrafficFromTrafficNode;
			}
			else break;
		}

		// Traffic routed or not - write to configuredGraph
		inConfiguredGraph = new BufferedReader(new FileReader(configuredGraph));

		File outputConfiguredGraph = new File ("outputConfiguredGraph.txt");
		PrintWriter wrOutputConfiguredGraph;
		while(true){
			try {
				wrOutputConfiguredGraph = new PrintWriter(outputConfiguredGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}

		// Update demand for traffic node
		trafficNodes = false;
		//Get traffic nodes and their demands
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null) break;

			// Everything before routingTables is copied, with only this node's traffic line
			// replaced by the new demand.
			if(s.equals("routingTables:")){
				wrOutputConfiguredGraph.print(s+"\n");
				break;
			}
			if(s.equals("trafficNodes:")){
				trafficNodes = true;
			}
			if(trafficNodes && s.equals("")){
				trafficNodes = false;
			}
			if(trafficNodes && s.startsWith(trafficNode+" ")){
				wrOutputConfiguredGraph.print(trafficNode+" "+demand+"\n");
			}else{
				wrOutputConfiguredGraph.print(s+"\n");
			}
		}

		// Update routing table
		boolean newEntry = true;
		String trafficNode_ = null;
		while(true){
			s = inConfiguredGraph.readLine();
			if(s==null) break;
			// The first line of each block names its node; new routes are appended just before the
			// block's closing blank line, so a node with no block in the input gets none written.
			if(newEntry){

				trafficNode_ = s;
				newEntry = false;
				wrOutputConfiguredGraph.print(trafficNode_+"\n");
				continue;
			}
			if(s.equals("")){
				if(trafficNode_ToRoutesMap.containsKey(trafficNode_)){
					for(String route : trafficNode_ToRoutesMap.get(trafficNode_)){
						wrOutputConfiguredGraph.print("F_"+trafficNode+" "+route+"\n");
					}
				}
				wrOutputConfiguredGraph.print(s+"\n");
				newEntry = true;
				continue;
			}
			// Old entries for this node's F_ destination are dropped so the new routes replace
			// them.
			if(!s.startsWith("F_"+trafficNode+" ")) //ignore rout from traffic node
				wrOutputConfiguredGraph.print(s+"\n");
		}

		wrOutputConfiguredGraph.close();
		inConfiguredGraph.close();
		return outputConfiguredGraph;
	}

	/**
	 * Routes one node's demand with an LP from RunStaticLPOnGraph on staticGraph.txt, built with
	 * source s feeding only this node, unbounded edges between each traffic node and its FSO
	 * nodes, FSO links capped at their leftover capacity, and gateways draining into sink t. Every
	 * FSO link with positive flow becomes an F_ route entry in outputConfiguredGraph.txt.
	 */
	static File findOptimalRoute_2(File configuredGraph, String trafficNode, String demand, GRBEnv env,
			Map<String,Integer> trafficNodeToNumberOfFlowsMap) throws IOException, GRBException, IloException{
		File staticGraph = new File("staticGraph.txt");
		PrintWriter wrStaticGraph;
		while(true){
			try {
				wrStaticGraph = new PrintWriter(staticGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}
		long time2 = time;
		// Leftover capacity comes from simulating the demands as written in configuredGraph, this
		// node's current entry included.
		Map<String,Double> fSOLinkToTrafficCapacityMap = trafficCapacityInConfiguredLinksAfterRouting(configuredGraph);
		wrTimes.print("Time taken to find Traffic Capacity in Configured Links After Routing, when finding Optimal Route: "+(time-time2)+"\n");
		
		BufferedReader inConfiguredGraph = new BufferedReader(new FileReader(configuredGraph));
		String s;
		// Get traffic nodes
		inConfiguredGraph.readLine();
		Map<String,List<String>> trafficNodeToFSONodesMap = new HashMap<String,List<String>>();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals(""))break;

			trafficNodeToFSONodesMap.put(s.substring(0,s.indexOf(' ')), new ArrayList<String>());
		}

		// Get fso nodes
		inConfiguredGraph.readLine();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals(""))break;

			trafficNodeToFSONodesMap.get(s.substring(0,s.lastIndexOf('_'))).add(s);
		}

		// Get gateways
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals("gateways:"))break;
		}
		Set<String> gateways = new HashSet<String>();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals(""))break;

			gateways.add(s);
		}
		inConfiguredGraph.close();

		wrStaticGraph.print("nodes:\n");
		// Write source node
		wrStaticGraph.print("s\n");
		// Write traffic nodes and fso nodes
		for(String trafficNode_ : trafficNodeToFSONodesMap.keySet()){
			wrStaticGraph.print(trafficNode_+"\n");
			for(String fSONode : trafficNodeToFSONodesMap.get(trafficNode_)){
				wrStaticGraph.print(fSONode+"\n");
			}
		}
		// Write sink node
		wrStaticGraph.print("t\n");

		wrStaticGraph.print("\nedges:\n");
		// Write source
		for(String trafficNode_ : trafficNodeToFSONodesMap.keySet()){
			// Only the target node gets supply; the others get 0Mbps, so only the target's demand
			// enters the graph.
			if(trafficNode_.equals(trafficNode))
				wrStaticGraph.print("sTo"+trafficNode_+" "+demand+"\n");
			else
				wrStaticGraph.print("sTo"+trafficNode_+" 0Mbps\n");
		}
		//Write traffic node to fso edges
		for(String trafficNode_ : trafficNodeToFSONodesMap.keySet()){
			for(String fSONode : trafficNodeToFSONodesMap.get(trafficNode_)){
				wrStaticGraph.print(fSONode+"To"+trafficNode_+" inf\n");
				wrStaticGraph.print(trafficNode_+"To"+fSONode+" inf\n");
			}
		}

		//Write fso to fso edges
		for(String fSOLink : fSOLinkToTrafficCapacityMap.keySet()){
			// Leftover capacity is written as a plain double with an Mbps suffix, e.g. 350.0Mbps.
			wrStaticGraph.print(fSOLink+" "+fSOLinkToTrafficCapacityMap.get(fSOLink)+"Mbps\n");
		}

		// Write gateway to sink
		for(String gateway : gateways){
			wrStaticGraph.print(gateway+"Tot inf\n");
		}

		wrStaticGraph.print("\nsources:\ns\n\nsinks:\nt\n");
		wrStaticGraph.close();

		// Edge keys are split on "To" below, so node names must not contain "To"; the LP's own
		// timing is added to the shared time field.
		Map<String,Double> edgeToFlowValueMap = RunStaticLPOnGraph.staticLPOnGraph18Feb2015(staticGraph,env);
		time += RunStaticLPOnGraph.time;

		Map<String,List<String>> trafficNode_ToRoutesMap = new HashMap<String,List<String>>();
		for(String edge : edgeToFlowValueMap.keySet()){
			String[] nodes = edge.split("To");
			// Only FSO-to-FSO edges with positive flow become routes, filed under the traffic node
			// of the link's first end.
			if(nodes[0].contains("_fso") && nodes[1].contains("_fso") && edgeToFlowValueMap.get(edge)>0){
				String trafficNode_ = nodes[0].substring(0,nodes[0].indexOf("_fso"));
				if(trafficNode_ToRoutesMap.containsKey(trafficNode_))
					trafficNode_ToRoutesMap.get(trafficNode_).add(edge);
				else{
					List<String> routes = new ArrayList<String>();
					routes.add(edge);
					trafficNode_ToRoutesMap.put(trafficNode_,routes);
				}
			}
		}

		inConfiguredGraph = new BufferedReader(new FileReader(configuredGraph));

		File outputConfiguredGraph = new File ("outputConfiguredGraph.txt");
		PrintWriter wrOutputConfiguredGraph;
		while(true){
			try {
				wrOutputConfiguredGraph = new PrintWriter(outputConfiguredGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}

		// Update demand for traffic node
		boolean trafficNodes = false;
		//Get traffic nodes and their demands
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null) break;

			if(s.equals("routingTables:")){
				wrOutputConfiguredGraph.print(s+"\n");
				break;
			}
			if(s.equals("trafficNodes:")){
				trafficNodes = true;
			}
			if(trafficNodes && s.equals("")){
				trafficNodes = false;
			}
			if(trafficNodes && s.startsWith(trafficNode+" ")){
				wrOutputConfiguredGraph.print(trafficNode+" "+demand+"\n");
			}else{
				wrOutputConfiguredGraph.print(s+"\n");
			}
		}

		// Update routing table
		boolean newEntry = true;
		String trafficNode_ = null;
		while(true){
			s = inConfiguredGraph.readLine();
			if(s==null) break;
			if(newEntry){

				trafficNode_ = s;
				newEntry = false;
				wrOutputConfiguredGraph.print(trafficNode_+"\n");
				continue;
			}
			if(s.equals("")){
				if(trafficNode_ToRoutesMap.containsKey(trafficNode_)){
					for(String route : trafficNode_ToRoutesMap.get(trafficNode_)){
						wrOutputConfiguredGraph.print("F_"+trafficNode+" "+route+"\n");
						// Each written route counts once per flow the node has.
						numberOfRoutingTableAdditions_OnlineIncremental+=trafficNodeToNumberOfFlowsMap.get(trafficNode);
					}
				}
				wrOutputConfiguredGraph.print(s+"\n");
				newEntry = true;
				continue;
			}
			if(!s.startsWith("F_"+trafficNode+" ")) //ignore rout from traffic node
				wrOutputConfiguredGraph.print(s+"\n");
		}

		wrOutputConfiguredGraph.close();
		inConfiguredGraph.close();
		return outputConfiguredGraph;
	}
	
	/**
	 * Copies inputFile to outputFile line by line with \n endings and returns outputFile; the
	 * output is opened, and so emptied, before the input is read.
	 */
	static File writeFromOneFileToAnother(File inputFile, File outputFile) throws IOException{
		PrintWriter wrOutputFile;
		while(true){
			try {
				wrOutputFile = new PrintWriter(outputFile);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}
		BufferedReader inInputFile = new BufferedReader(new FileReader(inputFile));
		String s;
		while((s=inInputFile.readLine())!=null){
			wrOutputFile.print(s+"\n");
		}
		inInputFile.close();
		wrOutputFile.close();
		return outputFile;
	}
	
	/**
	 * Applies a new demand for one node and escalates until at least 90% of it is served: the
	 * current routes, then LP routes over spare capacity, then relinking. The accepted result is
	 * copied over inputConfiguredGraph, which is the file returned in every case; e.g. a 1000 Mbps
	 * demand is accepted at 900 Mbps served.
	 */
	static File updateGraph(File inputConfiguredGraph, File dynamicGraph, String trafficNode, String demand, GRBEnv env,
			Map<String,Integer> trafficNodeToNumberOfFlowsMap) throws IOException, GRBException, IloException{

		File outputConfiguredGraph = new File("outputConfiguredGraph.txt");
		double demandValue = valueInMbpsOfTrafficString(demand);

		BufferedReader inInputConfiguredGraph = new BufferedReader(new FileReader(inputConfiguredGraph));
		PrintWriter wrOutputConfiguredGraph;
		String s;
		while(true){
			try {
				wrOutputConfiguredGraph = new PrintWriter(outputConfiguredGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}
		boolean trafficNodes = false;
		while((s=inInputConfiguredGraph.readLine())!=null){
			if(s.equals("trafficNodes:"))
				trafficNodes = true;
			if(trafficNodes && s.equals(""))
				trafficNodes = false;
			if(trafficNodes && s.startsWith(trafficNode+" ")){
				wrOutputConfiguredGraph.print(trafficNode+" "+demand+"\n");
			}
			else
				wrOutputConfiguredGraph.print(s+"\n");
		}
		wrOutputConfiguredGraph.close();
		inInputConfiguredGraph.close();

		// Reset so each logged time is the running total since this update began.
		time = 0;
		// Only demands larger than this node's, or equal and earlier in file order, are routed
		// before it in this check.
		double demandSatisfiedValue = demandSatisfied(outputConfiguredGraph,trafficNode);
		wrTimes.print("Time taken - Demand Satisifed: "+time+"\n");
		
		if(demandSatisfiedValue >= 0.9*demandValue){
			wrTimes.print("\n");
			return writeFromOneFileToAnother(outputConfiguredGraph, inputConfiguredGraph);
		}
		
		// Starts from the input file, which still holds the old demand; findOptimalRoute_2 writes
		// the new demand into its output.
		outputConfiguredGraph = findOptimalRoute_2(inputConfiguredGraph,trafficNode,demand,env, trafficNodeToNumberOfFlowsMap);
		demandSatisfiedValue = demandSatisfied(outputConfiguredGraph,trafficNode);
		wrTimes.print("Time taken - Optimal Route Found: "+time+"\n");
		
		if(demandSatisfiedValue >= 0.9*demandValue){
			wrTimes.print("\n");
			return writeFromOneFileToAnother(outputConfiguredGraph, inputConfiguredGraph);
		}
		
		// The relinked result is kept without a further check of the served amount.
		outputConfiguredGraph = reConfigure(inputConfiguredGraph,dynamicGraph,trafficNode,demand,env, trafficNodeToNumberOfFlowsMap);
		wrTimes.print("Time taken - Reconfigured: "+time+"\n");
		wrTimes.print("\n");
		
		return writeFromOneFileToAnother(outputConfiguredGraph, inputConfiguredGraph);
	}

	static int numberOfUpdates_OnlineIncremental = 0;
	static int numberOfUpdates_OnlineGlobal = 0;
	/**
	 * Running means over updates, computed as (old mean × count + new value) / (count + 1); e.g.
	 * mean 4 over 2 updates and a new value 7 give 5.
	 */
	static double averageNumberOfRoutingTableAdditions_OnlineIncremental = 0;
	static double averageNumberOfRoutingTableAdditions_OnlineGlobal = 0;
	/**
	 * Timing log shared by the update methods; it must be opened before any update runs.
	 */
	static PrintWriter wrTimes;
	/**
	 * Milliseconds accumulated by the routing simulation, the path searches and the LP;
	 * updateGraph resets it, and log lines print either differences or totals.
	 */
	static long time = 0;
	
	/**
	 * Driver on a generated topology: builds traffic nodes and a dynamic graph, adds a first flow
	 * and configures links, then for 1000 rounds measures the served share of demand against the
	 * offline choice, shrinks flows by what was served, adds one new flow and applies it through
	 * updateGraph, tracking mean routing-table additions for both approaches.
	 */
	public static void main_1(String[] args) throws IOException, InterruptedException, GRBException, IloException {
		wrTimes = new PrintWriter(new FileWriter("reConfigurationTimes_3-9-2015_2.txt"));
		int percentageOfHighTraffic = 5;
		int percentageOfGateways = 5;
		int degreeOfFlexibility = 10;
		int numberOfTrafficNodes = 50;
		String linkCapacity = "10Gbps"; 

		String logFileName = "logs/logFile.log";
		GRBEnv env = new GRBEnv(logFileName);

		// Creating a traffic configuration
		TrafficConfiguration trafficConfiguration =
				CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodesWithNoTraffic(percentageOfGateways,numberOfTrafficNodes);

		// Generating a dynamic graph
		File dynamicGraph = new File("dynamicGraph.txt");
		dynamicGraph = CompareStaticAndDynamicOffline_1Nov2014.generateDynamicGraph(dynamicGraph, trafficConfiguration,
				degreeOfFlexibility, linkCapacity);

		File flowsFile = new File("flowsFile.txt");
		PrintWriter wrFlowsFile = new PrintWriter(flowsFile);
		wrFlowsFile.close();
		Map<String,Integer> trafficNodeToNumberOfFlowsMap = new HashMap<String,Integer>();
		for(String trafficNode : trafficConfiguration.nodeToTrafficMap.keySet()){
			trafficNodeToNumberOfFlowsMap.put(trafficNode, 0);
		}
		addNewFlow(flowsFile, percentageOfHighTraffic,
				trafficConfiguration.nodeToTrafficMap, trafficNodeToNumberOfFlowsMap);
		// The dynamic graph's demand lines are rewritten after every demand change, so ChooseEdges
		// sees current demands.
		updateTraffic(dynamicGraph, trafficConfiguration.nodeToTrafficMap);

		numberOfRoutingTableAdditions_OnlineIncremental = 0;
		File configuredGraph = getConfiguredGraphFileWithFSOLinksChosen(dynamicGraph);
		averageNumberOfRoutingTableAdditions_OnlineIncremental = numberOfRoutingTableAdditions_OnlineIncremental;
		numberOfUpdates_OnlineIncremental = 1;

		PrintWriter wr = new PrintWriter("output_3-9-2015_2.txt");
		wr.print("Iteration\tPercengateSatisfiedOnline\tPercentageSatisfiedOffline\n");
		for(int i=0;i<1000;i++){
			// Demand Satisifying algorithm
			Map<String,Double> trafficNodeToDemandSatisfiedMap = demandSatisfied(configuredGraph);

			// Offline algorithm to find the percentage of statisfied
			Graph graphWithEdgesChosenHeuristicDynamicOffline =
					ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(dynamicGraph);
			int numberOfRoutingTableAdditions_OnlineGlobal = getNumberOfRoutingTableAdditions_OnlineGlobal(graphWithEdgesChosenHeuristicDynamicOffline, trafficNodeToNumberOfFlowsMap);
			averageNumberOfRoutingTableAdditions_OnlineGlobal = ((averageNumberOfRoutingTableAdditions_OnlineGlobal*
					numberOfUpdates_OnlineGlobal)+numberOfRoutingTableAdditions_OnlineGlobal)/
					(numberOfUpdates_OnlineGlobal+1);
			numberOfUpdates_OnlineGlobal++;
			
			FlowTransferResult flowTransferResult =
					RunStaticLPOnGraph.staticLPOnGraph(
							ChooseEdges.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(graphWithEdgesChosenHeuristicDynamicOffline), env);
			double percentageSuccessOffline = flowTransferResult.percentageOfFlowTransferred;

			double totalDemandSatisified = 0;
			double totalDemand = 0;
			for(String trafficNode : trafficNodeToDemandSatisfiedMap.keySet()){
				double demandSatisfied = trafficNodeToDemandSatisfiedMap.get(trafficNode);
				totalDemandSatisified +=demandSatisfied;
				totalDemand += valueInMbpsOfTrafficString(trafficConfiguration.nodeToTrafficMap.get(trafficNode));
			}
			double percentageSuccessOnline;
			// With no demand at all, the served share counts as 100%.
			if(totalDemand == 0)
				percentageSuccessOnline = 100;
			else
				percentageSuccessOnline = (totalDemandSatisified/totalDemand)*100;

			wr.print(i+"\t"+percentageSuccessOnline+"\t"+percentageSuccessOffline+"\n");
			System.out.print(i+"\t"+percentageSuccessOnline+"\t"+percentageSuccessOffline+"\n");

			configuredGraph = updateFlows(flowsFile, trafficNodeToDemandSatisfiedMap, 
					trafficConfiguration.nodeToTrafficMap, configuredGraph, dynamicGraph, env, trafficNodeToNumberOfFlowsMap);
			updateTraffic(dynamicGraph, trafficConfiguration.nodeToTrafficMap);
			TrafficNodeInfo updatedTrafficNodeInfo = addNewFlow(flowsFile, percentageOfHighTraffic,
					trafficConfiguration.nodeToTrafficMap, trafficNodeToNumberOfFlowsMap);
			updateTraffic(dynamicGraph, trafficConfiguration.nodeToTrafficMap);
			
			// Reset after updateFlows, so the averaged count covers only the update for the new
			// flow.
			numberOfRoutingTableAdditions_OnlineIncremental = 0;
			configuredGraph = updateGraph(configuredGraph,dynamicGraph,updatedTrafficNodeInfo.trafficNode,updatedTrafficNodeInfo.demand,env, trafficNodeToNumberOfFlowsMap);
			averageNumberOfRoutingTableAdditions_OnlineIncremental = ((averageNumberOfRoutingTableAdditions_OnlineIncremental*
					numberOfUpdates_OnlineIncremental)+numberOfRoutingTableAdditions_OnlineIncremental)/
					(numberOfUpdates_OnlineIncremental+1);
			numberOfUpdates_OnlineIncremental++;
		}
		wr.print("\n");
		wr.print("Average Number of Routing Table Additions - Online Incremental: "+averageNumberOfRoutingTableAdditions_OnlineIncremental+"\n");
		wr.print("Average Number of Routing Table Additions - Online Global: "+averageNumberOfRoutingTableAdditions_OnlineGlobal+"\n");
		
		wr.close();
		wrTimes.close();
	}

	/**
	 * Runs the 1000-round comparison once per file in the folder given by args[0], or a built-in
	 * default, writing per-round served percentages and routing-table addition counts into
	 * folder_2, which must exist for the writers to open.
	 */
	public static void main(String[] args) throws IOException, InterruptedException, GRBException, IloException{
		wrTimes = new PrintWriter(new FileWriter("timesTaken_3-11-2015.txt"));
		
		int percentageOfHighTraffic = 5;

		String logFileName = "logs/logFile.log";
		GRBEnv env = new GRBEnv(logFileName);

		File filesFolder = new File(args.length > 0 ? args[0] :
				"C:\\Users\\jdoe\\Dropbox\\Dynamic_Graph_50_samples_spec_for_jdoe\\to_jdoe_dynamic_graph_spec");
		for(String file : filesFolder.list()){
			File inputFile = new File(filesFolder.getAbsolutePath()+"/"+file);
			BufferedReader inInputFile = new BufferedReader(new FileReader(inputFile));
			String s;
			
			File dynamicGraph = new File("dynamicGraph.txt");
			PrintWriter wrDynamicGraph = new PrintWriter(dynamicGraph);
			
			// Input files list bare node names after their first line; each is written to
			// dynamicGraph.txt with a 0Mbps demand, and the rest of the file is copied unchanged.
			wrDynamicGraph.print(inInputFile.readLine()+"\n");
			
			// Only nodeToTrafficMap of this configuration is used in this driver.
			TrafficConfiguration trafficConfiguration = new TrafficConfiguration(new HashMap<String,String>(),null,0,0);
			while((s=inInputFile.readLine())!=null){
				if(s.equals("")){
					wrDynamicGraph.print(s+"\n");
					break;
				}
				trafficConfiguration.nodeToTrafficMap.put(s, "0Mbps");
				wrDynamicGraph.print(s+" 0Mbps\n");
			}
			while((s=inInputFile.readLine())!=null){
				wrDynamicGraph.print(s+"\n");
			}
			inInputFile.close();
			wrDynamicGraph.close();
			
			File flowsFile = new File("flowsFile.txt");
			PrintWriter wrFlowsFile = new PrintWriter(flowsFile);
			wrFlowsFile.close();
			Map<String,Integer> trafficNodeToNumberOfFlowsMap = new HashMap<String,Integer>();
			for(String trafficNode : trafficConfiguration.nodeToTrafficMap.keySet()){
				trafficNodeToNumberOfFlowsMap.put(trafficNode, 0);
			}
			addNewFlow(flowsFile, percentageOfHighTraffic,
					trafficConfiguration.nodeToTrafficMap, trafficNodeToNumberOfFlowsMap);
			updateTraffic(dynamicGraph, trafficConfiguration.nodeToTrafficMap);
			
			numberOfRoutingTableAdditions_OnlineIncremental = 0;
			File configuredGraph = getConfiguredGraphFileWithFSOLinksChosen(dynamicGraph);
			averageNumberOfRoutingTableAdditions_OnlineIncremental = numberOfRoutingTableAdditions_OnlineIncremental;
			numberOfUpdates_OnlineIncremental = 1;
			
			PrintWriter wr_1 = new PrintWriter("folder_2/output_percentage_statisfied_"+file);
			PrintWriter wr_2 = new PrintWriter("folder_2/output_numOf_routingTable_additions_"+file);
			wr_1.print("Iteration\tPercengateSatisfiedIncremental\tPercentageSatisfiedGlobal\n");
			wr_2.print("Iteration\tNumOfRoutingTableAddsIncremental\tNumOfRoutingTableAddsGlobal\n");
			for(int i=0;i<1000;i++){
				// Demand Satisifying algorithm
				Map<String,Double> trafficNodeToDemandSatisfiedMap = demandSatisfied(configuredGraph);

				// Offline algorithm to find the percentage of statisfied
				Graph graphWithEdgesChosenHeuristicDynamicOffline =
						ChooseEdges.getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(dynamicGraph);
				// Computed each round from the offline choice and the current flow counts; this
				// driver logs it per round without averaging.
				int numberOfRoutingTableAdditions_OnlineGlobal = getNumberOfRoutingTableAdditions_OnlineGlobal(graphWithEdgesChosenHeuristicDynamicOffline, trafficNodeToNumberOfFlowsMap);

				FlowTransferResult flowTransferResult =
						RunStaticLPOnGraph.staticLPOnGraph(
								ChooseEdges.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(graphWithEdgesChosenHeuristicDynamicOffline), env);
				double percentageSuccessGlobal = flowTransferResult.percentageOfFlowTransferred;

				double totalDemandSatisified = 0;
				double totalDemand = 0;
				for(String trafficNode : trafficNodeToDemandSatisfiedMap.keySet()){
					double demandSatisfied = trafficNodeToDemandSatisfiedMap.get(trafficNode);
					totalDemandSatisified +=demandSatisfied;
					totalDemand += valueInMbpsOfTrafficString(trafficConfiguration.nodeToTrafficMap.get(trafficNode));
				}
				double percentageSuccessIncremental;
				if(totalDemand == 0)
					percentageSuccessIncremental = 100;
				else
					percentageSuccessIncremental = (totalDemandSatisified/totalDemand)*100;

				wr_1.print(i+"\t"+percentageSuccessIncremental+"\t"+percentageSuccessGlobal+"\n");
				System.out.print(i+"\t"+percentageSuccessIncremental+"\t"+percentageSuccessGlobal+"\n");

				configuredGraph = updateFlows(flowsFile, trafficNodeToDemandSatisfiedMap, 
						trafficConfiguration.nodeToTrafficMap, configuredGraph, dynamicGraph, env, trafficNodeToNumberOfFlowsMap);
				updateTraffic(dynamicGraph, trafficConfiguration.nodeToTrafficMap);
				// Reset after updateFlows, so the logged incremental count covers only the new
				// flow's update and not the updates made inside updateFlows.
				numberOfRoutingTableAdditions_OnlineIncremental = 0;
				TrafficNodeInfo updatedTrafficNodeInfo = addNewFlow(flowsFile, percentageOfHighTraffic,
						trafficConfiguration.nodeToTrafficMap, trafficNodeToNumberOfFlowsMap);
				updateTraffic(dynamicGraph, trafficConfiguration.nodeToTrafficMap);

				configuredGraph = updateGraph(configuredGraph,dynamicGraph,updatedTrafficNodeInfo.trafficNode,updatedTrafficNodeInfo.demand,env, trafficNodeToNumberOfFlowsMap);
				wr_2.print(i+"\t"+numberOfRoutingTableAdditions_OnlineIncremental+"\t"+numberOfRoutingTableAdditions_OnlineGlobal+"\n");
				System.out.println(i+"\t"+numberOfRoutingTableAdditions_OnlineIncremental+"\t"+numberOfRoutingTableAdditions_OnlineGlobal+"\n");
			}
			wr_1.close();
			wr_2.close();
		}
		
		wrTimes.close();
	}

	/**
	 * For each traffic source, runs a breadth-first search over the chosen links and adds hop
	 * count times the node's flow count for every gateway reached, since the search keeps going
	 * past gateways; e.g. a node with 3 flows reaching gateways at 2 and 4 hops adds 18.
	 */
	private static int getNumberOfRoutingTableAdditions_OnlineGlobal(Graph graphWithEdgesChosenHeuristicDynamicOffline,
			Map<String, Integer> trafficNodeToNumberOfFlowsMap) {
		int numberOfRoutingTableAdditions_OnlineGlobal = 0;
		//Get FSONodes of traffic nodes
		Map<String,List<String>> trafficNodeToFSONodesMap = new HashMap<String,List<String>>();
		for(String trafficNode : graphWithEdgesChosenHeuristicDynamicOffline.trafficSourcesSorted){
			trafficNodeToFSONodesMap.put(trafficNode, new ArrayList<String>());
		}
		for(String fSONode : graphWithEdgesChosenHeuristicDynamicOffline.fSOLinks.keySet()){
			String trafficNode = fSONode.substring(0,fSONode.lastIndexOf('_'));
			// Every FSO node's traffic node must be in trafficSourcesSorted, or the lookup yields
			// null and add throws.
			trafficNodeToFSONodesMap.get(trafficNode).add(fSONode);
		}
		
		// Try routing from the source
		for(String trafficNode : graphWithEdgesChosenHeuristicDynamicOffline.trafficSourcesSorted){
			// BFS from the source
			LinkedList<String> queue = new LinkedList<String>();
			Set<String> nodesSeen = new HashSet<String>();
			queue.addLast(trafficNode);
			nodesSeen.add(trafficNode);
			Map<String,String> nodeToParentNodeMap = new HashMap<String,String>();
			while(!queue.isEmpty()){
				String currentNode = queue.removeFirst();
				if(graphWithEdgesChosenHeuristicDynamicOffline.gateways.contains(currentNode)){
					int length = 0;
					String node = currentNode;
					while(!node.equals(trafficNode)){
						// Follows parent links back to the source to count the hops.
						node = nodeToParentNodeMap.get(node);
						length++;
					}
					numberOfRoutingTableAdditions_OnlineGlobal += (length*trafficNodeToNumberOfFlowsMap.get(trafficNode));
				}
				for(String fSONode : trafficNodeToFSONodesMap.get(currentNode)){
					for(String nextFSONode : graphWithEdgesChosenHeuristicDynamicOffline.fSOLinks.get(fSONode)){
						String nextNode = nextFSONode.substring(0,nextFSONode.lastIndexOf('_'));
						if(!nodesSeen.contains(nextNode)){
							nodesSeen.add(nextNode);
							queue.addLast(nextNode);
							nodeToParentNodeMap.put(nextNode, currentNode);
						}
					}
				}
				
			}
		}
		
		return numberOfRoutingTableAdditions_OnlineGlobal;
	}

	/**
	 * Reads the pending flows, shrinks each by its share of what its node was served, lowers node
	 * demands where a flow's remaining size fell below its rate, passes each changed demand
	 * through updateGraph, and rewrites the flows file with only the flows that still have size
	 * left. The per-node count of live flows is recomputed on the way.
	 */
	private static File updateFlows(File flowsFile, Map<String, Double> trafficNodeToDemandSatisfiedMap, Map<String, String> nodeToTrafficMap,
			File configuredGraph, File dynamicGraph, GRBEnv env, Map<String, Integer> trafficNodeToNumberOfFlowsMap) throws IOException, GRBException, IloException {
		BufferedReader inFlowsFile = new BufferedReader(new FileReader(flowsFile));
		Map<String,List<Flow>> trafficNodeToFlowsMap = new HashMap<String,List<Flow>>();
		String s;
		while((s=inFlowsFile.readLine())!=null){
			String[] sParts = s.split(" ");
			String trafficNode = sParts[0];
			// Each line holds node, rate and remaining size, and the size is converted to Mbps on
			// reading.
			Flow flow = new Flow(sParts[1],valueInMbpsOfTrafficString(sParts[2]));
			if(trafficNodeToFlowsMap.containsKey(trafficNode)){
				trafficNodeToFlowsMap.get(trafficNode).add(flow);
			}
			else{
				List<Flow> flows = new ArrayList<Flow>();
				flows.add(flow);
				trafficNodeToFlowsMap.put(trafficNode, flows);
			}
		}
		inFlowsFile.close();
		
		// After this, some flows will be transfered completely, some partially
		for(String trafficNode : trafficNodeToNumberOfFlowsMap.keySet()){
			trafficNodeToNumberOfFlowsMap.put(trafficNode, 0);
		}
		for(String trafficNode : trafficNodeToFlowsMap.keySet()){
			int numberOfFlows = 0;
			// Every node in the flows file needs a served value in the map, or unboxing the
			// missing value throws.
			double nodeDemandSatisfied = trafficNodeToDemandSatisfiedMap.get(trafficNode);
			double nodeDemand = valueInMbpsOfTrafficString(nodeToTrafficMap.get(trafficNode));
			if(nodeDemand > 0){
				for(Flow flow : trafficNodeToFlowsMap.get(trafficNode)){
					double flowDemand = valueInMbpsOfTrafficString(flow.demand);
					// The served amount is split in proportion to each flow's rate: a 300 Mbps
					// node with flows of 100 and 200 Mbps that was served 150 shrinks them by 50
					// and 100.
					flow.size = flow.size - (nodeDemandSatisfied*(flowDemand/nodeDemand));
					if(flow.size > 0)
						numberOfFlows++;
				}	
			}
			trafficNodeToNumberOfFlowsMap.put(trafficNode, numberOfFlows);
		}
		
		// Edit the demand for the traffic node
		for(String trafficNode : trafficNodeToFlowsMap.keySet()){
			boolean update = false;
			for(Flow flow : trafficNodeToFlowsMap.get(trafficNode)){
				double flowDemand = valueInMbpsOfTrafficString(flow.demand);
				// A flow whose remaining size is below its rate has its rate cut to that size and
				// the node demand lowered by the difference, clamped at 0; e.g. a 300 Mbps node
				// with a 200 Mbps flow of size 50 drops to 150, and a finished flow with size 0 or
				// less removes its whole rate or more.
				if(flow.size < flowDemand){
					update = true;
					double updatedFlowDemand = flow.size;
					flow.demand = updatedFlowDemand+"Mbps";
					double nodeDemand = valueInMbpsOfTrafficString(nodeToTrafficMap.get(trafficNode));
					double updatedNodeDemand = nodeDemand - flowDemand + updatedFlowDemand;
					if(updatedNodeDemand < 0) updatedNodeDemand = 0;
					nodeToTrafficMap.put(trafficNode, updatedNodeDemand+"Mbps");
				}
			}
			if(update){
				// updateGraph returns the same configured graph file it was given, rewritten in
				// place, so the reassignment keeps the same File.
				configuredGraph = updateGraph(configuredGraph,dynamicGraph,trafficNode,nodeToTrafficMap.get(trafficNode),env, trafficNodeToNumberOfFlowsMap);
				
			}
		}
		
		// Write back only flows with size left
		PrintWriter wrFlowsFile;
		while(true){
			try {
				wrFlowsFile = new PrintWriter(flowsFile);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}
		for(String trafficNode : trafficNodeToFlowsMap.keySet()){
			for(Flow flow : trafficNodeToFlowsMap.get(trafficNode)){
				// Sizes are written back in Mbps while new flows arrive in Gbps;
				// valueInMbpsOfTrafficString reads both.
				if(flow.size > 0)
					wrFlowsFile.print(trafficNode+" "+flow.demand+" "+flow.size+"Mbps\n");
			}
		}

		wrFlowsFile.close();
		return configuredGraph;
	}

	/**
	 * Rewrites the first section of the traffic graph with the demands from the map, in map order,
	 * keeping the header line and every later section, through outputTrafficGraph.txt copied back
	 * over the input.
	 */
	private static void updateTraffic(File inputTrafficGraph, Map<String, String> trafficNodeToTrafficDemandMap) throws IOException {
		BufferedReader inInputTrafficGraph = new BufferedReader(new FileReader(inputTrafficGraph));
		File outputTrafficGraph = new File("outputTrafficGraph.txt");
		PrintWriter wrOutputTrafficGraph;
		String s;
		while(true){
			try {
				wrOutputTrafficGraph = new PrintWriter(outputTrafficGraph);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}
		wrOutputTrafficGraph.print(inInputTrafficGraph.readLine()+"\n");
		for(String trafficNode : trafficNodeToTrafficDemandMap.keySet()){
			wrOutputTrafficGraph.print(trafficNode+" "+trafficNodeToTrafficDemandMap.get(trafficNode)+"\n");
		}
		// Skips the old demand lines up to the blank line, which is written back to keep the
		// section break.
		while((s=inInputTrafficGraph.readLine())!=null){
			if(s.equals("")){
				wrOutputTrafficGraph.print(s+"\n");
				break;
			}
		}	
		while((s=inInputTrafficGraph.readLine())!=null){
			wrOutputTrafficGraph.print(s+"\n");
		}
		inInputTrafficGraph.close();
		wrOutputTrafficGraph.close();
		writeFromOneFileToAnother(outputTrafficGraph, inputTrafficGraph);
		
	}

	/**
	 * Appends one random flow to the flows file, adds its rate to the chosen node's demand and
	 * increments that node's flow count, returning the node and its new demand string.
	 */
	private static TrafficNodeInfo addNewFlow(File flowsFile, int percentageOfHighTraffic, Map<String, String> trafficNodeToTrafficDemandMap,
			Map<String, Integer> trafficNodeToNumberOfFlowsMap) throws IOException {
		PrintWriter wrFlowsFile = new PrintWriter(new FileWriter(flowsFile, true));
		Random random = new Random();
		List<String> trafficNodesList = new ArrayList<String>();
		for(String trafficNode : trafficNodeToTrafficDemandMap.keySet()){
			trafficNodesList.add(trafficNode);
		}
		String trafficNode = trafficNodesList.get(random.nextInt(trafficNodesList.size()));
		wrFlowsFile.print(trafficNode+" ");
		String flowDemand;
		int flowSize;
		// nextInt(100) falls below the percentage with that probability, e.g. 5 of 100 values for
		// 5%; such flows get 5 to 9 Gbps and a size from that rate up to 10 Gbps, e.g. rate 7 uses
		// nextInt(4) for a size of 7 to 10 Gbps.
		if(random.nextInt(100)<=(percentageOfHighTraffic-1)){
			int flowDemandValueInGbps = random.nextInt(5)+5;
			flowDemand=flowDemandValueInGbps+"Gbps";
			flowSize = 10-random.nextInt(10-flowDemandValueInGbps+1);
		}
		else{
			// Other flows get 1 to 200 Mbps with a size of 1 to 10 Gbps.
			flowDemand=(random.nextInt(200)+1)+"Mbps";
			flowSize = random.nextInt(10)+1;
		}
		wrFlowsFile.print(flowDemand+" "+flowSize+"Gbps\n");
		wrFlowsFile.close();
		// The demand is kept as an Mbps string, e.g. 0Mbps plus 7Gbps becomes 7000.0Mbps.
		String nodeDemand = ((valueInMbpsOfTrafficString(trafficNodeToTrafficDemandMap.get(trafficNode))+
				valueInMbpsOfTrafficString(flowDemand))+"Mbps");
		trafficNodeToTrafficDemandMap.put(trafficNode, nodeDemand);
		TrafficNodeInfo updatedTrafficNodeInfo = new TrafficNodeInfo(trafficNode,nodeDemand);
		// The node must already be in the flow count map; the drivers fill it with every node at
		// 0.
		trafficNodeToNumberOfFlowsMap.put(trafficNode, trafficNodeToNumberOfFlowsMap.get(trafficNode)+1);
		return updatedTrafficNodeInfo;
	}

	/**
	 * Copies the demands from the configured graph's trafficNodes section into the dynamic graph
	 * under a trafficSources: header, drops the dynamic graph's old first section up to its blank
	 * line, keeps the rest, and writes the result back over dynamicGraph through
	 * dynamicGraph_.txt.
	 */
	private static File updateDynamicGraph(File dynamicGraph, File configuredGraph) throws IOException {
		BufferedReader inConfiguredGraph = new BufferedReader(new FileReader(configuredGraph));
		Map<String,String> trafficNodeToTrafficStringMap = new HashMap<String,String>();
		String s;
		// Get traffic sources
		inConfiguredGraph.readLine();
		while(true){
			s = inConfiguredGraph.readLine();
			if(s == null || s.equals("")) break;
			
			// Everything after the first space is kept verbatim as the demand string.
			trafficNodeToTrafficStringMap.put(s.substring(0,s.indexOf(' ')), s.substring(s.indexOf(' ')+1));
		}
		inConfiguredGraph.close();
		
		BufferedReader inDynamicGraph = new BufferedReader(new FileReader(dynamicGraph));
		File dynamicGraph_ = new File("dynamicGraph_.txt");
		PrintWriter wrDynamicGraph_;
		while(true){
			try {
				wrDynamicGraph_ = new PrintWriter(dynamicGraph_);
				break;
			} catch (FileNotFoundException e) {
				System.out.println("FILE NOT FOUND EXCEPTION");
			}
		}
		wrDynamicGraph_.print("trafficSources:\n");
		for(String trafficNode : trafficNodeToTrafficStringMap.keySet()){
			wrDynamicGraph_.print(trafficNode+" "+trafficNodeToTrafficStringMap.get(trafficNode)+"\n");
		}
		wrDynamicGraph_.print("\n");
		while((s = inDynamicGraph.readLine())!=null){
			if(s.equals("")) break;
		}
		while((s = inDynamicGraph.readLine())!=null){
			wrDynamicGraph_.print(s+"\n");
		}
		inDynamicGraph.close();
		wrDynamicGraph_.close();
		return writeFromOneFileToAnother(dynamicGraph_, dynamicGraph);
	}
}
