/*
 * Tests run SQL through SensitiveStatementReplacer end to end: renaming tables through the map,
 * reaching nested select parts, and reading the path stack from a SensitiveExpressionReplacer
 * subclass. Each case parses the SQL, lets the statement accept a replacer, and reads the printed
 * SQL from its buffer.
 */
package org.torbetix.jsqlparser.util.replacer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import org.junit.jupiter.api.Test;

// Drives the replacer as a caller would: parse, accept, read the buffer.
class SensitiveStatementReplacerTest {

  /**
   * Builds a new replacer for each call, so the buffer holds only this statement's text.
   */
  private static String replace(String sql, ExpressionDeParser expressionReplacer, Map<String, String> tableMap) throws Exception {
    SensitiveStatementReplacer replacer = new SensitiveStatementReplacer(expressionReplacer, tableMap);
    CCJSqlParserUtil.parse(sql).accept(replacer);
    return replacer.getBuffer().toString();
  }

  @Test
  void renamesTablesByLowerCasedQualifiedName() throws Exception {
    Map<String, String> tableMap = new HashMap<>();
    tableMap.put("sales.orders", "archive.orders");
    // The empty target for items is expected to leave JOIN items printed as written.
    tableMap.put("items", "");
    SensitiveStatementReplacer replacer = new SensitiveStatementReplacer(new ExpressionDeParser(), tableMap);
    // Put after construction: the replacer keeps the caller's map.
    tableMap.put("staff", "employees");
    // Sales.Orders matches the key sales.orders and Staff matches staff, so lookup is on the
    // lower-cased qualified name. customers has no key and stays as written, and the USE INDEX
    // hint and aliases are kept.
    CCJSqlParserUtil.parse("SELECT * FROM Sales.Orders o USE INDEX (idx_date) JOIN customers c ON o.cid = c.id"
        + " JOIN items i ON i.oid = o.id JOIN Staff AS s ON s.id = o.sid").accept(replacer);
    assertEquals("SELECT * FROM archive.orders o USE INDEX (idx_date) JOIN customers c ON o.cid = c.id"
        + " JOIN items i ON i.oid = o.id JOIN employees AS s ON s.id = o.sid", replacer.getBuffer().toString());
  }

  @Test
  void renamesTablesInNestedParts() throws Exception {
    // Each of a to e sits in a different part: the WITH body, a FROM sub-select, a parenthesized
    // join, and an IN sub-select in WHERE.
    Map<String, String> tableMap = Map.of("a", "a2", "b", "b2", "c", "c2", "d", "d2", "e", "e2");
    assertEquals("WITH w AS (SELECT id FROM a2) SELECT x.id FROM (SELECT id FROM b2) x, (c2 cc JOIN d2 dd ON cc.id = dd.id)"
        + " WHERE x.id IN (SELECT id FROM e2)",
        replace("WITH w AS (SELECT id FROM a) SELECT x.id FROM (SELECT id FROM b) x, (c cc JOIN d dd ON cc.id = dd.id)"
            + " WHERE x.id IN (SELECT id FROM e)", new ExpressionDeParser(), tableMap));
  }

  // Records the path stack as each column is printed.
  static class PathRecorder extends SensitiveExpressionReplacer {
    final Map<String, List<String>> paths = new LinkedHashMap<>();

    @Override
    public void visit(Column column) {
      // Copied, because the same stack keeps changing after this visit returns.
      paths.put(column.getFullyQualifiedName(), new ArrayList<>(getPathStack()));
      super.visit(column);
    }
  }

  @Test
  void recordsPathAroundEachPrintedExpression() throws Exception {
    String sql = "WITH w AS (SELECT a FROM t) SELECT b FROM (SELECT d FROM t3) s, (t1 JOIN t2 ON t1.c = t2.c)";
    PathRecorder recorder = new PathRecorder();
    String printed = replace(sql, recorder, Map.of());
    // Labels run outermost first: column a is in a select item inside the WITH item.
    assertEquals(List.of("WithItem", "SelectExpressionItem"), recorder.paths.get("a"));
    assertEquals(List.of("SelectExpressionItem"), recorder.paths.get("b"));
    assertEquals(List.of("SubSelect", "SelectExpressionItem"), recorder.paths.get("d"));
    // The join condition inside the parenthesized FROM gets only FromItem and no select-item
    // label.
    assertEquals(List.of("FromItem"), recorder.paths.get("t1.c"));
    // Every label pushed during printing has been popped by the end.
    assertTrue(recorder.getPathStack().isEmpty());
    // Recording paths must not change the printed SQL.
    assertEquals(printed, replace(sql, new ExpressionDeParser(), Map.of()));
  }
}
