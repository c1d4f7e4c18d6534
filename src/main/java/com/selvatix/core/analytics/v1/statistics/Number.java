/*
 * An empty class. Within this package the plain name Number refers to it, not to java.lang.Number.
 */
package com.selvatix.core.analytics.v1.statistics;

public class Number {
}
