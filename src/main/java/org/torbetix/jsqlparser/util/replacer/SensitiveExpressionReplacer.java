package org.torbetix.jsqlparser.util.replacer;

import java.util.Stack;

import net.sf.jsqlparser.util.deparser.ExpressionDeParser;

/**
 * Expression deparser that holds the path stack. The select deparser pushes a label for each
 * enclosing select item, WITH item, sub-select or FROM item, so a subclass can read in its own
 * visits where the expression it prints stands, outermost label first.
 */
public class SensitiveExpressionReplacer extends ExpressionDeParser {
  private final Stack<String> pathStack = new Stack<>();

  public Stack<String> getPathStack() {
    return pathStack;
  }
}
