/*
 * Mutable graph holder whose collections the constructor creates empty, so callers either add to
 * them or replace them by assignment; demands and link capacities stay as strings until parsed
 * into Mbps.
 */
package project_4_3_2015;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrafficGraph {

  Map<String, String> trafficNodeToTrafficDemandMap;
  List<String> fSONodes;
  Map<String, String> fSOLinkToTrafficCapacityMap;
  Set<String> gateways;
  Map<String, Map<String, Set<String>>> trafficNodeToRoutingTableMap;

  public TrafficGraph() {
    trafficNodeToTrafficDemandMap = new HashMap<>();
    fSONodes = new LinkedList<>();
    fSOLinkToTrafficCapacityMap = new HashMap<>();
    gateways = new HashSet<>();
    trafficNodeToRoutingTableMap = new HashMap<>();
  }
}
