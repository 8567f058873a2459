/*
 * Groups one generated traffic setup: per-node demand strings, the gateway nodes, and street and
 * avenue counts, handed from generation to graph building.
 */
package project_4_3_2015;

import java.util.Map;
import java.util.Set;

class TrafficConfiguration {
  Map<String, String> nodeToTrafficMap;
  Set<String> gateways;
  int numOfStreets;
  int numOfAvenues;

  TrafficConfiguration(Map<String, String> nodeToTrafficMap, Set<String> gateways,
      int numOfStreets, int numOfAvenues) {
    this.nodeToTrafficMap = nodeToTrafficMap;
    this.gateways = gateways;
    this.numOfStreets = numOfStreets;
    this.numOfAvenues = numOfAvenues;
  }

}
