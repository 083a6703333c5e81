/*
 * Calls the Maps web services over HttpURLConnection for three jobs: turning coordinates into one
 * address string, turning a text query into a list of typed entries, and estimating driving time
 * and distance between two points. Each public method builds a query URL and appends the API key
 * when one is available. It then opens a connection, which its finally block disconnects. A
 * private parser checks for a 2xx code before reading JSON. init must run first, since every path
 * uses the controller, and the keys are decoded lazily from string resources into volatile fields
 * behind synchronized getters.
 */
package com.caldalio.umabase.geo.google;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.geo.eta.ETAResult;
import com.caldalio.umabase.geo.eta.IGeoETAEngine;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;
import com.caldalio.umabase.geo.geocoding.IGeoCoder;
import com.caldalio.umabase.geo.geocoding.IInverseGeoCoder;
import com.caldalio.umabase.geo.google.beans.GResponseBean;
import com.caldalio.umabase.geo.google.beans.GResult;
import com.caldalio.umabase.model.geo.GeoPoint;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.JSONUtils;
import com.caldalio.umabase.util.Obfuscator;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.caldalio.umabase.util.net.NameValuePair;
import com.caldalio.umabase.util.net.URLEncodedUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the reverse geocoder, forward geocoder and ETA interfaces, sharing the
 * controller and the cached keys.
 */
public class GoogleGeoCoder implements IInverseGeoCoder, IGeoCoder, IGeoETAEngine{

	private AppController controller = null;
	/**
	 * Six decimals plus the point and at least one integer digit already make eight characters, so
	 * the width never pads; the decimal mark still follows the default locale, which callers
	 * replace with a dot.
	 */
	private static final String COORD_PATTERN ="%8.6f";
	/**
	 * The host can be overridden through the google.hosts system property, which is read once when
	 * the class loads.
	 */
	private static final String GOOGLE_GEOCODER_URL_BASE = System.getProperty("google.hosts", "https://maps.googleapis.com") + "/maps/api/geocode/json"; 	
	/**
	 * Positional arguments: formatted latitude, formatted longitude, then the language code.
	 */
	private static final String GOOGLE_INV_GEOCODER_URL_PATTERN = GOOGLE_GEOCODER_URL_BASE+"?latlng=%1$s,%2$s&sensor=true&language=%3$s";
	private static final String ETA_BASE_URL = System.getProperty("google.hosts", "https://maps.googleapis.com") + "/maps/api/distancematrix/json";
	
	/**
	 * Stays null until _decodeAPIKeys succeeds; volatile together with the synchronized getters,
	 * so a decoded value is seen by other threads.
	 */
	private volatile String google_maps_ws_apikey = null;
	private volatile String google_places_ws_apikey = null;
	
	//request params
	private static final String PARAM_ADDRESS = "address";
	private static final String PARAM_SENSOR = "sensor";
	private static final String PARAM_LANG = "language";
	private static final String PARAM_BOUNDS = "bounds";
	private static final String PARAM_KEY = "key";
	
	private static final String RESULT_TYPE_ESTABLISHMENT = "establishment";
	private static final String RESULT_TYPE_SUBWAY_ST = "subway_station";
	private static final String RESULT_TYPE_BUS_ST = "bus_station";
	private static final String RESULT_TYPE_AIRPORT = "airport";
	private static final String RESULT_TYPE_POI = "point_of_interest";
	private static final String RESULT_TYPE_TRAIN_ST = "train_station";
	
	/**
	 * Stripped from the end of formatted addresses by _cleanAddress, tested in this order.
	 */
	private static final String[] SUFFIXES_TO_CLEAR = new String[]{", Spain", ", Espa\u00f1a"};
	
	@Override
	public void init(AppController controller) {
		this.controller = controller;
	}

	/** 
	 * Reverse geocoder
	 */
	@Override
	public String lookup(double latDegrees, double lonDegrees) {
		String reversedAddress = null;
        	
        // Example: in a locale with a decimal comma, 40.416775 formats as 40,416775 and becomes
        // 40.416775 again here.
        String sLat = String.format(COORD_PATTERN, latDegrees).replace(',', '.');
        String sLat2 = String.format(COORD_PATTERN, lonDegrees).replace(',', '.');      	
        // The reverse lookup takes the controller's fleet language, while the forward lookup uses
        // the device's default locale.
        String urlAddr = String.format(GOOGLE_INV_GEOCODER_URL_PATTERN, sLat, sLat2, controller.getFleetLangCode());
        	
        //API key, if configured
        String ak = getGoogleMapsWSAPIKey();
        // With no key, the URL is sent without a key parameter.
        if(ak != null && ak.length()>0){
        	urlAddr = urlAddr + "&key="+ak;
        }
        	        	
        HttpURLConnection conn = null;
            
        try {
            URL url = new URL(urlAddr);
        	conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // A bad code, a parse failure or zero results give null and are tracked inside the
            // parser, so onNetworkOk still follows because the connection itself worked.
            reversedAddress = _processInvGeoCoderResponse(conn);
            controller.onNetworkOk();
                
        } catch(IOException ioe){
            	
        	Debug.e("GoogleInverseGeoCoder:lookup: IO Error!!!", ioe);
        	controller.trackErrorEvent("Google reverse geocoding failed", "Error processing request: "+ioe.getMessage());
            		
        	// Only I/O failures mark the network as failing; the other exceptions below are
        	// tracked but leave the network state untouched.
        	controller.onNetworkError();
                          	
        }catch(Exception e){
            Debug.e("GoogleInverseGeoCoder:lookup: Error!!!", e);
            controller.trackErrorEvent("Google reverse geocoding failed", "Error processing request: "+e.getMessage());
        }finally{
        	// Runs on every path, failures included, so the connection is always released.
        	if(conn!=null) conn.disconnect();
        }

      return reversedAddress;    
	}

	private String _processInvGeoCoderResponse(HttpURLConnection conn) {
		// Stays 0 if reading the code throws, which then falls into the bad-code branch.
		int responseCode = 0;
        String fAddr = null;
        GResponseBean gResponse = null;
        
    	try{
    		responseCode = conn.getResponseCode();
    	}catch(Exception e1){
    		Debug.e("GoogleInverseGeoCoder: Error reading Google response", e1);
    	}
    	
    	if(responseCode >= 200 && responseCode < 300 ){         	        	
        	
    		try{
                BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                gResponse = JSONUtils.readGoogleGeoCoderResponseBean(inputStream);
                
            }catch(Throwable t){
                Debug.e("GoogleInverseGeoCoder: Error parsing JSON response: "+t.getMessage(), t);
            }

        	// Only the first result is used, with its country suffix removed by _cleanAddress.
        	if(gResponse!=null && gResponse.results.length>0){
        		fAddr = _cleanAddress(gResponse.results[0].formatted_address);
			}else{
				// A parse failure also lands here and is tracked as zero results.
				controller.trackErrorEvent("Google reverse geocoding has 0 results", "No results");
			}
        }else{
        	Debug.e("GoogleInverseGeoCoder: Bad response code: "+responseCode);
        	controller.trackErrorEvent("Google reverse geocoding failed", "Bad response code: "+responseCode);
        }
    
        return fAddr;
	}

	@Override
	public GeoCoderResult lookup(String query, double approxLatDegrees, double approxLonDegrees, GeoPoint boundsStart,
								 GeoPoint boundsEnd, boolean onlyFirstResult, int originalPOIType) throws Exception {

		URL url = null;
		HttpURLConnection conn = null;

		GeoCoderResult res = null;

		List<NameValuePair> qparams = new ArrayList<>(5);
		qparams.add(new NameValuePair(PARAM_SENSOR, "true"));
		// The raw query is passed in; URLEncodedUtils.format encodes it along with every other
		// value.
		qparams.add(new NameValuePair(PARAM_ADDRESS, query));
		qparams.add(new NameValuePair(PARAM_LANG, Locale.getDefault().getLanguage()));
		
		//bounds
		if(boundsEnd!=null && boundsStart!=null){
			
			String latStart = String.format(COORD_PATTERN, boundsStart.getLatDegrees()).replace(',', '.');
			String lonStart = String.format(COORD_PATTERN, boundsStart.getLonDegrees()).replace(',', '.');
			String latEnd = String.format(COORD_PATTERN, boundsEnd.getLatDegrees()).replace(',', '.');
        	String lonEnd = String.format(COORD_PATTERN, boundsEnd.getLonDegrees()).replace(',', '.');
        	
        	StringBuilder sb = new StringBuilder(11+11+11+4+5);
        	// Produces latStart,lonStart|latEnd,lonEnd, e.g.
        	// 40.300000,-3.900000|40.600000,-3.500000; bounds are sent only when both corners are
        	// given, and the builder capacity is only an initial size.
        	sb.append(latStart).append(',').append(lonStart).append('|').append(latEnd).append(',').append(lonEnd);
        	
        	qparams.add(new NameValuePair(PARAM_BOUNDS, sb.toString()));
		}
		
		//API key, if configured
    	String ak = getGoogleMapsWSAPIKey();
    	if(ak != null && ak.length()>0){
    		qparams.add(new NameValuePair(PARAM_KEY, ak));
    	}
		
		String urlAddr = GOOGLE_GEOCODER_URL_BASE+"?"+ URLEncodedUtils.format(qparams, "UTF-8");
		// Built outside the try, so a malformed URL propagates to the caller instead of being
		// logged.
		url = new URL(urlAddr);

		try {
			conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // Null means a bad or unreadable response code; an empty result means a 2xx reply with
            // nothing usable.
            res = _processGeoCoderResponse(conn);	            
            controller.onNetworkOk();
		}catch(IOException ioe){
			controller.onNetworkError();
			Debug.e("GoogleGeoCoder:lookup: IO  Error!!!", ioe);		
		}catch(Exception e){
			Debug.e("GoogleGeoCoder:lookup: Error!!!", e);
		}
		finally{						
			if(conn!=null) conn.disconnect();
		}

		return res;
	}	

	private GeoCoderResult _processGeoCoderResponse(HttpURLConnection conn) {
		int responseCode = 0;
        GResponseBean gResponse = null;
        GeoCoderResult  geoRes = null;
       
    	try{
    		responseCode = conn.getResponseCode();
    		
    	}catch(Exception e){
    		Debug.e("GoogleGeoCoder: Error processing Google geocoder response");
    	}
    	
    	if(responseCode >= 200 && responseCode < 300){         	
        	
    		try{    			
                BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
                gResponse = JSONUtils.readGoogleGeoCoderResponseBean(inputStream);
            }catch(Throwable t){
                Debug.e("GoogleGeoCoder: Error parsing JSON response: "+t.getMessage(), t);
            }    	
        	
        	// Created for any 2xx reply, so a parse failure still yields an empty result rather
        	// than null.
        	geoRes = new GeoCoderResult();
        	
        	if(gResponse!=null && gResponse.results.length>0){        		
        		        		
				for(int i = 0; i< gResponse.results.length; i++){
					GResult gr = gResponse.results[i];
				
					//we ignore entries without address or geo-coordinates
					if(!ValidationUtils.isNoEmpty(gr.formatted_address) || gr.geometry==null || gr.geometry.location==null) continue;
					
					String addr = _cleanAddress(gr.formatted_address);					
					
					GeoCoderResultEntry ge = new GeoCoderResultEntry();
					ge.setType(GeoCoderResultEntry.TYPE_GEOCODERENGINE);
					ge.setTitle(addr);
					ge.setDescriptionForTaxi(addr);
					ge.setCoords(GeoPoint.buildFromDegrees(gr.geometry.location.lat, gr.geometry.location.lng));
					
					// Each flag is true when the result's types array holds the matching type
					// string, so one result can set several flags.
					ge.setAirport(isAirport(gr));
					ge.setTrainStation(isTrainStation(gr));
					ge.setSubwayStation(isSubwayStation(gr));
					ge.setBusStation(isBusStation(gr));
					ge.setEstablishment(isEstablishment(gr));
					ge.setPOI(isPOI(gr));

					geoRes.addEntry(ge);					
				}          
        	}
        	
        }else{
        	Debug.e("GoogleGeoCoder: Bad response code: "+responseCode);
        }
    
        return geoRes;
	}

	/**
	 * Cleans passed address string, returns it cleaned
	 */
	private String _cleanAddress(String addr) {

		// Null and addresses of twelve characters or fewer are returned unchanged.
		if(addr==null || addr.length()<=(3+8+1))return addr;
				
		// Each suffix is tested once, in array order, against the possibly already shortened
		// string; e.g. "Calle Mayor 1, Madrid, Spain" becomes "Calle Mayor 1, Madrid".
		for(int i=0; i<SUFFIXES_TO_CLEAR.length;i++){
			String s = SUFFIXES_TO_CLEAR[i];
			if(addr.endsWith(s)){
				addr = addr.substring(0, addr.length()-s.length());
			}
		}
		
		return addr;
	}

	
	private boolean isEstablishment(GResult entry){	
		return _containsType(entry.types, RESULT_TYPE_ESTABLISHMENT);
	}
	
	private boolean isBusStation(GResult entry){	
		return _containsType(entry.types, RESULT_TYPE_BUS_ST);
	}
	
	private boolean isSubwayStation(GResult entry){	
		return _containsType(entry.types, RESULT_TYPE_SUBWAY_ST);
	}
	
	private boolean isTrainStation(GResult entry){	
		return _containsType(entry.types, RESULT_TYPE_TRAIN_ST);
	}
	
	private boolean isAirport(GResult entry){	
		return _containsType(entry.types, RESULT_TYPE_AIRPORT);
	}
	
	private boolean isPOI(GResult entry){	
		return _containsType(entry.types, RESULT_TYPE_POI);
	}
	
	/**
	 * Returns false for a null or empty array and stops scanning at the first exact,
	 * case-sensitive match.
	 */
	private boolean _containsType(String[] entrys, String type){
		boolean res = false;
		if(entrys!=null && entrys.length>0){
			for (int i = 0; !res && i < entrys.length; i++) {
				res = type.equals(entrys[i]);
			}
		}
		return res;
	}
	
	@Override
	public ETAResult calculateETA(double lat0, double lon0, double lat1, double lon1) throws Exception {
		URL url = null;
		HttpURLConnection conn = null;
		ETAResult res = null;

		List<NameValuePair> qparams = new ArrayList<>(2);
		// Plain concatenation uses Double.toString, which always writes a dot, so no comma
		// replacement is needed here, unlike the geocoder paths.
		qparams.add(new NameValuePair("origins", lat0+","+lon0));
		qparams.add(new NameValuePair("destinations", lat1+","+lon1));
		qparams.add(new NameValuePair(PARAM_SENSOR, "true"));
		// Driving mode and metric units are fixed for every request.
		qparams.add(new NameValuePair("mode", "driving"));
		qparams.add(new NameValuePair("units", "metric"));
		
		//API key, if configured
    	String ak = getGoogleMapsWSAPIKey();
    	if(ak != null && ak.length()>0){
    		qparams.add(new NameValuePair(PARAM_KEY, ak));
    	}
	
		String urlAddr = ETA_BASE_URL+"?"+ URLEncodedUtils.format(qparams, "UTF-8");
		url = new URL(urlAddr);

		try {
			conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            int code = 0;
            
            try{
            	code = conn.getResponseCode();
            }catch(Exception e){
            	Debug.e("GoogleGeoCoder: Error processing eta response", e);
            }

            // Any non-2xx code, including 0 from a failed read, leaves res null.
            if(code>=200 && code<300){
            	try{
            		String resp = StringUtils.readString(new BufferedInputStream(conn.getInputStream(), 1024), 1024, 1024, "UTF-8");
            		res = _parseETAResult(resp);
            	}catch(Throwable t){
            		Debug.e("GoogleGeoCoder: Error parsing JSON response", t);
            	}
            }else{
            	Debug.e("GoogleGeoCoder: Bad response code: "+code);
            }	            
		}catch(Exception e){
			Debug.e("GoogleGeoCoder: Error executing request", e);
		}finally{						
			if(conn!=null) conn.disconnect();
		}

		return res;
	}

	/**
	 * Reads only the first row and its first element, which matches the single origin and
	 * destination sent. Returns null and logs why whenever a status isn't OK or a level is empty;
	 * a missing key throws JSONException, which calculateETA catches.
	 */
	private ETAResult _parseETAResult(String response) throws JSONException {
		JSONObject obj = new JSONObject(response);
		String status = obj.getString("status");
		ETAResult res = null;
		
		if("OK".equals(status)){	
			JSONArray rows = obj.getJSONArray("rows");
			if(rows.length()>0){
				JSONObject row = rows.getJSONObject(0);
				JSONArray rdatas = null;
				if(row!=null){
					rdatas = row.getJSONArray("elements");
				}
				if(rdatas!=null){
					if(rdatas.length()>0){
						JSONObject rdata = rdatas.getJSONObject(0);
						if(rdata!=null){
							String sin = rdata.getString("status");
							if("OK".equals(sin)){
								JSONObject distance = rdata.getJSONObject("distance");
								JSONObject duration = rdata.getJSONObject("duration");
								
								long distValue = distance.getLong("value");
								long timeValue = duration.getLong("value");
								
								// The duration value goes to the constructor, and the distance
								// value is stored as metres.
								res = new ETAResult(timeValue);
								res.setDistanceM(distValue);
								
							}else{
								Debug.e("GoogleGeoCoder: Route data status is not ok: "+sin);
							}
						}else{
							Debug.e("GoogleGeoCoder: Route data is non parseable");
						}
					}else{
						Debug.e("GoogleGeoCoder: JSON row contains no route data");
					}
				}else{
					Debug.e("GoogleGeoCoder: Route row data is non parseable");
				}
			}else{			
				Debug.e("GoogleGeoCoder: JSON contains no route data");
			}	
		}else{
			Debug.e("GoogleGeoCoder: Bad status in Json obj: "+status);
		}
		
		return res;
	}

	@Override
	public void close() {
		//do nothing
	}
	
	/**
	 * Decodes lazily; if no encoded key is configured or decoding fails, the field stays null and
	 * every later call tries decoding again.
	 */
	synchronized public String getGoogleMapsWSAPIKey() {	
		if(google_maps_ws_apikey==null){
			_decodeAPIKeys();
		}
		return google_maps_ws_apikey;
	}
	
	synchronized public String getPlacesWSAPIKey(){
		// Skips decoding once the maps key is set, so a places key that isn't configured returns
		// null with no retry.
		if(google_places_ws_apikey==null && google_maps_ws_apikey==null){
			_decodeAPIKeys();
		}
		return google_places_ws_apikey;
	}
	
	private void _decodeAPIKeys() {
		
		String encKey = controller.getString(R.string.custom_googlemapsWS_encoded_apikey);
		if(encKey != null && encKey.length()>0){
            
			try {
				Obfuscator ob = Obfuscator.createtAPIKeyObfuscator(controller.getApplication().getPackageName());
				google_maps_ws_apikey = ob.unobfuscateApiKey(encKey);
				String encPK = controller.getString(R.string.custom_googleplaces_encoded_apikey);
				if(StringUtils.isNoEmpty(encPK) ){
					google_places_ws_apikey = ob.unobfuscateApiKey(encPK);
				}	
			} catch (Exception e) {
				Debug.e("Error decoding APIKey", e);
			} 			            
		}
		
	}

}
