package com.caldalio.umabase.geo.geocoding;

import java.util.ArrayList;

/**
 * Resultado de uma busca na base de enderecos. Armazena justamente a lista de 
 * entries.
 * 
 * 
 */
public class GeoCoderResult {
	private ArrayList<GeoCoderResultEntry> entries;
	
	/**
	 * Adiciona uma nova entrada
	 */
	public void addEntry(GeoCoderResultEntry entry){
		// The list is created on the first add, with room for 4 entries before it grows.
		if(entries==null)
			entries = new ArrayList<GeoCoderResultEntry>(4);
		
		entries.add(entry);
	}
	
	/**
	 * Returns null, not an empty list, when no entry was ever added.
	 */
	public ArrayList<GeoCoderResultEntry> getEntries(){
		return this.entries;
	}

	@Override
	public String toString() {
		return "GeoCoderResult{" +
				"entries=" + entries +
				'}';
	}
}
