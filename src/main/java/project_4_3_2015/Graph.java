/*
 * Bundles the parts of a network description: ordered traffic sources, their traffic value
 * strings, FSO link lists, a gateway set and a single link capacity string.
 */
package project_4_3_2015;

import java.util.List;
import java.util.Map;
import java.util.Set;

class Graph {
	List<String> trafficSourcesSorted;
	Map<String, String> trafficSourceToTrafficValueStringMap;
	Map<String, List<String>> fSOLinks;
	Set<String> gateways;
	String linkCapacity;
	
	/**
	 * Stores the given references without copying, so later changes to these collections show
	 * through this graph.
	 */
	Graph(List<String> trafficSourcesSorted, Map<String, String> trafficSourceToTrafficValueStringMap,
			Map<String, List<String>> fSOLinks, Set<String> gateways, String linkCapacity) {
		this.trafficSourcesSorted = trafficSourcesSorted;
		this.trafficSourceToTrafficValueStringMap = trafficSourceToTrafficValueStringMap;
		this.fSOLinks = fSOLinks;
		this.gateways = gateways;
		this.linkCapacity = linkCapacity;
	}
}
