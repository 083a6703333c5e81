package com.caldalio.umabase.geo.geocoding;

import com.caldalio.umabase.controller.AppController;

/**
 * Retorna um endereço texto a partir de coordenadas conhecidas
 * 
 *
 */
public interface IInverseGeoCoder {
	
	/**
	 * Inicializa o geocoder
	 */
	public void init(AppController controller);
	
	/**
	 * Realiza uma consulta no geocoder e obtem o endereco associado ao ponto
	 */
	public String lookup(double lat, double lon);

	/**
	 * Fecha a instancia do geocoder, liberando recursos, caches de dados, etc
	 */
	public void close();
	
}
