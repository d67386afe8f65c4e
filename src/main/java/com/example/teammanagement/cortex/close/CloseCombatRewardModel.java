package com.example.teammanagement.cortex.close;

/** Fight-local reward helpers for Tactical Cortex. */
public final class CloseCombatRewardModel {
  /**
   * Private constructor: the class cannot be instantiated and has no members.
   */
  private CloseCombatRewardModel() {}
}
