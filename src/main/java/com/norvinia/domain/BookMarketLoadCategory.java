/*
 * Four load categories; the shown code gives them no behaviour.
 */
package com.norvinia.domain;

public enum BookMarketLoadCategory {
	CATEGORY, BESTBOOK, BOOKBYCATEGORY, BOOKMOSTREAD
}
