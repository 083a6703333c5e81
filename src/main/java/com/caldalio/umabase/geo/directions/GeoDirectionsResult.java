/*
 * Holds one computed route: travel duration in seconds, distance in metres, the overview polyline
 * both encoded and as decoded points, and whether the route avoids tolls. All values are set once
 * by the constructor and read through getters.
 */
package com.caldalio.umabase.geo.directions;

import java.util.Arrays;

public class GeoDirectionsResult {

	private final int durS;
	private final int distM;
	private final double overviewPolylinePoints[];
	private final String encodedOverviewPolyline;
	private final boolean avoidingTolls;

	/**
	 * The points argument comes after the encoded string, unlike the field order. The array
	 * reference is stored as given, so later changes to it by the caller show through
	 * getOverviewPolylinePoints.
	 */
	public GeoDirectionsResult(int durS, int distM, String encodedOverviewPolyline, double[] overviewPolylinePoints, boolean avoidingTolls) {
		this.durS = durS;
		this.distM = distM;
		this.overviewPolylinePoints = overviewPolylinePoints;
		this.encodedOverviewPolyline = encodedOverviewPolyline;
		this.avoidingTolls = avoidingTolls;
	}

	public int getDistanceM() {
		return this.distM;
	}

	/**
	 * Duration in seconds.
	 */
	public int getDurationS() {
		return this.durS;
	}

	public String getEncodedOverviewPolyline() {
		return this.encodedOverviewPolyline;
	}

	public double[] getOverviewPolylinePoints() {
		return overviewPolylinePoints;
	}

	public boolean isAvoidingTolls() {
		return avoidingTolls;
	}

		@Override
	public String toString() {
		// The encoded polyline is left out here; only the decoded points are printed.
		return "GeoDirectionsResult{" +
				"durS=" + durS +
				", distM=" + distM +
				", avoidingTolls="+avoidingTolls+
				", overviewPolylinePoints=" + Arrays.toString(overviewPolylinePoints) +
				'}';
	}

}
