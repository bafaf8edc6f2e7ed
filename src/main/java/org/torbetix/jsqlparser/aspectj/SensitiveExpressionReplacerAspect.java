package org.torbetix.jsqlparser.aspectj;

/**
 * The aspect whose path-recording advice the woven deparsers carry inline. They only ask it for
 * its one instance.
 */
public class SensitiveExpressionReplacerAspect {
  private static final SensitiveExpressionReplacerAspect INSTANCE = new SensitiveExpressionReplacerAspect();

  private SensitiveExpressionReplacerAspect() {
  }

  public static SensitiveExpressionReplacerAspect aspectOf() {
    return INSTANCE;
  }
}
