package org.torbetix.jsqlparser.util.replacer;

import java.util.Map;

import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.StatementDeParser;

/**
 * Statement deparser that prints a statement with its SELECT tables renamed through tableMap. Use:
 * statement.accept(replacer), then replacer.getBuffer().toString().
 */
public class SensitiveStatementReplacer extends StatementDeParser {
  private final ExpressionDeParser expressionReplacer;

  // StatementDeParser.visit(Select) hands the buffer and the expression replacer to the select
  // deparser, so it starts with its own defaults here.
  public SensitiveStatementReplacer(ExpressionDeParser expressionReplacer, Map<String, String> tableMap) {
    super(expressionReplacer, new TableNamesSelectReplacer(tableMap), new StringBuilder());
    this.expressionReplacer = expressionReplacer;
  }

  public ExpressionDeParser getExpressionReplacer() {
    return expressionReplacer;
  }
}
