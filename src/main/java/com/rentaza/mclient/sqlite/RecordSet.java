/*
 * Holds one query's page control and its record list, each stored by its own setter without
 * checks.
 */
package com.rentaza.mclient.sqlite;

import java.util.List;

/**
 * 查询数据集：翻页控制和查询到的记录
 */
public class RecordSet {
	/** 翻页控制 */
	private PageControl pageControl;
	/** 记录列表，每条记录是字段名到值的Map */
	private List recordList;

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setRecordList(List recordList) {
		this.recordList = recordList;
	}
}
