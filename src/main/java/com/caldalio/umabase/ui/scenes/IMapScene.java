/*
 * Lets other code read a map scene's current camera position, the mobility vehicles it holds and
 * its transit stops; each of the two lists is requested with an age limit and a maximum size.
 */
package com.caldalio.umabase.ui.scenes;

import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;

/**
 * Propios de los mapas con extensión para movilidad/transporte
 */
public interface IMapScene {

	public CameraPosition getCurrentMapCameraPosition();
	public MobilityVehicleList getCurrentMapMobilityVehicles(long ageLimit, long maxSize);
	public ArrayList<TransitBusStop> getCurrentMapTransitStops(long ageLimit, long maxSize);
}
