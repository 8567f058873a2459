/*
 * Bundles a traffic source, its FSO link configuration map and a weight; equals and hashCode
 * depend on the source name alone, so two entries for one source count as equal.
 */
package project_4_3_2015;

import java.util.List;
import java.util.Map;

class TrafficSourceAndLinksConf implements Comparable<TrafficSourceAndLinksConf> {

  private String trafficSource;
  private Map<String, List<String>> fSOLinks;
  private double weight;

  TrafficSourceAndLinksConf(String trafficSource,
      Map<String, List<String>> fSOLinks, double weight) {
    this.trafficSource = trafficSource;
    this.fSOLinks = fSOLinks;
    this.weight = weight;
  }

  String getTrafficSource() {
    return trafficSource;
  }

  Map<String, List<String>> getLinksConf() {
    return fSOLinks;
  }

  double getWeight() {
    return weight;
  }

  /**
   * The same source compares as 0, matching equals; otherwise a lower weight sorts first, and
   * every other pair, equal weights included, returns 1.
   */
  @Override
  public int compareTo(TrafficSourceAndLinksConf o) {
    if (trafficSource.equals(o.trafficSource))
      return 0;
    if (weight < o.weight)
      return -1;

    return 1;
  }

  @Override
  public boolean equals(Object o) {
    if (trafficSource.equals(((TrafficSourceAndLinksConf) o).trafficSource))
      return true;

    return false;
  }

  @Override
  public int hashCode() {
    return trafficSource.hashCode();
  }
}
