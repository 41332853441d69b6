// Stand-in for Relics' VisibilityState: how a rank modifier's info is shown.
package it.hurts.sskirillss.relics.api.relics;

public enum VisibilityState { VISIBLE, OBFUSCATED, HIDDEN }
