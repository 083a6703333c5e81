package com.caldalio.umabase.geo.geocoding;

/**
 * GeoCoders que precisam de um pre-carregamento antes de serem usados.
 */
public interface ILazyGeoCoder extends IGeoCoder {


    /**
     * Prepara o geocoder para ser utilizado, limpando caches de dados, arquivos temporarios, etc.
     */
    public void prepare();

}
