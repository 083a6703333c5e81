package com.caldalio.umabase.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.caldalio.umabase.customization.AppCustomization;

public class Debug {

	/*
	 * TRACE
	 * 
	 * Activa/Desactiva nivel traza.
	 * En el nivel de produccion debe estar a false
	 */
	public static final boolean TRACE = false;
	/*
	 * DEBUG
	 * 
	 * Activa/Desactiva nivel debug general de la app.
	 * En el nivel de produccion debe estar a false para no consumir recursos del sistema
	 */
    public static final boolean DEBUG = false;
    
    /*
     * Debugging parameters
     */
    public static final boolean DEBUG_AUTH = false;
    public static final boolean DEBUG_TZ = false;


	/**
	 * Logs only if DEBUG is on
	 *  
	 * @param s
	 */
	public static void d(String s) {
    	// DEBUG is a compile-time false constant, so d() never logs. i, w and e always log.
    	if (DEBUG) {
            Log.d(getLogTag(), s);
        }
    }
	
    public static void i(String s) {
        Log.i(getLogTag(), s);
    }
    
    public static void w(String s) {
        Log.w(getLogTag(), s);
    }

    public static void w(String s, Throwable t) {
        Log.w(getLogTag(), s, t);
    }

    public static void e(String s) {
        Log.e(getLogTag(), s);
    }

    public static void e(String s, Throwable t) {
        Log.e(getLogTag(), s, t);
    }
	
	private Debug() {
		//Private constructor to avoid unnecesary instantiations of a static utils class
	}

	/**
	 * E.g. {"a", null} gives "LEN=2 <[a], [NULL]>"; a null array gives "-NULL".
	 */
	public static String array2debugString(Object[] oArray) {
	    StringBuilder result = new StringBuilder(64);
	    
        if (oArray==null) {
            result.append("-NULL");
        }else {
        	result.append("LEN=");
            result.append(oArray.length);
            result.append(" <");
            for (int i=0; i<oArray.length; i++) {
                if (i>0) {
                    result.append(", ");
                }
                result.append('[');
                
                Object o = oArray[i];
                if (o==null) {
                    result.append("NULL");
                }else {
                    result.append(o.toString());
                }
                
                result.append(']');
               
            }
            result.append('>');
        }
        
        return result.toString();
	}

	public static String array2debugString(int[] oArray) {
	    StringBuilder result = new StringBuilder(64);
	    
        if (oArray==null) {
            result.append("-NULL");
        }else {
        	result.append("LEN=");
            result.append(oArray.length);
            result.append(" <");
            for (int i=0; i<oArray.length; i++) {
                if (i>0) {
                    result.append(", ");
                }
                result.append('[');
                
                int o = oArray[i];
                result.append(o);
               
                result.append(']');
            }
            result.append('>');
        }
        
        return result.toString();
	}
	
	/**
     * Returns a string with information about the phone
     * @param c
     * @return : Model + OS Version + App version code
     */
    public static String getSystemInfo(final Context c) {
        String deviceModel = Build.MODEL;
        String deviceBrand = Build.MANUFACTURER;
        int apiVer = Build.VERSION.SDK_INT;

        // -1 shows up as APP_VERSION[-1] when the package info cannot be read.
        int appVersionCode = getAppVersionCode(c, -1);

        StringBuilder result = new StringBuilder(256);

        result.append("MODEL[");
        if (deviceBrand != null) {
            result.append(deviceBrand);
            result.append('-');
        }
        if (deviceModel != null) {
            result.append(deviceModel);
        }

        // E.g. "MODEL[Brand-Model] OS_VERSION[30] APP_VERSION[12]".
        result
                .append("] OS_VERSION[").append(apiVer).append(']')
                .append(" APP_VERSION[").append(appVersionCode).append(']');

        return result.toString();
    }
    
    /**
     * Gets the App version code
     * @param c
     * @return the version code or defaultValue if it cannot be read
     */
    public static int getAppVersionCode(final Context c, int defaultValue) {
    	int versionCode = defaultValue;
        try {
            PackageInfo pkgInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionCode = pkgInfo.versionCode;
        }catch(Exception e) {
            Debug.e("Error getting app version code: ", e);
        }
        
        return versionCode;
    }
    
    /**
     * Gets the APP version name (but not the vesion code)
     * @param c
     * @return : the App Versin Name
     */
    public static String getAppVersionName(final Context c) {
    	String versionName = "-";
        try {
            PackageInfo pkgInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        }catch(Exception e) {
            Debug.e("Error getting app version code: ", e);
        }
        
        return versionName;
    }
    
    /**
     * Gets the App version description
     * @param c
     * @return : AppVersionName + App versionCode
     */
    public static String getAppVersionDesc(final Context c) {
    	// A failed lookup yields "? (0)".
    	String versionName = "?";
    	int versionCode = 0;
        try {
            PackageInfo pkgInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionCode = pkgInfo.versionCode;
            versionName = pkgInfo.versionName;
        }catch(Exception e) {
            Debug.e("Error getting app version desc: ", e);
        }
     
        return versionName + " (" + versionCode + ")";
    }

    private static volatile String _LOG_TAG;
    
    /**
     * Synchronized so that concurrent first calls load the tag only once. It is cached only after
     * a successful load; a failure returns "LOG_ERR" uncached, so the next call retries. A null
     * tag from the lookup also causes a retry on every call.
     */
    public static synchronized String getLogTag() {
    	
    	if (_LOG_TAG == null) {
	        try {
	        	_LOG_TAG = AppCustomization.get(null).getDebug_LogTag();
	        } catch (Exception e) {
	            // Uses Log directly because Debug.w calls getLogTag and would recurse.
	            Log.w("LOG_ERR", "Error loading tag");
	            return "LOG_ERR";
	        }
    	}

    	return _LOG_TAG;
    }
    
    /**
     * Convierte el array en un String
     * @param objArray
     * @param separator
     * @return
     */
    public static String deepToString(final Object[] objArray, final String separator) {
		// E.g. {1, 2} with ", " gives "{1, 2}"; null elements are appended as "null".
		final StringBuilder buffer = new StringBuilder(128);
	
		if (objArray == null) {
			buffer.append("NULL");
		} else {
			buffer.append("{");
			for (int i = 0, length = objArray.length; i < length; i++) {
				if (i > 0) {
					buffer.append(separator);
				}
				buffer.append(objArray[i]);
			}
			buffer.append("}");
		}
		
		return buffer.toString();
	} 

    /**
     * Returns a StringBuffer with the exception traces (and its causes) for
     * the specified exception
     * @param sb
     * @param e
     * @return
     */
    public static String formatError(StringBuffer sb, Throwable e) {
    	// Appends to sb and returns its whole contents, including any text already in sb. Each
    	// cause follows "Caused by: " through recursion.
    	sb.append(e.toString());
    	sb.append("\n");
    	
    	StackTraceElement[] arrST = e.getStackTrace();
    	if (arrST!=null) {
    		for (int i=0; i<arrST.length; i++) {
    			sb.append("\tat ");
    			sb.append( arrST[i].toString() );
    			sb.append("\n");
    		}
    	}
    	
    	Throwable t = e.getCause();
    	if (t!=null) {
    		sb.append("Caused by: ");
    		formatError(sb, t);
    	}
    	
    	return sb.toString();
    }
    
    /*
	 * Debugging information buffer; appendDebugInfoLine does not fill it
	 */
	private static volatile StringBuffer debugInfo;
	public static synchronized void appendDebugInfoLine(String infoLine) {
	}
	/**
	 * debugInfo is private and never assigned in this class, so this returns null; callers must
	 * handle that.
	 */
	public static StringBuffer getDebugInfo() {
		return debugInfo;
	}

	/**
	 * Tells if the exceptions should be shown to the user.
	 *
	 * Always returns false
	 *
	 * @return
	 */
	public static boolean showCrashes() {
		return false;
	}
}
