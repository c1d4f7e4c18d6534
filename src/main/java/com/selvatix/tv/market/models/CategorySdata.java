/*
 * Serializable type with no fields of its own.
 */
package com.selvatix.tv.market.models;

import java.io.Serializable;

/**
 * 子分类布局分组数据
 */
public class CategorySdata implements Serializable {

	private static final long serialVersionUID = 1L;
}
