/*
 * Carries the edge kinds that a route search may use, as passed to MacroAStar.search.
 */
package com.example.teammanagement.ai.intent;

import com.example.teammanagement.ai.WalkabilityGraph;

import java.util.Set;

public record IntentContext(Set<WalkabilityGraph.EdgeKind> allowedKinds) {
}
