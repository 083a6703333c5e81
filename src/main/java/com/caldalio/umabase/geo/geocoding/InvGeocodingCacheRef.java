package com.caldalio.umabase.geo.geocoding;

/**
 * Representacao de um ponto para cache (mapa), de tal modo que para um certo
 * espaco ao redor do raio da celula o resultado eh o mesmo. Este espaco
 * eh definido na constante
 * 
 *
 */
public class InvGeocodingCacheRef {

	//tolerancia em graus para considerar duas coordenadas iguais
	private static final double MAX_DELTA_COORD_DEGREES = 0.00005;

	/**
	 * Computed once in the constructor, since lat and lon are final.
	 */
	private final int _hashcode;
	private final double lat;
	private final double lon;

	public InvGeocodingCacheRef(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
		this._hashcode = this._calcHash();
	}
	
	private int _calcHash(){
		// equals() compares with a tolerance, so points in different cells can be equal;
		// only a single shared hash value is consistent with that comparison.
		return 0;
	}
	
	@Override
	public int hashCode() {
		return this._hashcode;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if(o!=null){
			if(o instanceof InvGeocodingCacheRef){
				//testando bounds
				InvGeocodingCacheRef otherRef = ((InvGeocodingCacheRef) o);
				
				if (this.eqCoord(this.lat, otherRef.lat)
						&& this.eqCoord(this.lon, otherRef.lon)) {
					equal = true;
				}
			}
		}
		return equal;
	}
	
	/**
	 * 0.00005 degrees is about 5.5 m of latitude, applied separately to each axis.
	 */
	private boolean eqCoord(double lat1, double lat2) {
		return Math.abs(lat1-lat2) <= MAX_DELTA_COORD_DEGREES;
	}
	
	/**
	 * The (int) cast truncates toward zero, so -0.005 and 0.005 both fall in cell 0, making that
	 * cell span from -0.008 to 0.008.
	 */
	private int _roundCoord(double coord){
		//agrupa a coordenada em celulas de 0.008 graus
		return (int) (coord / 0.008);
	}

	@Override
	public String toString() {
		return "InvGeocodingCacheRef{" +
				"_hashcode=" + _hashcode +
				", lat=" + lat +
				", lon=" + lon +
				'}';
	}
	
}
