/*
 * Holds the order, paging and route options that RouteTrackingDAO.listChunks turns into ORDER BY,
 * LIMIT and WHERE clauses.
 */
package com.caldalio.umabase.dao;

public class TrackingLocationsChunkFilter {

	/**
	 * Has no default; listChunks concatenates it directly, so it must be set before use.
	 */
	private String orderField;
	private boolean orderASC;
	/**
	 * Zero, the default, means no limit; offset only applies when this is positive.
	 */
	private int maxRecords;
	private int offset = 0;
	private long routeId = 0; // por defecto sin filtro

	/**
	 * Leaves routeId at 0, so the last chunk is taken across all routes.
	 */
	public static TrackingLocationsChunkFilter createLastRecordFilter() {

		TrackingLocationsChunkFilter filter = new TrackingLocationsChunkFilter();
		filter.setMaxRecords(1);
		filter.setOrderASC(false);
		filter.setOrderField(RouteTrackingDAO.COL_ID);
		return filter;
	}

	public String getOrderField() {
		return orderField;
	}

	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}

	public boolean isOrderASC() {
		return orderASC;
	}

	public void setOrderASC(boolean orderASC) {
		this.orderASC = orderASC;
	}

	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public long getRouteId() {
		return routeId;
	}

	public void setRouteId(long routeId) {
		this.routeId = routeId;
	}

}
