/*
 * Pairs an integer feature id with a name. The second constructor sets both, while the no-argument
 * one leaves 0 and null. There are no setters, so the values cannot be changed later.
 */
package com.caldalio.umabase.model.booking;

import java.io.Serializable;

public class ProductTypeTFeature implements Serializable {
	private int idTaxiFeature;
	private String name;

	public ProductTypeTFeature() {
	}

	public ProductTypeTFeature(int _idTaxiFeature,String _name) {
        this.idTaxiFeature = _idTaxiFeature;
        this.name = _name;
	}

	public int getIdTaxiFeature() {
		return idTaxiFeature;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "ProductTypeTFeature{" +
				"idTaxiFeature=" + idTaxiFeature +
				", name='" + name + '\'' +
				'}';
	}
}
