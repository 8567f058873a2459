/*
 * Holds two averages, an upper bound and a max flow, returned together.
 */
package project_4_3_2015;

class ReturnValuesForPatterns {
  double avgUpperBound;
  double avgMaxFlow;

  public ReturnValuesForPatterns(double avgUpperBound, double avgMaxFlow) {
    this.avgUpperBound = avgUpperBound;
    this.avgMaxFlow = avgMaxFlow;
  }
}
