/*
 * Pairs a traffic node name with its demand string.
 */
package project_4_3_2015;

class TrafficNodeInfo {
  String trafficNode;
  String demand;

  TrafficNodeInfo(String trafficNode, String demand) {
    this.trafficNode = trafficNode;
    this.demand = demand;
  }
}
