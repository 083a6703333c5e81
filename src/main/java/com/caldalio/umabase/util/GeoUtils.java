package com.caldalio.umabase.util;

import java.util.ArrayList;

public class GeoUtils {
	
	private static final double RAD_FACTOR = Math.PI / 180.0;
	private static final double MILLION = 1000000.0;

	/**
	 * The sphere radius equals the WGS84 equatorial radius.
	 */
	private static final double EARTH_RADIUS_M=6378137.0;

	public static final int getDistanceM(final double lat_a, final double lng_a, final double lat_b, final double lng_b) {
	 final double a1 = degrees2radians(lat_a);
	 final double a2 = degrees2radians(lng_a);
	 final double b1 = degrees2radians(lat_b);
	 final double b2 = degrees2radians(lng_b);

	 // This is the spherical law of cosines. For identical or very close points, rounding can push
	 // the acos argument just above 1, giving NaN, which Math.round turns into 0.
	 final double t =  Math.acos(Math.sin(a1)*Math.sin(b1) + Math.cos(a1)*Math.cos(b1)*Math.cos(a2-b2));
	 return (int)Math.round(EARTH_RADIUS_M*t);
  	}	

	/**
	 * Returns a list of coordinates: lat1, lng1, lat2, lng2, lat3, lng3.. 
	 * @param pointsEncodedPolyline 
	 * @param numCoordGuess
	 */
	public static ArrayList<Double> decodeGooglePolyline(String pointsEncodedPolyline, int numCoordGuess){
		ArrayList<Double> list = new ArrayList<Double>(numCoordGuess);

		int len = pointsEncodedPolyline.length();
		double lat = 0.0;
		double lng = 0.0;
		int result = 0;
		int shift = 0;
		int coordIndex = 0;

		for (int index = 0; index < len; index++) {
			// This is the Google encoded polyline format: each char minus 63 is a 5-bit chunk, low
			// bits first, and 0x20 marks that more chunks follow.
			int b = pointsEncodedPolyline.charAt(index) - 63;
			// keep the lower 5 bits of the chunk
			result |= b << 27 >>> 27 << shift;
			shift += 5;

			// a chunk without the continuation bit ends the value
			if ((b & 0x20) == 0) {
				int value = result >>> 1;
				// An odd result means a negative value, e.g. result 3 gives ~1 = -2.
				if ((result & 1) == 1) { //take the first bit sign
					value = ~value;
				}

				// The first lat/lng pair is absolute, and every later value is a delta added to
				// the previous one, all in units of 1e-5 degrees.
				if(coordIndex==0){
					lat = ((double)value) / 100000.0;
					list.add(lat);
				}else if(coordIndex == 1){
					lng = ((double)value) / 100000.0;
					list.add(lng);
				}else{
					if(coordIndex % 2 == 0){ //even
						lat += ((double)value) / 100000.0;
						list.add(lat);
					}else{
						lng += ((double)value) / 100000.0;
						list.add(lng);
					}
				}
				++coordIndex;
				result = 0;
				shift = 0;
			}
		}

		return list;
	}

	/**
	 * 
	 * @param encodedWaypoints
	 * @return a double array of decoded lat and lng
	 */
	public static double[] getWaypointsCoords(final String encodedWaypoints){
		// Returns null for empty input or when nothing decodes. 600 only sizes the list.
		ArrayList<Double> result=StringUtils.isEmpty(encodedWaypoints) ? null : decodeGooglePolyline(encodedWaypoints, 600);
		double[] waypoints = null;

		if(result!=null && result.size()>0){
			waypoints = new double[result.size()];

			for(int i=0; i<result.size(); ++i){
				waypoints[i] = result.get(i);
			}
		}

		return waypoints;
	}

	/**
	 * 
	 * @param degrees e.g. geographical lat or lng
	 * @return e.g. the same geo coordinate in micro-degrees (X10^6)
	 */
	public static int coordinateDegrees2Microdegrees(double degrees){
		// The cast truncates toward zero, e.g. 45.1234567 gives 45123456.
		return (int)(degrees * MILLION);
	}

	/**
	 * 
	 * @param microdegrees geo coordinate in micro-degrees (X10^6)
	 * @return the same geo coordinate in degrees
	 */
	public static double coordinateMicrodegrees2Degrees(int microdegrees){
		return ((double)microdegrees)/MILLION;
	}

	private static double degrees2radians(double degrees){
		return degrees * RAD_FACTOR;
	}

}
