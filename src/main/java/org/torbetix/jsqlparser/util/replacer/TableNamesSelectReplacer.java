/*
 * Rewrites table names while deparsing a SELECT: each table reference is looked up by its
 * lowercased qualified name in a caller-supplied map, and the mapped text or the original name is
 * written to the output buffer, followed by its alias, pivot and index hint. Six visit overrides
 * for nested query shapes each build a join point, resolve the SensitiveExpressionReplacerPath
 * annotation on that method, and hand off to a matching private advise method. The advise method
 * looks for a path stack through the object behind the join point, pushes a label, runs the base
 * SelectDeParser visit and then pops, so while inner nodes are written the stack's top reflects
 * the enclosing shape. Join point descriptors are built once in the static initializer, and
 * annotation lookups are cached lazily in static fields shared by all instances.
 */
package org.torbetix.jsqlparser.util.replacer;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Stack;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.MySQLIndexHint;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.LateralSubSelect;
import net.sf.jsqlparser.statement.select.ParenthesisFromItem;
import net.sf.jsqlparser.statement.select.Pivot;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.truncate.Truncate;
import net.sf.jsqlparser.util.deparser.SelectDeParser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.torbetix.jsqlparser.annotation.SensitiveExpressionReplacerPath;
import org.torbetix.jsqlparser.aspectj.SensitiveExpressionReplacerAspect;

/**
 * Both constructors are package-private, so instances can only be created from this package; each
 * instance keeps the one table map it was given.
 */
@SuppressWarnings({"Duplicates", "unchecked", "rawtypes", "unused"})
public class TableNamesSelectReplacer extends SelectDeParser {
  // Keys are lowercase fully qualified table names and values are the text to write instead. Both
  // constructors overwrite this initial map with the caller's own map object, so later changes to
  // that map are seen here, and a null argument makes visit(Table) fail with a
  // NullPointerException.
  private Map<String, String> tableMap = Maps.newHashMap();

  // One static join point descriptor per advised visit overload, built once in the static
  // initializer and reused on every call.
  private static JoinPoint.StaticPart subSelectStaticPart;
  // Cached annotation of the visit(SubSelect) method; it stays null until the first call fills it,
  // and the value is shared by all instances.
  private static SensitiveExpressionReplacerPath subSelectPath;
  private static JoinPoint.StaticPart withItemStaticPart;
  private static SensitiveExpressionReplacerPath withItemPath;
  private static JoinPoint.StaticPart selectExpressionItemStaticPart;
  private static SensitiveExpressionReplacerPath selectExpressionItemPath;
  private static JoinPoint.StaticPart lateralSubSelectStaticPart;
  private static SensitiveExpressionReplacerPath lateralSubSelectPath;
  private static JoinPoint.StaticPart parenthesisFromItemStaticPart;
  private static SensitiveExpressionReplacerPath parenthesisFromItemPath;
  private static JoinPoint.StaticPart subJoinStaticPart;
  private static SensitiveExpressionReplacerPath subJoinPath;

  // Join point metadata handed to the path-tracking advice of each annotated visit method.
  static {
    // The factory records the file name and declaring class, so each descriptor below describes a
    // method execution of this class.
    Factory factory = new Factory("TableNamesSelectReplacer.java", TableNamesSelectReplacer.class);
    // Each descriptor names a visit overload by declaring type, parameter type, parameter name and
    // void return. Its parameter type must match the overload that uses it, so the join point
    // describes the right method.
    subSelectStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "visit", "org.torbetix.jsqlparser.util.replacer.TableNamesSelectReplacer",
        "net.sf.jsqlparser.statement.select.SubSelect", "subSelect", "", "void"), 60);
    withItemStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "visit", "org.torbetix.jsqlparser.util.replacer.TableNamesSelectReplacer",
        "net.sf.jsqlparser.statement.select.WithItem", "withItem", "", "void"), 66);
    selectExpressionItemStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "visit", "org.torbetix.jsqlparser.util.replacer.TableNamesSelectReplacer",
        "net.sf.jsqlparser.statement.select.SelectExpressionItem", "selectExpressionItem", "", "void"), 72);
    lateralSubSelectStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "visit", "org.torbetix.jsqlparser.util.replacer.TableNamesSelectReplacer",
        "net.sf.jsqlparser.statement.select.LateralSubSelect", "lateralSubSelect", "", "void"), 78);
    parenthesisFromItemStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "visit", "org.torbetix.jsqlparser.util.replacer.TableNamesSelectReplacer",
        "net.sf.jsqlparser.statement.select.ParenthesisFromItem", "parenthesis", "", "void"), 84);
    // There are six descriptors, one for each annotated visit overload below. Adding another
    // advised overload needs a descriptor here and a matching cache field.
    subJoinStaticPart = factory.makeSJP("method-execution",
      factory.makeMethodSig("1", "visit", "org.torbetix.jsqlparser.util.replacer.TableNamesSelectReplacer",
        "net.sf.jsqlparser.statement.select.SubJoin", "subjoin", "", "void"), 90);
  }

  // Relies on the base no-argument constructor for the buffer and expression visitor. Path
  // tracking then depends on whatever expression visitor is in place when a visit runs, because
  // the advise methods find the stack through getExpressionVisitor.
  TableNamesSelectReplacer(Map<String, String> tableMap) {
    this.tableMap = tableMap;
  }

  // Output goes into the caller's buffer. When the expression visitor is a
  // SensitiveExpressionReplacer, the advise methods take its path stack, so labels pushed here
  // share one stack with the expression side.
  TableNamesSelectReplacer(ExpressionVisitor expressionVisitor, StringBuilder buffer, Map<String, String> tableMap) {
    super(expressionVisitor, buffer);
    this.tableMap = tableMap;
  }

  @Override
  public void visit(Table tableName) {
    // The fully qualified name, for example "Sales.Orders" for schema Sales and table Orders, is
    // both the source of the lookup key and the fallback output.
    String fullTableName = tableName.getFullyQualifiedName();
    // The key is lowercased, so only lowercase map keys can match. For example, the key
    // "sales.orders" matches both "Sales.Orders" and "SALES.ORDERS", while a key "Sales.Orders"
    // never matches.
    String replaceString = tableMap.get(fullTableName.toLowerCase());
    // A missing or empty mapped value keeps the original spelling. Otherwise the mapped value is
    // written exactly as stored, not lowercased, so {"sales.orders" -> "archive.orders"} writes
    // archive.orders.
    getBuffer().append(Strings.isNullOrEmpty(replaceString) ? fullTableName : replaceString);

    // Alias, pivot and index hint follow the name in this order. The alias goes in through its own
    // string form, and no separator is added here.
    Alias alias = tableName.getAlias();
    if (alias != null) {
      getBuffer().append(alias);
    }

    Pivot pivot = tableName.getPivot();
    if (pivot != null) {
      // The pivot is dispatched back to this visitor, so its text lands in the same buffer right
      // after the alias.
      pivot.accept(this);
    }

    MySQLIndexHint indexHint = tableName.getIndexHint();
    if (indexHint != null) {
      // The index hint is written last, through its own string form.
      getBuffer().append(indexHint);
    }
  }

  // Each call builds a fresh join point with this object as both this and target and the subselect
  // as its only argument. It then hands off to adviseVisitSubSelect, which writes the node between
  // a stack push and a pop.
  @SuppressWarnings("all")
  @Override
  @SensitiveExpressionReplacerPath
  public void visit(SubSelect subSelect) {
    try {
      JoinPoint point = Factory.makeJP(subSelectStaticPart, this, this, subSelect);
      SensitiveExpressionReplacerAspect aspect = SensitiveExpressionReplacerAspect.aspectOf();
      // The annotation is found by reflection once and then cached. If it is not visible at
      // runtime, the lookup returns null, the cache stays null and the lookup repeats on every
      // call, and the advise method falls back to a label based on the node's type.
      SensitiveExpressionReplacerPath path = subSelectPath;
      if (path == null) {
        // Renaming this method or changing its parameter type would make getDeclaredMethod throw
        // NoSuchMethodException, which the catch block below rethrows.
        path = TableNamesSelectReplacer.class.getDeclaredMethod("visit", SubSelect.class).getAnnotation(SensitiveExpressionReplacerPath.class);
        subSelectPath = path;
      }
      // The same join point object is passed both as a plain join point and as a proceeding one,
      // because the object Factory.makeJP builds implements ProceedingJoinPoint.
      adviseVisitSubSelect(subSelect, point, aspect, (ProceedingJoinPoint) point, path);
    } catch (Throwable throwable) {
      // Any throwable, checked or not, from the lookup or the visit leaves unchanged rather than
      // wrapped. The throw keyword only lets the method read as ending here.
      throw sneakyThrow(throwable);
    }
  }

  // Follows the same flow as visit(SubSelect) for a WITH item, using its own descriptor and cache
  // field, so each overload's annotation is resolved separately.
  @SuppressWarnings("all")
  @Override
  @SensitiveExpressionReplacerPath
  public void visit(WithItem withItem) {
    try {
      JoinPoint point = Factory.makeJP(withItemStaticPart, this, this, withItem);
      SensitiveExpressionReplacerAspect aspect = SensitiveExpressionReplacerAspect.aspectOf();
      // This overload has its own cache, so a null here does not affect the other overloads.
      SensitiveExpressionReplacerPath path = withItemPath;
      if (path == null) {
        path = TableNamesSelectReplacer.class.getDeclaredMethod("visit", WithItem.class).getAnnotation(SensitiveExpressionReplacerPath.class);
        withItemPath = path;
      }
      adviseVisitWithItem(withItem, point, aspect, (ProceedingJoinPoint) point, path);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // Follows the same flow for one item of the select list.
  @SuppressWarnings("all")
  @Override
  @SensitiveExpressionReplacerPath
  public void visit(SelectExpressionItem selectExpressionItem) {
    try {
      JoinPoint point = Factory.makeJP(selectExpressionItemStaticPart, this, this, selectExpressionItem);
      SensitiveExpressionReplacerAspect aspect = SensitiveExpressionReplacerAspect.aspectOf();
      SensitiveExpressionReplacerPath path = selectExpressionItemPath;
      if (path == null) {
        path = TableNamesSelectReplacer.class.getDeclaredMethod("visit", SelectExpressionItem.class).getAnnotation(SensitiveExpressionReplacerPath.class);
        selectExpressionItemPath = path;
      }
      adviseVisitSelectExpressionItem(selectExpressionItem, point, aspect, (ProceedingJoinPoint) point, path);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // Follows the same flow for a lateral subselect in the FROM clause.
  @SuppressWarnings("all")
  @Override
  @SensitiveExpressionReplacerPath
  public void visit(LateralSubSelect lateralSubSelect) {
    try {
      JoinPoint point = Factory.makeJP(lateralSubSelectStaticPart, this, this, lateralSubSelect);
      SensitiveExpressionReplacerAspect aspect = SensitiveExpressionReplacerAspect.aspectOf();
      SensitiveExpressionReplacerPath path = lateralSubSelectPath;
      if (path == null) {
        path = TableNamesSelectReplacer.class.getDeclaredMethod("visit", LateralSubSelect.class).getAnnotation(SensitiveExpressionReplacerPath.class);
        lateralSubSelectPath = path;
      }
      adviseVisitLateralSubSelect(lateralSubSelect, point, aspect, (ProceedingJoinPoint) point, path);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // Follows the same flow for a parenthesized from-item.
  @SuppressWarnings("all")
  @Override
  @SensitiveExpressionReplacerPath
  public void visit(ParenthesisFromItem parenthesis) {
    try {
      JoinPoint point = Factory.makeJP(parenthesisFromItemStaticPart, this, this, parenthesis);
      SensitiveExpressionReplacerAspect aspect = SensitiveExpressionReplacerAspect.aspectOf();
      SensitiveExpressionReplacerPath path = parenthesisFromItemPath;
      if (path == null) {
        path = TableNamesSelectReplacer.class.getDeclaredMethod("visit", ParenthesisFromItem.class).getAnnotation(SensitiveExpressionReplacerPath.class);
        parenthesisFromItemPath = path;
      }
      adviseVisitParenthesisFromItem(parenthesis, point, aspect, (ProceedingJoinPoint) point, path);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // Follows the same flow for a subjoin.
  @SuppressWarnings("all")
  @Override
  @SensitiveExpressionReplacerPath
  public void visit(SubJoin subjoin) {
    try {
      JoinPoint point = Factory.makeJP(subJoinStaticPart, this, this, subjoin);
      SensitiveExpressionReplacerAspect aspect = SensitiveExpressionReplacerAspect.aspectOf();
      SensitiveExpressionReplacerPath path = subJoinPath;
      if (path == null) {
        path = TableNamesSelectReplacer.class.getDeclaredMethod("visit", SubJoin.class).getAnnotation(SensitiveExpressionReplacerPath.class);
        subJoinPath = path;
      }
      adviseVisitSubJoin(subjoin, point, aspect, (ProceedingJoinPoint) point, path);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows any throwable unchanged without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so no check happens at runtime and the original
    // throwable propagates. The RuntimeException return value is never produced; it only lets
    // callers write throw sneakyThrow(t).
    throw (T) thrown;
  }

  // Calls the SelectDeParser implementation directly, bypassing this class's override, so the node
  // is written without entering the path bookkeeping a second time.
  private void superVisitSubSelect(SubSelect subSelect, JoinPoint jpoint) {
    super.visit(subSelect);
  }

  // Pushes a path label, runs the base visit and pops the label, always returning null. The stack
  // is looked up again on each call and is not kept on this object.
  @SuppressWarnings("all")
  private Object adviseVisitSubSelect(SubSelect subSelect, JoinPoint thisJoinPoint, SensitiveExpressionReplacerAspect aspectInstance, ProceedingJoinPoint joinPoint, SensitiveExpressionReplacerPath path) {
    // Stays null when no stack can be found, and then the visit runs with no push and no pop.
    Stack<String> pathStack = null;
    // The calling visit method sets this to the visitor itself, so the getTarget fallback only
    // matters for a join point that has no this object.
    Object originInstance = joinPoint.getThis();
    if (originInstance == null) {
      originInstance = joinPoint.getTarget();
    }
    // A stack is searched for in three places, in this order: the origin object itself, the
    // expression visitor of a TableNamesSelectReplacer, or the expression replacer of a
    // SensitiveStatementReplacer. The first matching type ends the search even if it yields no
    // stack.
    if (originInstance instanceof SensitiveExpressionReplacer) {
      pathStack = ((SensitiveExpressionReplacer) originInstance).getPathStack();
    } else if (originInstance instanceof TableNamesSelectReplacer) {
      ExpressionVisitor expressionVisitor = ((TableNamesSelectReplacer) originInstance).getExpressionVisitor();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    } else if (originInstance instanceof SensitiveStatementReplacer) {
      ExpressionVisitor expressionVisitor = ((SensitiveStatementReplacer) originInstance).getExpressionReplacer();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    }
    // The visited node, the same object as the typed parameter.
    Object visitedNode = joinPoint.getArgs()[0];
    if (pathStack != null) {
      // An annotation with a non-empty value labels this level with that value; otherwise the
      // label comes from the node's type.
      if (path != null && !Strings.isNullOrEmpty(path.value())) {
        pathStack.push(path.value());
      } else {
        // A SubSelect passes the SubSelect test and pushes "SubSelect". For example, a stack
        // ["Select"] becomes ["Select", "SubSelect"] during the nested visit and goes back to
        // ["Select"] afterwards.
        if (visitedNode instanceof Select) {
          pathStack.push("Select");
        } else if (visitedNode instanceof SelectExpressionItem) {
          pathStack.push("SelectExpressionItem");
        } else if (visitedNode instanceof SubSelect) {
          pathStack.push("SubSelect");
        } else if (visitedNode instanceof WithItem) {
          pathStack.push("WithItem");
        } else if (visitedNode instanceof SubJoin) {
          // Subjoins, lateral subselects and parenthesized from-items all share the label
          // "FromItem", so the stack does not tell them apart.
          pathStack.push("FromItem");
        } else if (visitedNode instanceof LateralSubSelect) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof ParenthesisFromItem) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof Insert) {
          pathStack.push("Insert");
        } else if (visitedNode instanceof Truncate) {
          pathStack.push("Truncate");
        }
      }
    }
    // The push must come before this call and the pop after it, so that nodes visited inside see
    // this level on top of the stack.
    superVisitSubSelect(subSelect, joinPoint);
    // The pop uses the same stack and the same type tests as the push, so each push is matched by
    // exactly one pop. With an annotation value set, the push happens regardless of type, but the
    // pop still needs one of these types, which the SubSelect argument meets.
    if (pathStack != null && ((visitedNode instanceof Select) || (visitedNode instanceof SelectExpressionItem) || (visitedNode instanceof SubSelect) || (visitedNode instanceof WithItem) || (visitedNode instanceof SubJoin) || (visitedNode instanceof LateralSubSelect) || (visitedNode instanceof ParenthesisFromItem) || (visitedNode instanceof Insert) || (visitedNode instanceof Truncate))) {
      pathStack.pop();
    }
    // The result is always null, and the calling visit method ignores it.
    return null;
  }

  // Writes the WITH item through the base deparser, bypassing this class's override.
  private void superVisitWithItem(WithItem withItem, JoinPoint jpoint) {
    super.visit(withItem);
  }

  // Same bookkeeping as adviseVisitSubSelect. Without an annotation value, a WithItem pushes
  // "WithItem" for the duration of its base visit.
  @SuppressWarnings("all")
  private Object adviseVisitWithItem(WithItem withItem, JoinPoint thisJoinPoint, SensitiveExpressionReplacerAspect aspectInstance, ProceedingJoinPoint joinPoint, SensitiveExpressionReplacerPath path) {
    Stack<String> pathStack = null;
    Object originInstance = joinPoint.getThis();
    if (originInstance == null) {
      originInstance = joinPoint.getTarget();
    }
    // The search order for the stack matches the other advise methods, so every advised overload
    // pushes onto the same stack for a given visitor setup.
    if (originInstance instanceof SensitiveExpressionReplacer) {
      pathStack = ((SensitiveExpressionReplacer) originInstance).getPathStack();
    } else if (originInstance instanceof TableNamesSelectReplacer) {
      ExpressionVisitor expressionVisitor = ((TableNamesSelectReplacer) originInstance).getExpressionVisitor();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    } else if (originInstance instanceof SensitiveStatementReplacer) {
      ExpressionVisitor expressionVisitor = ((SensitiveStatementReplacer) originInstance).getExpressionReplacer();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    }
    // Argument zero is the WithItem that was passed to visit.
    Object visitedNode = joinPoint.getArgs()[0];
    if (pathStack != null) {
      if (path != null && !Strings.isNullOrEmpty(path.value())) {
        pathStack.push(path.value());
      } else {
        if (visitedNode instanceof Select) {
          pathStack.push("Select");
        } else if (visitedNode instanceof SelectExpressionItem) {
          pathStack.push("SelectExpressionItem");
        } else if (visitedNode instanceof SubSelect) {
          pathStack.push("SubSelect");
        } else if (visitedNode instanceof WithItem) {
          pathStack.push("WithItem");
        } else if (visitedNode instanceof SubJoin) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof LateralSubSelect) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof ParenthesisFromItem) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof Insert) {
          pathStack.push("Insert");
        } else if (visitedNode instanceof Truncate) {
          pathStack.push("Truncate");
        }
      }
    }
    // The WITH item's own query is written while "WithItem" or the annotation value is on top of
    // the stack.
    superVisitWithItem(withItem, joinPoint);
    if (pathStack != null && ((visitedNode instanceof Select) || (visitedNode instanceof SelectExpressionItem) || (visitedNode instanceof SubSelect) || (visitedNode instanceof WithItem) || (visitedNode instanceof SubJoin) || (visitedNode instanceof LateralSubSelect) || (visitedNode instanceof ParenthesisFromItem) || (visitedNode instanceof Insert) || (visitedNode instanceof Truncate))) {
      pathStack.pop();
    }
    return null;
  }

  // Writes the select item through the base deparser, bypassing this class's override.
  private void superVisitSelectExpressionItem(SelectExpressionItem selectExpressionItem, JoinPoint jpoint) {
    super.visit(selectExpressionItem);
  }

  // Same bookkeeping again. The fallback label here is "SelectExpressionItem", so whatever the
  // expression visitor does while writing the item's expression sees that label on top of the
  // shared stack.
  @SuppressWarnings("all")
  private Object adviseVisitSelectExpressionItem(SelectExpressionItem selectExpressionItem, JoinPoint thisJoinPoint, SensitiveExpressionReplacerAspect aspectInstance, ProceedingJoinPoint joinPoint, SensitiveExpressionReplacerPath path) {
    Stack<String> pathStack = null;
    Object originInstance = joinPoint.getThis();
    if (originInstance == null) {
      originInstance = joinPoint.getTarget();
    }
    if (originInstance instanceof SensitiveExpressionReplacer) {
      pathStack = ((SensitiveExpressionReplacer) originInstance).getPathStack();
    } else if (originInstance instanceof TableNamesSelectReplacer) {
      ExpressionVisitor expressionVisitor = ((TableNamesSelectReplacer) originInstance).getExpressionVisitor();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    } else if (originInstance instanceof SensitiveStatementReplacer) {
      ExpressionVisitor expressionVisitor = ((SensitiveStatementReplacer) originInstance).getExpressionReplacer();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    }
    // Argument zero is the SelectExpressionItem that was passed to visit.
    Object visitedNode = joinPoint.getArgs()[0];
    if (pathStack != null) {
      if (path != null && !Strings.isNullOrEmpty(path.value())) {
        pathStack.push(path.value());
      } else {
        if (visitedNode instanceof Select) {
          pathStack.push("Select");
        } else if (visitedNode instanceof SelectExpressionItem) {
          pathStack.push("SelectExpressionItem");
        } else if (visitedNode instanceof SubSelect) {
          pathStack.push("SubSelect");
        } else if (visitedNode instanceof WithItem) {
          pathStack.push("WithItem");
        } else if (visitedNode instanceof SubJoin) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof LateralSubSelect) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof ParenthesisFromItem) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof Insert) {
          pathStack.push("Insert");
        } else if (visitedNode instanceof Truncate) {
          pathStack.push("Truncate");
        }
      }
    }
    // Writing the item may start nested visits, and these push above "SelectExpressionItem" and
    // pop back before this level pops.
    superVisitSelectExpressionItem(selectExpressionItem, joinPoint);
    if (pathStack != null && ((visitedNode instanceof Select) || (visitedNode instanceof SelectExpressionItem) || (visitedNode instanceof SubSelect) || (visitedNode instanceof WithItem) || (visitedNode instanceof SubJoin) || (visitedNode instanceof LateralSubSelect) || (visitedNode instanceof ParenthesisFromItem) || (visitedNode instanceof Insert) || (visitedNode instanceof Truncate))) {
      pathStack.pop();
    }
    return null;
  }

  // Writes the lateral subselect through the base deparser, bypassing this class's override.
  private void superVisitLateralSubSelect(LateralSubSelect lateralSubSelect, JoinPoint jpoint) {
    super.visit(lateralSubSelect);
  }

  // Same bookkeeping. Without an annotation value, a lateral subselect is labelled "FromItem", the
  // same as subjoins and parenthesized from-items.
  @SuppressWarnings("all")
  private Object adviseVisitLateralSubSelect(LateralSubSelect lateralSubSelect, JoinPoint thisJoinPoint, SensitiveExpressionReplacerAspect aspectInstance, ProceedingJoinPoint joinPoint, SensitiveExpressionReplacerPath path) {
    Stack<String> pathStack = null;
    Object originInstance = joinPoint.getThis();
    if (originInstance == null) {
      originInstance = joinPoint.getTarget();
    }
    if (originInstance instanceof SensitiveExpressionReplacer) {
      pathStack = ((SensitiveExpressionReplacer) originInstance).getPathStack();
    } else if (originInstance instanceof TableNamesSelectReplacer) {
      ExpressionVisitor expressionVisitor = ((TableNamesSelectReplacer) originInstance).getExpressionVisitor();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    } else if (originInstance instanceof SensitiveStatementReplacer) {
      ExpressionVisitor expressionVisitor = ((SensitiveStatementReplacer) originInstance).getExpressionReplacer();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    }
    // Argument zero is the LateralSubSelect that was passed to visit.
    Object visitedNode = joinPoint.getArgs()[0];
    if (pathStack != null) {
      if (path != null && !Strings.isNullOrEmpty(path.value())) {
        pathStack.push(path.value());
      } else {
        if (visitedNode instanceof Select) {
          pathStack.push("Select");
        } else if (visitedNode instanceof SelectExpressionItem) {
          pathStack.push("SelectExpressionItem");
        } else if (visitedNode instanceof SubSelect) {
          pathStack.push("SubSelect");
        } else if (visitedNode instanceof WithItem) {
          pathStack.push("WithItem");
        } else if (visitedNode instanceof SubJoin) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof LateralSubSelect) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof ParenthesisFromItem) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof Insert) {
          pathStack.push("Insert");
        } else if (visitedNode instanceof Truncate) {
          pathStack.push("Truncate");
        }
      }
    }
    // The push has already happened, so the lateral query is written with "FromItem" or the
    // annotation value on top.
    superVisitLateralSubSelect(lateralSubSelect, joinPoint);
    if (pathStack != null && ((visitedNode instanceof Select) || (visitedNode instanceof SelectExpressionItem) || (visitedNode instanceof SubSelect) || (visitedNode instanceof WithItem) || (visitedNode instanceof SubJoin) || (visitedNode instanceof LateralSubSelect) || (visitedNode instanceof ParenthesisFromItem) || (visitedNode instanceof Insert) || (visitedNode instanceof Truncate))) {
      pathStack.pop();
    }
    return null;
  }

  // Writes the parenthesized from-item through the base deparser, bypassing this class's override.
  private void superVisitParenthesisFromItem(ParenthesisFromItem parenthesis, JoinPoint jpoint) {
    super.visit(parenthesis);
  }

  // Same bookkeeping. Without an annotation value, the fallback label is "FromItem".
  @SuppressWarnings("all")
  private Object adviseVisitParenthesisFromItem(ParenthesisFromItem parenthesis, JoinPoint thisJoinPoint, SensitiveExpressionReplacerAspect aspectInstance, ProceedingJoinPoint joinPoint, SensitiveExpressionReplacerPath path) {
    Stack<String> pathStack = null;
    Object originInstance = joinPoint.getThis();
    if (originInstance == null) {
      originInstance = joinPoint.getTarget();
    }
    if (originInstance instanceof SensitiveExpressionReplacer) {
      pathStack = ((SensitiveExpressionReplacer) originInstance).getPathStack();
    } else if (originInstance instanceof TableNamesSelectReplacer) {
      ExpressionVisitor expressionVisitor = ((TableNamesSelectReplacer) originInstance).getExpressionVisitor();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    } else if (originInstance instanceof SensitiveStatementReplacer) {
      ExpressionVisitor expressionVisitor = ((SensitiveStatementReplacer) originInstance).getExpressionReplacer();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    }
    // Argument zero is the ParenthesisFromItem that was passed to visit.
    Object visitedNode = joinPoint.getArgs()[0];
    if (pathStack != null) {
      if (path != null && !Strings.isNullOrEmpty(path.value())) {
        pathStack.push(path.value());
      } else {
        if (visitedNode instanceof Select) {
          pathStack.push("Select");
        } else if (visitedNode instanceof SelectExpressionItem) {
          pathStack.push("SelectExpressionItem");
        } else if (visitedNode instanceof SubSelect) {
          pathStack.push("SubSelect");
        } else if (visitedNode instanceof WithItem) {
          pathStack.push("WithItem");
        } else if (visitedNode instanceof SubJoin) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof LateralSubSelect) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof ParenthesisFromItem) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof Insert) {
          pathStack.push("Insert");
        } else if (visitedNode instanceof Truncate) {
          pathStack.push("Truncate");
        }
      }
    }
    // The inner from-item is written while this level is on the stack. A table inside it goes
    // through visit(Table) and can be renamed there.
    superVisitParenthesisFromItem(parenthesis, joinPoint);
    if (pathStack != null && ((visitedNode instanceof Select) || (visitedNode instanceof SelectExpressionItem) || (visitedNode instanceof SubSelect) || (visitedNode instanceof WithItem) || (visitedNode instanceof SubJoin) || (visitedNode instanceof LateralSubSelect) || (visitedNode instanceof ParenthesisFromItem) || (visitedNode instanceof Insert) || (visitedNode instanceof Truncate))) {
      pathStack.pop();
    }
    return null;
  }

  // Writes the subjoin through the base deparser, bypassing this class's override.
  private void superVisitSubJoin(SubJoin subjoin, JoinPoint jpoint) {
    super.visit(subjoin);
  }

  // Last copy of the bookkeeping. Without an annotation value, a subjoin pushes "FromItem" and
  // pops it once the joined items have been written.
  @SuppressWarnings("all")
  private Object adviseVisitSubJoin(SubJoin subjoin, JoinPoint thisJoinPoint, SensitiveExpressionReplacerAspect aspectInstance, ProceedingJoinPoint joinPoint, SensitiveExpressionReplacerPath path) {
    Stack<String> pathStack = null;
    Object originInstance = joinPoint.getThis();
    if (originInstance == null) {
      originInstance = joinPoint.getTarget();
    }
    if (originInstance instanceof SensitiveExpressionReplacer) {
      pathStack = ((SensitiveExpressionReplacer) originInstance).getPathStack();
    } else if (originInstance instanceof TableNamesSelectReplacer) {
      ExpressionVisitor expressionVisitor = ((TableNamesSelectReplacer) originInstance).getExpressionVisitor();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    } else if (originInstance instanceof SensitiveStatementReplacer) {
      ExpressionVisitor expressionVisitor = ((SensitiveStatementReplacer) originInstance).getExpressionReplacer();
      if (expressionVisitor != null && (expressionVisitor instanceof SensitiveExpressionReplacer)) {
        pathStack = ((SensitiveExpressionReplacer) expressionVisitor).getPathStack();
      }
    }
    // Argument zero is the SubJoin that was passed to visit.
    Object visitedNode = joinPoint.getArgs()[0];
    if (pathStack != null) {
      if (path != null && !Strings.isNullOrEmpty(path.value())) {
        pathStack.push(path.value());
      } else {
        if (visitedNode instanceof Select) {
          pathStack.push("Select");
        } else if (visitedNode instanceof SelectExpressionItem) {
          pathStack.push("SelectExpressionItem");
        } else if (visitedNode instanceof SubSelect) {
          pathStack.push("SubSelect");
        } else if (visitedNode instanceof WithItem) {
          pathStack.push("WithItem");
        } else if (visitedNode instanceof SubJoin) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof LateralSubSelect) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof ParenthesisFromItem) {
          pathStack.push("FromItem");
        } else if (visitedNode instanceof Insert) {
          pathStack.push("Insert");
        } else if (visitedNode instanceof Truncate) {
          pathStack.push("Truncate");
        }
      }
    }
    // If this base visit throws, control skips the pop below and the label stays on the stack.
    superVisitSubJoin(subjoin, joinPoint);
    if (pathStack != null && ((visitedNode instanceof Select) || (visitedNode instanceof SelectExpressionItem) || (visitedNode instanceof SubSelect) || (visitedNode instanceof WithItem) || (visitedNode instanceof SubJoin) || (visitedNode instanceof LateralSubSelect) || (visitedNode instanceof ParenthesisFromItem) || (visitedNode instanceof Insert) || (visitedNode instanceof Truncate))) {
      pathStack.pop();
    }
    return null;
  }

}
