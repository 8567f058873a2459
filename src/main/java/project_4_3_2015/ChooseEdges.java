/*
 * Turns a traffic graph into a sparser one in which each FSO node keeps at most one link, using
 * either a text file or a TrafficGraph as input. Both builders first order traffic sources by
 * demand, largest first. For each source, and once per FSO node it owns, they run a Dijkstra-style
 * search toward any gateway, and each queue entry carries its own copy of the link map. When a
 * gateway is reached, the map carried along that path replaces the shared link map, so links fixed
 * by earlier sources limit the searches of later ones. A final pass cuts any FSO node still
 * holding several links down to one, and the resulting Graph can be written back out as a
 * flow-network file.
 */
package project_4_3_2015;

import gurobi.GRBEnv;
import gurobi.GRBException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

public class ChooseEdges {
	
	//Keeps only the link between fSONode1 and fSONode2 and removes every other link of these two nodes. Returns a new map.
	static Map<String,List<String>> removeLinks(Map<String,List<String>> fSOLinks, String fSONode1, String fSONode2){
		// A new map is built, and each kept list is a fresh ArrayList, so the caller's map and
		// lists are left untouched. Example: A_fso:[B_fso,C_fso], B_fso:[A_fso,C_fso],
		// C_fso:[A_fso,B_fso] with (A_fso,B_fso) gives A_fso:[B_fso], B_fso:[A_fso], C_fso:[].
		Map<String,List<String>> fSOLinks_ = new HashMap<String,List<String>>();
		
		// Only nodes that are keys of the input appear in the result, so the two nodes are paired
		// only if they already exist as keys.
		for(String fSONode1_:fSOLinks.keySet()){
			if(fSONode1_.equals(fSONode1)){
				List<String> fSONodes = new ArrayList<String>();
				fSONodes.add(fSONode2);
				fSOLinks_.put(fSONode1, fSONodes);
			}else if(fSONode1_.equals(fSONode2)){
				List<String> fSONodes = new ArrayList<String>();
				fSONodes.add(fSONode1);
				fSOLinks_.put(fSONode2, fSONodes);
			}else{
				// Any other node loses every link to either of the two nodes, because both of them
				// are now used up by their mutual link.
				List<String> fSONodes = new ArrayList<String>();
				for(String fSONode:fSOLinks.get(fSONode1_)){
					if(!fSONode.equals(fSONode1) && !fSONode.equals(fSONode2))
						fSONodes.add(fSONode);
				}
				fSOLinks_.put(fSONode1_, fSONodes);
			}
		}
		return fSOLinks_;
	}
	
	//Finds the smallest traffic source (last one in trafficSourcesSorted) that has an FSO node in the given list and returns that FSO node.
	static String getSmallestTrafficSourceFSO(List<String> fSONode_s,List<String> trafficSourcesSorted){
		// Every FSO name is expected to contain "_fso"; the part before it is the owning traffic
		// source. If two nodes share a source, the later one in the list overwrites the earlier
		// one.
		HashMap<String,String> trafficSourceToFSONode_ = new HashMap<String,String>();
		for(String fSONode_:fSONode_s)
			trafficSourceToFSONode_.put(fSONode_.substring(0, fSONode_.indexOf("_fso")),fSONode_);
		
		//Go through the traffic source list in reverse order.
		List<String> trafficSourcesReversed = new ArrayList<String>(trafficSourcesSorted);
		// The sorted list is largest demand first, so walking it backwards finds the lowest-ranked
		// source first.
		Collections.reverse(trafficSourcesReversed);
		for(String trafficSource:trafficSourcesReversed){
			if(trafficSourceToFSONode_.containsKey(trafficSource)){
				return trafficSourceToFSONode_.get(trafficSource); //Return the first traffic source in this order that exists in the map.
			}
		}
		// Reached only when none of the given nodes belongs to a source in the sorted list.
		return null;
	}
	
	static List<String> randomizeOrder(List<String> trafficSources){
		List<String> trafficSourcesRandomizedOrder = new LinkedList<String>();
		Random random = new Random();
		// Picks random indices and skips elements already taken, until the result is as long as
		// the input. This finishes only if the input has no duplicate entries.
		while(trafficSourcesRandomizedOrder.size() < trafficSources.size()){
			String element = trafficSources.get(random.nextInt(trafficSources.size()));
			if(!trafficSourcesRandomizedOrder.contains(element)){
				trafficSourcesRandomizedOrder.add(element);
			}
		}
		return trafficSourcesRandomizedOrder;
	}
	
	/**
	 * Expects four blank-line-separated sections, each after one header line: "source demand"
	 * lines, FSO node names, "XToY capacity" link lines, and gateway names up to the end of the
	 * file.
	 */
	static Graph getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(File graphFile) throws IOException, InterruptedException{
		
		//Get the input graph.
		BufferedReader inGraphFile = new BufferedReader(new FileReader(graphFile));
		// Both maps are keyed in descending order, so iterating them yields the largest demand
		// first; sources with equal demand share one list in reading order.
		TreeMap<Double,List<String>> highTrafficValueToTrafficSourcesMap = new TreeMap<Double,List<String>>(Collections.reverseOrder());
		TreeMap<Double,List<String>> lowTrafficValueToTrafficSourcesMap = new TreeMap<Double,List<String>>(Collections.reverseOrder());
		Map<String,List<String>> trafficSourceToFSOsMap = new HashMap<String,List<String>>();
		Map<String,String> trafficSourceToTrafficValueStringMap = new HashMap<String,String>();
		// Skips the header line of the first section.
		inGraphFile.readLine();
		String line;
		while((line = inGraphFile.readLine()) != null && !line.equals("")){
			String trafficSource = line.substring(0,line.indexOf(' '));
			String trafficValueString = line.substring(line.indexOf(' ')+1);
			trafficSourceToTrafficValueStringMap.put(trafficSource, trafficValueString);
			if(trafficValueString.endsWith("Gbps")){
				// Gbps is scaled to Mbps so both maps use one unit, e.g. "2Gbps" becomes 2000.0.
				// Every Gbps source still goes before every Mbps source, because the high map is
				// drained first: 0.5Gbps (500.0) ranks ahead of 800Mbps.
				Double trafficValue = Double.parseDouble(trafficValueString.substring(0,trafficValueString.indexOf('G')))*1000.0;
				if(highTrafficValueToTrafficSourcesMap.containsKey(trafficValue))
					highTrafficValueToTrafficSourcesMap.get(trafficValue).add(trafficSource);
				else{
					List<String> trafficSources = new ArrayList<String>();
					trafficSources.add(trafficSource);
					highTrafficValueToTrafficSourcesMap.put(trafficValue, trafficSources);
				}
			}else if(trafficValueString.endsWith("Mbps")){
				Double trafficValue = Double.parseDouble(trafficValueString.substring(0,trafficValueString.indexOf('M')));
				if(lowTrafficValueToTrafficSourcesMap.containsKey(trafficValue))
					lowTrafficValueToTrafficSourcesMap.get(trafficValue).add(trafficSource);
				else{
					List<String> trafficSources = new ArrayList<String>();
					trafficSources.add(trafficSource);
					lowTrafficValueToTrafficSourcesMap.put(trafficValue, trafficSources);
				}
			}else{
				// A demand with neither unit counts as infinite and lands at the very front of the
				// high map.
				Double trafficValue = Double.POSITIVE_INFINITY;
				if(highTrafficValueToTrafficSourcesMap.containsKey(trafficValue))
					highTrafficValueToTrafficSourcesMap.get(trafficValue).add(trafficSource);
				else{
					List<String> trafficSources = new ArrayList<String>();
					trafficSources.add(trafficSource);
					highTrafficValueToTrafficSourcesMap.put(trafficValue, trafficSources);
				}
			}
			// Each source starts with an empty FSO list, which the next section fills; an FSO node
			// whose prefix is not a listed source would make the get below return null.
			trafficSourceToFSOsMap.put(trafficSource, new ArrayList<String>());
		}
		//Sort the traffic sources.
		List<String> trafficSourcesSorted = new LinkedList<String>();
		// Builds the final processing order: high-map sources first, then low-map sources, each in
		// descending demand.
		for(Double trafficValue:highTrafficValueToTrafficSourcesMap.keySet())
			for(String trafficSource:highTrafficValueToTrafficSourcesMap.get(trafficValue))
				trafficSourcesSorted.add(trafficSource);
		for(Double trafficValue:lowTrafficValueToTrafficSourcesMap.keySet())
			for(String trafficSource:lowTrafficValueToTrafficSourcesMap.get(trafficValue))
				trafficSourcesSorted.add(trafficSource);
		
		
		//This variable will be updated by the following algorithm 
		Map<String,List<String>> fSOLinks = new HashMap<String,List<String>>();
		// Skips the FSO section header; each line is an FSO node name and starts with an empty
		// adjacency list.
		inGraphFile.readLine();
		while((line = inGraphFile.readLine())!=null && !line.equals("")){
			fSOLinks.put(line,new ArrayList<String>());
			trafficSourceToFSOsMap.get(line.substring(0,line.indexOf("_fso"))).add(line);
		}
		// The split is at the first "To". The text between it and the first space names the target
		// FSO node.
		inGraphFile.readLine();
		String linkCapacity = null;
		while((line = inGraphFile.readLine())!=null && !line.equals("")){
			fSOLinks.get(line.substring(0,line.indexOf("To"))).add(line.substring(line.indexOf("To")+2, line.indexOf(' ')));
			// Only the first link's capacity is kept, and it is reused later for every link
			// written out.
			if(linkCapacity == null)
				linkCapacity = line.substring(line.indexOf(' ')+1);
		}
		// Gateway names run to the end of the file, so no blank line ends this section.
		inGraphFile.readLine();
		Set<String> gateways = new HashSet<String>();
		while((line = inGraphFile.readLine()) != null)
			gateways.add(line);
		inGraphFile.close();
		
		
		//Do a modified Dijstra from each source to each of its fso nodes.
		for(String trafficSource:trafficSourcesSorted){
			// The search runs once per FSO node of the source. The loop index is never read, so
			// each pass repeats the same search on whatever links the previous pass left.
			for(int i=0;i<trafficSourceToFSOsMap.get(trafficSource).size();i++){
				// The queue, the best-weight map and the seen set are rebuilt for every search.
				// Only fSOLinks survives between searches.
				PriorityQueue<TrafficSourceAndLinksConf> priorityQueue = new PriorityQueue<TrafficSourceAndLinksConf>();
				HashMap<String,Double> trafficSourceToWeightMap = new HashMap<String,Double>();
				HashSet<String> trafficSourcesSeen = new HashSet<String>();
				trafficSourcesSeen.add(trafficSource);
				trafficSourceToWeightMap.put(trafficSource,0.0);
				priorityQueue.add(new TrafficSourceAndLinksConf(trafficSource,fSOLinks,0.0));
				// Each entry pairs a traffic source with the link map as it would be after pinning
				// every hop on the path that reached it, plus the path weight.
				while(!priorityQueue.isEmpty()){
					TrafficSourceAndLinksConf trafficSourceAndLinksConf = priorityQueue.poll();
					String trafficSource_ = trafficSourceAndLinksConf.getTrafficSource();
					trafficSourcesSeen.add(trafficSource_);
					Map<String,List<String>> fSOLinks_ = trafficSourceAndLinksConf.getLinksConf();
					// The break leaves only this while loop. If no gateway is reached, fSOLinks
					// stays as it was.
					if(gateways.contains(trafficSource_)){ //Reached a gateway. A path was found, so remove its links.
						fSOLinks = fSOLinks_;
						break;
					}
					double weight_ = trafficSourceAndLinksConf.getWeight();
					// Expansion goes from every FSO node of the current source over the links
					// still present in that entry's own map, not the shared one.
					for(String fSONode:trafficSourceToFSOsMap.get(trafficSource_)){
						for(String adjacentFSONode:fSOLinks_.get(fSONode)){
							String adjacentTrafficSource = adjacentFSONode.substring(0,adjacentFSONode.indexOf("_fso"));
							if(!trafficSourcesSeen.contains(adjacentTrafficSource)){
								
								double weightOfEdge;
								// Leaving through an FSO node's only remaining link costs
								// Integer.MAX_VALUE, so such paths are tried only when no path
								// with spare links exists; any other hop costs 1.
								if(fSOLinks_.get(fSONode).size() <=1 )
									weightOfEdge = Integer.MAX_VALUE;
								else
									weightOfEdge = 1;
								// The first time a neighbour is reached, it is queued with a copy
								// of the map in which this FSO pair is pinned to each other.
								if(!trafficSourceToWeightMap.containsKey(adjacentTrafficSource)){
									trafficSourceToWeightMap.put(adjacentTrafficSource, weight_+weightOfEdge);
									priorityQueue.add(new TrafficSourceAndLinksConf(adjacentTrafficSource,removeLinks(fSOLinks_, fSONode, adjacentFSONode),weight_+weightOfEdge));
								}
								else{
									double currentWeight = trafficSourceToWeightMap.get(adjacentTrafficSource);
									if(weight_+weightOfEdge < currentWeight){
										currentWeight = weight_+weightOfEdge;
										trafficSourceToWeightMap.put(adjacentTrafficSource, currentWeight);
										// The probe carries only the traffic source, with null
										// links and zero weight, to take the stale entry out of
										// the queue before the cheaper one is added.
										priorityQueue.remove(new TrafficSourceAndLinksConf(adjacentTrafficSource,null, 0.0));
										priorityQueue.add(new TrafficSourceAndLinksConf(adjacentTrafficSource,removeLinks(fSOLinks_, fSONode, adjacentFSONode),currentWeight));
									}
								}
							}
						}
					}
				}
			}
		}
		
		// if there are 2 or more fsos for the same source, then remove some links.
		for(String trafficSource:trafficSourcesSorted){
			// After the searches, an FSO node that still has more than one link keeps only the
			// link to the neighbour owned by the lowest-ranked source. Sources are visited in
			// demand order, so earlier pins shape later cuts.
			for(String fSONode:trafficSourceToFSOsMap.get(trafficSource)){
				if(fSOLinks.containsKey(fSONode)){
					List<String> fSONode_s = fSOLinks.get(fSONode);
					if(fSONode_s.size() > 1)
						fSOLinks = removeLinks(fSOLinks, fSONode, getSmallestTrafficSourceFSO(fSONode_s, trafficSourcesSorted));
				}
			}
		}
		
		// The sorted order, the demand strings, the pruned links, the gateways and the single
		// capacity string make up the result.
		return new Graph(trafficSourcesSorted, trafficSourceToTrafficValueStringMap, fSOLinks, gateways, linkCapacity);
	}
	
	/**
	 * Writes the graph in the same node/edge/source/sink text layout, to a fixed file name in the
	 * working directory. Edges are named by traffic source, not FSO node.
	 */
	static File getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(Graph graph) throws IOException, InterruptedException{
		
		List<String> trafficSourcesSorted = graph.trafficSourcesSorted;
		Map<String,String> trafficSourceToTrafficValueStringMap = graph.trafficSourceToTrafficValueStringMap;
		Map<String,List<String>> fSOLinks = graph.fSOLinks;
		Set<String> gateways = graph.gateways;
		String linkCapacity = graph.linkCapacity;
		
		//Write the built graph into a file.
		File graphWithEdgesChosenByHeuristicDynamicOffline = new File("graphEdgesChosenByHeuristicDynamicOffline12Oct2014.txt");
		PrintWriter wr;
		// If the file cannot be opened, the loop prints a message and tries again, and keeps doing
		// so until it can be opened.
		while(true)
			try{
				wr = new PrintWriter(graphWithEdgesChosenByHeuristicDynamicOffline);
				// Node list: the super source s, every traffic source in sorted order, then the
				// sink t.
				wr.print("nodes:\ns\n");
				for(String node:trafficSourcesSorted)
					wr.print(node+"\n");
				wr.print("t\n\n");
				wr.print("edges:\n");
				for(String trafficSource:trafficSourceToTrafficValueStringMap.keySet())
					wr.print("sTo"+trafficSource+" " + trafficSourceToTrafficValueStringMap.get(trafficSource) +"\n");
				// Each remaining FSO link becomes a source-to-source edge with the shared
				// capacity. A link stored on both ends is written once from each side.
				for(String fSONode1:fSOLinks.keySet())
					for(String fSONode2:fSOLinks.get(fSONode1))
						wr.print(fSONode1.substring(0,fSONode1.indexOf("_fso")) + "To" + fSONode2.substring(0,fSONode2.indexOf("_fso")) + " " + linkCapacity + "\n");
				// Every gateway gets an edge of infinite capacity into the sink t.
				for(String gateway:gateways)
					wr.print(gateway + "Tot" + " inf\n");
				// Declares s as the only source and t as the only sink of the flow network.
				wr.print("\nsources:\ns\n\n");
				wr.print("sinks:\nt\n");
				wr.close();
				break;
			}catch(FileNotFoundException e){
				System.out.println("EXCEPTION");
			}
		
		
		return graphWithEdgesChosenByHeuristicDynamicOffline;
	}
	
	
	/**
	 * Does the same work as the file-based builder, with input taken from a TrafficGraph. It also
	 * asks OnlineGlobalLPRelaxed for per-link values that set each hop's weight.
	 */
	static Graph getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(TrafficGraph graph, GRBEnv env) throws IOException, InterruptedException, GRBException{
		
		//Get the input graph.
		TreeMap<Double,List<String>> highTrafficValueToTrafficSourcesMap = new TreeMap<Double,List<String>>(Collections.reverseOrder());
		TreeMap<Double,List<String>> lowTrafficValueToTrafficSourcesMap = new TreeMap<Double,List<String>>(Collections.reverseOrder());
		Map<String,List<String>> trafficSourceToFSOsMap = new HashMap<String,List<String>>();
		Map<String,String> trafficSourceToTrafficValueStringMap = new HashMap<String,String>();

		// Demand strings are parsed and ranked exactly as in the file reader, but sources with
		// equal demand follow the demand map's iteration order.
		for(String trafficSource:graph.trafficNodeToTrafficDemandMap.keySet()){
			String trafficValueString = graph.trafficNodeToTrafficDemandMap.get(trafficSource);
			trafficSourceToTrafficValueStringMap.put(trafficSource, trafficValueString);
			if(trafficValueString.endsWith("Gbps")){
				Double trafficValue = Double.parseDouble(trafficValueString.substring(0,trafficValueString.indexOf('G')))*1000.0;
				if(highTrafficValueToTrafficSourcesMap.containsKey(trafficValue))
					highTrafficValueToTrafficSourcesMap.get(trafficValue).add(trafficSource);
				else{
					List<String> trafficSources = new ArrayList<String>();
					trafficSources.add(trafficSource);
					highTrafficValueToTrafficSourcesMap.put(trafficValue, trafficSources);
				}
			}else if(trafficValueString.endsWith("Mbps")){
				Double trafficValue = Double.parseDouble(trafficValueString.substring(0,trafficValueString.indexOf('M')));
				if(lowTrafficValueToTrafficSourcesMap.containsKey(trafficValue))
					lowTrafficValueToTrafficSourcesMap.get(trafficValue).add(trafficSource);
				else{
					List<String> trafficSources = new ArrayList<String>();
					trafficSources.add(trafficSource);
					lowTrafficValueToTrafficSourcesMap.put(trafficValue, trafficSources);
				}
			}else{
				Double trafficValue = Double.POSITIVE_INFINITY;
				if(highTrafficValueToTrafficSourcesMap.containsKey(trafficValue))
					highTrafficValueToTrafficSourcesMap.get(trafficValue).add(trafficSource);
				else{
					List<String> trafficSources = new ArrayList<String>();
					trafficSources.add(trafficSource);
					highTrafficValueToTrafficSourcesMap.put(trafficValue, trafficSources);
				}
			}
			trafficSourceToFSOsMap.put(trafficSource, new ArrayList<String>());
		}
		//Sort the traffic sources.
		List<String> trafficSourcesSorted = new LinkedList<String>();
		for(Double trafficValue:highTrafficValueToTrafficSourcesMap.keySet())
			for(String trafficSource:highTrafficValueToTrafficSourcesMap.get(trafficValue))
				trafficSourcesSorted.add(trafficSource);
		for(Double trafficValue:lowTrafficValueToTrafficSourcesMap.keySet())
			for(String trafficSource:lowTrafficValueToTrafficSourcesMap.get(trafficValue))
				trafficSourcesSorted.add(trafficSource);
		
		//This variable will be updated by the following algorithm 
		Map<String,List<String>> fSOLinks = new HashMap<String,List<String>>();
		// Each FSO node name must carry the "_fso" suffix after a source present in the demand
		// map, or the get returns null.
		for(String fSONode:graph.fSONodes){
			fSOLinks.put(fSONode,new ArrayList<String>());
			trafficSourceToFSOsMap.get(fSONode.substring(0,fSONode.indexOf("_fso"))).add(fSONode);
		}
		String linkCapacity = null;
		for(String fSOLink:graph.fSOLinkToTrafficCapacityMap.keySet()){
			// Link keys have the form "XToY". Everything after the first "To" is taken as the
			// target node, because these keys carry no capacity suffix.
			fSOLinks.get(fSOLink.substring(0,fSOLink.indexOf("To"))).add(fSOLink.substring(fSOLink.indexOf("To")+2));
			if(linkCapacity == null)
				linkCapacity = graph.fSOLinkToTrafficCapacityMap.get(fSOLink);
		}
		Set<String> gateways = new HashSet<String>();
		for(String s: graph.gateways)
			gateways.add(s);
		
		//See what is the maximum number of FSO nodes that exists in the input graph.
		int maxNumberOfFSOs = 0;
		for(String trafficSource:trafficSourceToFSOsMap.keySet()){
			if(trafficSourceToFSOsMap.get(trafficSource).size() > maxNumberOfFSOs){
				maxNumberOfFSOs = trafficSourceToFSOsMap.get(trafficSource).size();
			}
				
		}
		
		//Get the LP relaxed solution (values of existsFsoLink)
		Map<String,Double> fSOLinkToExistsMap = OnlineGlobalLPRelaxed.relaxedLPOnGraph(graph, env);
		
		//Do a modified Dijstra from each source to each of its fso nodes.
		for(String trafficSource:trafficSourcesSorted){
			// Same repeated search as the file-based builder, except that edge weights come from
			// fSOLinkToExistsMap, filled above by the relaxed LP.
			for(int i=0;i<trafficSourceToFSOsMap.get(trafficSource).size();i++){
				PriorityQueue<TrafficSourceAndLinksConf> priorityQueue = new PriorityQueue<TrafficSourceAndLinksConf>();
				HashMap<String,Double> trafficSourceToWeightMap = new HashMap<String,Double>();
				HashSet<String> trafficSourcesSeen = new HashSet<String>();
				trafficSourcesSeen.add(trafficSource);
				trafficSourceToWeightMap.put(trafficSource,0.0);
				priorityQueue.add(new TrafficSourceAndLinksConf(trafficSource,fSOLinks,0.0));
				while(!priorityQueue.isEmpty()){
					TrafficSourceAndLinksConf trafficSourceAndLinksConf = priorityQueue.poll();
					String trafficSource_ = trafficSourceAndLinksConf.getTrafficSource();
					trafficSourcesSeen.add(trafficSource_);
					Map<String,List<String>> fSOLinks_ = trafficSourceAndLinksConf.getLinksConf();
					if(gateways.contains(trafficSource_)){ //Reached a gateway. A path was found, so remove its links.
						fSOLinks = fSOLinks_;
						break;
					}
					double weight_ = trafficSourceAndLinksConf.getWeight();
					for(String fSONode:trafficSourceToFSOsMap.get(trafficSource_)){
						for(String adjacentFSONode:fSOLinks_.get(fSONode)){
							String adjacentTrafficSource = adjacentFSONode.substring(0,adjacentFSONode.indexOf("_fso"));
							if(!trafficSourcesSeen.contains(adjacentTrafficSource)){
								
								double weightOfEdge;
								// A hop through an FSO node's last link costs positive infinity
								// here. Otherwise the cost is the reciprocal of the link's LP
								// value: 0.25 gives 4 and 0.0 gives infinity, and a link key
								// missing from the map would fail to unbox.
								if(fSOLinks_.get(fSONode).size() <=1 )
									weightOfEdge = Double.POSITIVE_INFINITY;
								else
									weightOfEdge = 1/(fSOLinkToExistsMap.get(fSONode + "To" + adjacentFSONode)); //Edges with a low existsLink value get a high weight.
								
								// As in the file version, each queued path carries its own map
								// with this FSO pair pinned. The first path to reach a gateway
								// replaces fSOLinks.
								if(!trafficSourceToWeightMap.containsKey(adjacentTrafficSource)){
									trafficSourceToWeightMap.put(adjacentTrafficSource, weight_+weightOfEdge);
									priorityQueue.add(new TrafficSourceAndLinksConf(adjacentTrafficSource,removeLinks(fSOLinks_, fSONode, adjacentFSONode), weight_+weightOfEdge));
								}
								else{
									double currentWeight = trafficSourceToWeightMap.get(adjacentTrafficSource);
									if(weight_+weightOfEdge < currentWeight){
										currentWeight = weight_+weightOfEdge;
										trafficSourceToWeightMap.put(adjacentTrafficSource, currentWeight);
										priorityQueue.remove(new TrafficSourceAndLinksConf(adjacentTrafficSource,null, 0.0));
										priorityQueue.add(new TrafficSourceAndLinksConf(adjacentTrafficSource,removeLinks(fSOLinks_, fSONode, adjacentFSONode), currentWeight));
									}
								}
							}
						}
					}
				}
			}
		}
		
		// if there are 2 or more fsos for the same source, then remove some links.
		for(String trafficSource:trafficSourcesSorted){
			// The same final pass cuts any remaining multi-link FSO node down to its lowest-ranked
			// neighbour.
			for(String fSONode:trafficSourceToFSOsMap.get(trafficSource)){
				if(fSOLinks.containsKey(fSONode)){
					List<String> fSONode_s = fSOLinks.get(fSONode);
					if(fSONode_s.size() > 1)
						fSOLinks = removeLinks(fSOLinks, fSONode, getSmallestTrafficSourceFSO(fSONode_s, trafficSourcesSorted));
				}
			}
		}
		
		// The result can be passed to getFileOfGraphWithEdgesChosenHeuristicDynamicOffline to
		// write it to disk.
		return new Graph(trafficSourcesSorted, trafficSourceToTrafficValueStringMap, fSOLinks, gateways, linkCapacity);
	}
	
	
	
	
	public static void main(String[] args){
	}
	
	
}
