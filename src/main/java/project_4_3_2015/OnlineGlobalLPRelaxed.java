/*
 * Solves a linear-programming relaxation of choosing point-to-point FSO links, then rounds the
 * fractional link choices into a concrete graph and compares the resulting flow with a heuristic
 * choice. relaxedLPOnGraph builds a Gurobi max-flow model from a super source s, through traffic
 * nodes and their FSO nodes, to gateways and a super sink t, and returns each link's fractional
 * "exists" value. getGraphWithEdgesChosenLPRelaxation consumes that map, keeps at most one partner
 * per FSO node in descending-demand order, and prunes the TrafficGraph's link map in place. main
 * repeats generate, parse, relax, round and evaluate for many random configurations, writing both
 * satisfied-flow percentages per iteration.
 */
package project_4_3_2015;

import gurobi.GRB;
import gurobi.GRBEnv;
import gurobi.GRBException;
import gurobi.GRBLinExpr;
import gurobi.GRBModel;
import gurobi.GRBVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OnlineGlobalLPRelaxed {

  /**
   * Builds one flow variable per edge and accumulates, per node, a conservation expression in
   * which inflow has coefficient +1 and outflow -1; each expression is set equal to 0 only after
   * all edges exist. The objective is the total flow leaving s, so the optimum is the largest
   * total demand that can reach t. Every endpoint must already be a key of the conservation map
   * when its edge is added, which the loop order provides: traffic nodes, then FSO nodes, then
   * links, then gateways.
   */
  static Map<String, Double> relaxedLPOnGraph(TrafficGraph trafficGraph,
      GRBEnv env) throws GRBException {

    String source = "s";
    String sink = "t";

    GRBModel model = new GRBModel(env);

    GRBLinExpr objectiveExpr = new GRBLinExpr();

    // Keyed by every traffic node and FSO node; s and t get no entry, so they carry no
    // conservation constraint and act as free source and sink.
    HashMap<String, GRBLinExpr> nodeToFlowConservationConstraintTermsMap =
        new HashMap<String, GRBLinExpr>();
    // Sum of the exists variables of links leaving (here) or entering (next map) each FSO node,
    // later bounded by 1 so each node has at most one full link in each direction.
    HashMap<String, GRBLinExpr> fSONodeToOutgoingFSOLinksConstraintTermsMap =
        new HashMap<String, GRBLinExpr>();
    HashMap<String, GRBLinExpr> fSONodeToIncomingFSOLinksConstraintTermsMap =
        new HashMap<String, GRBLinExpr>();

    // Kept so the symmetry constraints can look up the reverse link's exists variable and so
    // solution values can be read after optimizing.
    HashMap<String, GRBVar> fSOLinkToExistsVarMap = new HashMap<String, GRBVar>();

    double flowNeeded = 0; // flow that if it is transferred, the 100% flow is
                           // satisfied
    // Source to traffic node edges
    for (String trafficNode : trafficGraph.trafficNodeToTrafficDemandMap
        .keySet()) {
      nodeToFlowConservationConstraintTermsMap.put(trafficNode,
          new GRBLinExpr());
      // The upper bound is the node's demand in Mbps, so a node never receives more than it asks
      // for; the objective coefficient is 0 here because the objective is set separately from
      // objectiveExpr.
      GRBVar flowInEdgeVar =
          model
              .addVar(
                  0.0,
                  OnlineTrafficEngineering
                      .valueInMbpsOfTrafficString(trafficGraph.trafficNodeToTrafficDemandMap
                          .get(trafficNode)),
                  0.0, GRB.CONTINUOUS, source + "To" + trafficNode);
      flowNeeded +=
          OnlineTrafficEngineering
              .valueInMbpsOfTrafficString(trafficGraph.trafficNodeToTrafficDemandMap
                  .get(trafficNode));
      objectiveExpr.addTerm(1.0, flowInEdgeVar);
      nodeToFlowConservationConstraintTermsMap.get(trafficNode).addTerm(1.0,
          flowInEdgeVar);
    }

    // FSO Nodes and links between traffic nodes and FSO nodes
    for (String fSONode : trafficGraph.fSONodes) {
      nodeToFlowConservationConstraintTermsMap.put(fSONode, new GRBLinExpr());
      fSONodeToOutgoingFSOLinksConstraintTermsMap.put(fSONode,
          new GRBLinExpr());
      fSONodeToIncomingFSOLinksConstraintTermsMap.put(fSONode,
          new GRBLinExpr());
      // Traffic node to FSO node edges
      String trafficNode = fSONode.substring(0, fSONode.lastIndexOf('_'));
      String edge = trafficNode + "To" + fSONode;
      // Access edges get bound 1e100, which Gurobi treats as infinite, so only demands and FSO
      // link capacities limit flow.
      GRBVar flowInEdgeVar =
          model.addVar(0.0, 1e100, 0.0, GRB.CONTINUOUS, edge);

      nodeToFlowConservationConstraintTermsMap.get(trafficNode).addTerm(-1.0,
          flowInEdgeVar);// theoratically -1 * infinity
      nodeToFlowConservationConstraintTermsMap.get(fSONode).addTerm(1.0,
          flowInEdgeVar);// theoratically 1 * infinity

      // The reverse access edge lets flow arriving over an FSO link reach the traffic node and be
      // relayed out through its other FSO nodes or, at a gateway, to t.
      String reverseEdge = fSONode + "To" + trafficNode;
      GRBVar flowInReverseEdgeVar =
          model.addVar(0.0, 1e100, 0.0, GRB.CONTINUOUS, reverseEdge);

      nodeToFlowConservationConstraintTermsMap.get(trafficNode).addTerm(1.0,
          flowInReverseEdgeVar);
      nodeToFlowConservationConstraintTermsMap.get(fSONode).addTerm(-1.0,
          flowInReverseEdgeVar);
    }

    // FSO links
    for (String fSOLink : trafficGraph.fSOLinkToTrafficCapacityMap.keySet()) {
      // Link names are "node1Tonode2", split at the first "To"; node1 is the tail and node2 the
      // head, e.g. "X_1ToY_3" gives X_1 and Y_3.
      String node1 = fSOLink.substring(0, fSOLink.indexOf("To"));
      String node2 = fSOLink.substring(fSOLink.indexOf("To") + 2);

      GRBVar flowInEdgeVar =
          model
              .addVar(
                  0.0,
                  OnlineTrafficEngineering
                      .valueInMbpsOfTrafficString(trafficGraph.fSOLinkToTrafficCapacityMap
                          .get(fSOLink)),

                  0.0, GRB.CONTINUOUS, fSOLink);
      nodeToFlowConservationConstraintTermsMap.get(node1).addTerm(-1.0,
          flowInEdgeVar);
      nodeToFlowConservationConstraintTermsMap.get(node2).addTerm(1.0,
          flowInEdgeVar);

      // Continuous in [0,1] instead of binary, which makes this a relaxation; a value of 0.4 lets
      // the link carry at most 40% of its capacity through the constraint below.
      GRBVar edgeExists =
          model.addVar(0.0, 1.0, 0.0, GRB.CONTINUOUS, fSOLink + "Exists");
      fSONodeToOutgoingFSOLinksConstraintTermsMap.get(node1).addTerm(1.0,
          edgeExists);
      fSONodeToIncomingFSOLinksConstraintTermsMap.get(node2).addTerm(1.0,
          edgeExists);

      fSOLinkToExistsVarMap.put(fSOLink, edgeExists);

      // Flow only over the part of the link that exists: flow <= capacity * exists
      GRBLinExpr capacityConstraintTerms = new GRBLinExpr();
      // With capacity C this reads flow - C*exists <= 0; e.g. C = 100 and exists = 0.25 caps the
      // flow at 25.
      capacityConstraintTerms.addTerm(1.0, flowInEdgeVar);
      capacityConstraintTerms.addTerm(
          -OnlineTrafficEngineering
              .valueInMbpsOfTrafficString(trafficGraph.fSOLinkToTrafficCapacityMap
                  .get(fSOLink)), edgeExists);
      model.addConstr(capacityConstraintTerms, GRB.LESS_EQUAL, 0.0,
          "capacityConstraintForFSOLink" + fSOLink);
    }

    // Links between the gateways and the destination node
    for (String gateway : trafficGraph.gateways) {
      String edge = gateway + "To" + sink;
      // Only gateways feed t, with no upper bound, so every unit leaving s must end at a gateway;
      // each gateway must already be a key of the conservation map.
      GRBVar flowInEdgeVar =
          model.addVar(0.0, Double.POSITIVE_INFINITY, 0.0, GRB.CONTINUOUS,
              edge);
      nodeToFlowConservationConstraintTermsMap.get(gateway).addTerm(-1.0,
          flowInEdgeVar);
    }

    // Integrates the pending variables into the model before the objective and constraints refer
    // to them.
    model.update();

    model.setObjective(objectiveExpr, GRB.MAXIMIZE);

    // Each node's net flow is 0, so flow is created only at s and absorbed only at t.
    for (String node : nodeToFlowConservationConstraintTermsMap.keySet()) {
      model.addConstr(nodeToFlowConservationConstraintTermsMap.get(node),
          GRB.EQUAL, 0.0, "flowConservationConstraintForNode" + node);
    }

    // Every FSONode has at most 1 ingoing link
    for (String fSONode : fSONodeToIncomingFSOLinksConstraintTermsMap.keySet())
      model.addConstr(
          fSONodeToIncomingFSOLinksConstraintTermsMap.get(fSONode),
          GRB.LESS_EQUAL, 1.0,
          "incomingFSOLinksConstraintForFSONode" + fSONode);

    // Every FSONode has at most 1 outgoing link
    for (String fSONode : fSONodeToIncomingFSOLinksConstraintTermsMap.keySet())
      model.addConstr(
          fSONodeToOutgoingFSOLinksConstraintTermsMap.get(fSONode),
          GRB.LESS_EQUAL, 1.0,
          "outgoingFSOLinksConstraintForFSONode" + fSONode);

    // Symmetry constraint on the FSO links
    for (String fSOLink : fSOLinkToExistsVarMap.keySet()) {
      String fSONode1 = fSOLink.substring(0, fSOLink.indexOf("To"));
      String fSONode2 = fSOLink.substring(fSOLink.indexOf("To") + 2);

      String reverseFSOLink = fSONode2 + "To" + fSONode1;
      // Ties each link's exists value to that of its reverse, so a pair of FSO nodes is linked
      // both ways to the same extent; the lookup of "node2Tonode1" needs the link map to hold both
      // directions.
      model.addConstr(fSOLinkToExistsVarMap.get(fSOLink), GRB.EQUAL,
          fSOLinkToExistsVarMap.get(reverseFSOLink), fSOLink + "Equals"
              + reverseFSOLink + "Constraint");

    }

    // Solves the LP; the X values read below are available only if a solution was found.
    model.optimize();

    Map<String, Double> fSOLinkToExistsMap = new HashMap<String, Double>();

    for (String fSOLink : fSOLinkToExistsVarMap.keySet()) {
      try {
        fSOLinkToExistsMap.put(fSOLink,
            fSOLinkToExistsVarMap.get(fSOLink).get(GRB.DoubleAttr.X));
      } catch (GRBException e) {
        // When a value cannot be read, such as with no feasible solution, the link is recorded as
        // 0.0, so the rounding step still gets an entry for every link.
        fSOLinkToExistsMap.put(fSOLink, 0.0);
      }
    }

    // Frees the model; the environment stays open for the next call.
    model.dispose();
    return fSOLinkToExistsMap;
  }

  /**
   * Greedy rounding: traffic nodes are visited from highest to lowest demand, and each of their
   * FSO nodes keeps only its best-valued outgoing link and the matching incoming link. Both the
   * passed map and trafficGraph.fSOLinkToTrafficCapacityMap are modified in place, so afterwards
   * the graph holds only surviving links.
   */
  static void getGraphWithEdgesChosenLPRelaxation(TrafficGraph trafficGraph,
      Map<String, Double> fSOLinkToExistsMap) {

    List<String> trafficNodesSortedByTrafficDemand =
        new ArrayList<String>();
    // The reverse-ordered TreeMap keys demands from largest to smallest; nodes with equal demand
    // share one list, in the order the demand map iterates them.
    Map<Double, List<String>> trafficDemandToTrafficNodesMap =
        new TreeMap<Double, List<String>>(Collections.reverseOrder());
    Map<String, List<String>> trafficNodeToFSONodesMap =
        new HashMap<String, List<String>>();

    // Sort traffic nodes by traffic demand
    for (String trafficNode : trafficGraph.trafficNodeToTrafficDemandMap
        .keySet()) {

      trafficNodeToFSONodesMap.put(trafficNode, new ArrayList<String>());

      Double trafficDemand =
          OnlineTrafficEngineering
              .valueInMbpsOfTrafficString(trafficGraph.trafficNodeToTrafficDemandMap
                  .get(trafficNode));

      if (trafficDemandToTrafficNodesMap.containsKey(trafficDemand))
        trafficDemandToTrafficNodesMap.get(trafficDemand).add(trafficNode);
      else {
        List<String> trafficNodes = new ArrayList<String>();
        trafficNodes.add(trafficNode);
        trafficDemandToTrafficNodesMap.put(trafficDemand, trafficNodes);
      }
    }

    for (Double trafficDemand : trafficDemandToTrafficNodesMap.keySet()) {
      List<String> trafficNodes =
          trafficDemandToTrafficNodesMap.get(trafficDemand);
      for (String trafficNode : trafficNodes)
        trafficNodesSortedByTrafficDemand.add(trafficNode);
    }

    // Groups FSO nodes under their traffic node with the same last-underscore rule as the LP.
    for (String fSONode : trafficGraph.fSONodes) {
      String trafficNode = fSONode.substring(0, fSONode.lastIndexOf('_'));
      trafficNodeToFSONodesMap.get(trafficNode).add(fSONode);
    }

    for (String trafficNode : trafficNodesSortedByTrafficDemand) {
      for (String fSONode : trafficNodeToFSONodesMap.get(trafficNode)) {
        String chosenFSONode2 = null;
        // Starting below 0 means any outgoing link, even one valued 0.0, can be chosen; with
        // strict > the first link found among equal values wins.
        double maxExists = -1;
        for (String fSOLink : fSOLinkToExistsMap.keySet()) {
          String fSONode1 = fSOLink.substring(0, fSOLink.indexOf("To"));
          String fSONode2 = fSOLink.substring(fSOLink.indexOf("To") + 2);

          if (fSONode.equals(fSONode1)) {
            if (fSOLinkToExistsMap.get(fSOLink) > maxExists) {
              chosenFSONode2 = fSONode2;
              maxExists = fSOLinkToExistsMap.get(fSOLink);
            }
          }
        }
        // Example: node A_1 with A_1ToB_2 at 0.7 and A_1ToC_3 at 0.2 chooses B_2, then removes
        // A_1ToC_3 and C_3ToA_1 but keeps A_1ToB_2 and B_2ToA_1. Removed links are gone for FSO
        // nodes visited later, so higher-demand nodes choose first.
        if (chosenFSONode2 != null) {
          Iterator<String> itFSOLinks = fSOLinkToExistsMap.keySet().iterator();
          while (itFSOLinks.hasNext()) {
            String fSOLink = itFSOLinks.next();
            String fSONode1 = fSOLink.substring(0, fSOLink.indexOf("To"));
            String fSONode2 = fSOLink.substring(fSOLink.indexOf("To") + 2);

            // Outgoing links of this node other than the chosen one are removed; continue skips
            // the incoming check for a link already handled.
            if (fSONode.equals(fSONode1)) {
              if (!chosenFSONode2.equals(fSONode2))
                itFSOLinks.remove();
              continue;

            }
            // Incoming links from any node but the chosen partner are removed; links between the
            // partner and third nodes stay until the partner itself is visited.
            if (fSONode.equals(fSONode2)) {
              if (!chosenFSONode2.equals(fSONode1))
                itFSOLinks.remove();
            }
          }
        }
      }
    }

    // Removing through the iterator deletes links from the graph's own capacity map, so the static
    // LP run afterwards sees only the rounded topology.
    Iterator<String> itFSOLinks = trafficGraph.fSOLinkToTrafficCapacityMap
        .keySet().iterator();
    while (itFSOLinks.hasNext()) {
      String fSOLink = itFSOLinks.next();
      if (!fSOLinkToExistsMap.containsKey(fSOLink))
        itFSOLinks.remove();
    }

  }

  /**
   * Runs 1000 random trials with fixed parameters: each generates traffic nodes and a dynamic
   * graph file, parses the file into a TrafficGraph, relaxes and rounds, then runs the static LP
   * on the rounded graph and on a heuristically chosen graph built from the same file.
   */
  public static void main(String[] args) throws GRBException, IOException,
      InterruptedException {
    int percentageOfHighTraffic = 5;
    int percentageOfGateways = 5;
    int degreeOfFlexibility = 10;
    int numberOfTrafficNodes = 100;
    String linkCapacity = "10Gbps";

    String logFileName = "logs/logFile.log";
    // One Gurobi environment, logging to logs/logFile.log, is shared by all models of all
    // iterations.
    GRBEnv env = new GRBEnv(logFileName);

    PrintWriter wrOutput =
        new PrintWriter("output_4-2-2015_2.txt");
    wrOutput
        .print("Iteration\tPercentageSatisfiedLPRelaxation\tPercentageSatisfiedHeuristic1"
            + "\n");

    for (int i = 0; i < 1000; i++) {
      TrafficConfiguration trafficConfiguration =
          CompareStaticAndDynamicOffline_1Nov2014.generateTrafficNodes(
              percentageOfHighTraffic, percentageOfGateways,
              numberOfTrafficNodes);

      File dynamicGraphFile = new File("dynamicGraph.txt");

      dynamicGraphFile =
          CompareStaticAndDynamicOffline_1Nov2014.generateDynamicGraph(
              dynamicGraphFile, trafficConfiguration, degreeOfFlexibility,
              linkCapacity);

      // Build the traffic graph
      TrafficGraph dynamicGraph = new TrafficGraph();

      // The graph uses the configuration's demand map and gateway set by reference.
      dynamicGraph.trafficNodeToTrafficDemandMap =
          trafficConfiguration.nodeToTrafficMap;
      dynamicGraph.gateways = trafficConfiguration.gateways;

      BufferedReader inDynamicGraphFile =
          new BufferedReader(new FileReader(dynamicGraphFile));

      // read FSO nodes
      String s;
      // Skips everything up to the "FSONodes:" header; FSO node names then follow one per line
      // until a blank line.
      while ((s = inDynamicGraphFile.readLine()) != null) {
        if (s.equals("FSONodes:"))
          break;
      }

      while ((s = inDynamicGraphFile.readLine()) != null) {
        if (s.equals(""))
          break;
        dynamicGraph.fSONodes.add(s);
      }
      // read FSO links
      inDynamicGraphFile.readLine();

      // One line after the blank line is skipped before link lines; each link line is "name
      // capacity" separated by a single space, read until a blank line or end of file.
      while ((s = inDynamicGraphFile.readLine()) != null) {
        if (s.equals(""))
          break;
        String[] sParts = s.split(" ");
        dynamicGraph.fSOLinkToTrafficCapacityMap.put(sParts[0], sParts[1]);
      }
      inDynamicGraphFile.close();

      // Run LP algorithm and get the edges (dynamically chosen)
      Map<String, Double> fSOLinkToExistsMap =
          relaxedLPOnGraph(dynamicGraph, env);

      // Choose edges by rounding the LP relaxation
      getGraphWithEdgesChosenLPRelaxation(dynamicGraph, fSOLinkToExistsMap);

      // Run LP offline given the configuration
      FlowTransferResult flowTransferResult =
          RunStaticLPOnGraph.staticLPOnGraph(dynamicGraph, env, null);

      // Run static LP with edges chosen heuristically
      FlowTransferResult flowTransferResult2 =
          RunStaticLPOnGraph
              .staticLPOnGraph(
                  ChooseEdges.getFileOfGraphWithEdgesChosenHeuristicDynamicOffline(ChooseEdges
                      .getGraphWithEdgesChosenHeuristicDynamicOffline12Oct2014(dynamicGraphFile)),
                  env);
      // Rows are tab-separated: iteration, percentage satisfied with LP rounding, then with the
      // heuristic, matching the header.
      wrOutput.print(i + "\t" + flowTransferResult.percentageOfFlowTransferred
          + "\t" + flowTransferResult2.percentageOfFlowTransferred + "\n");
      System.out.println(i + "\t"
          + flowTransferResult.percentageOfFlowTransferred + "\t"
          + flowTransferResult2.percentageOfFlowTransferred);
    }
    wrOutput.close();
  }
}
