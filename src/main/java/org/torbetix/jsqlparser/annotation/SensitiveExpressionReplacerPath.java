package org.torbetix.jsqlparser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a deparser visit method whose node pushes a label onto the path stack. A non-empty value
 * is pushed in place of the label taken from the node's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SensitiveExpressionReplacerPath {
  String value() default "";
}
