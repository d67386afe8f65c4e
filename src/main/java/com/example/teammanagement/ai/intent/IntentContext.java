package com.example.teammanagement.ai.intent;

import com.example.teammanagement.ai.WalkabilityGraph;

import java.util.Set;

/** The edge kinds a mob means to use on its way to a target. */
public record IntentContext(Set<WalkabilityGraph.EdgeKind> allowedKinds) {
}
