package com.caldalio.umabase.geo.geocoding;

import com.caldalio.umabase.model.geo.GeoPoint;
import com.caldalio.umabase.model.user.FavAddress;

/**
 * Armazena uma entrada do resultado de uma busca na base de enderecos. Alem do
 * <Code>title</Code> da localizacao armazena uma <Code>subtitle</Code> com dados 
 * adicionais e podem ser apresentados na UI, e o <Code>descriptionForTaxi</Code> 
 * que indica informacao relevante para o taxista executar o servico.
 * 
 *
 */
public class GeoCoderResultEntry {
	
	/**
	 * Coordenadas desta entrada
	 */
	private volatile GeoPoint coords;
	
	/**
	 * Flag que indica se o ponto representado por esta entrada eh um aeroporto
	 */
	private boolean isAirport;

	/**
	 * Flag que indica se o ponto representado por esta entrada eh uma estacao de metro
	 */
	private boolean isSubwayStation;
	
	/**
	 * Flag que indica se o ponto representado por esta entrada eh uma estacao de trem
	 */
	private boolean isTrainStation;
	
	/**
	 * Flag que indica se o ponto representado por esta entrada eh uma estacao de onibus
	 */
	private boolean isBusStation;
	
	/**
	 * Flag que indica se o ponto representado por esta entrada eh um estabelecimento
	 */
	private boolean isEstablishment;
	
	/**
	 * Indica se a entrada eh um POI
	 */
	private boolean isPOI;
	
	/**
	 * Título que será apresentado
	 */
	private CharSequence title;
	
	/**
	 * URL do ícone da entrada
	 */
	private String iconURL;

	
	/**
	 * Not printed by toString or toDebugString.
	 */
	private FavAddress favAddress;
	
	/**
	 * Identificador do POI armazenado no servidor
	 */
	private long idPoi;
	
	/**
	 * Referencia ao POI da plataforma externa, GPlaces, Foursquare etc.
	 */
	private String externalReference;

	/**
	 * Partes adicionais da informacao, abaixo do titulo, normalmente alinhado
	 * a esquerda e inferior em cor mais clara.
	 */
	private CharSequence subtitle;
	
	/**
	 * Informacoes adicionais que serao enviadas para o motorista.
	 */
	private volatile CharSequence descriptionForTaxi;


	/**
	 * Resolvedor de coordenadas para esta entrada, para quando ainda nao as temos. Exemplo quando sao dados
	 * do Foursquare o resolvedor pode ser um HTTP request para buscar o JSON do venue com detalhes do endereco
	 * como as coordenadas.
	 */
	private IGeoCoderResultEntryCoordResolver coordsResolver;

	/**
	 * Este campo tem valores com as constantes TYPE_*
	 * 
	 * 
	 */
	private int type;
	
	//Indicam o tipo da entrada
	/**
	 * Endereco representando o local do usuario logo ao comecar a tela de localizacao. Este
	 * endereco tera inicialmente as coordenadas apenas, e precisa ser resolvido para ter o endereco
	 * texto associado. 
	 */
	public static final int TYPE_USER_LOCATION = 0;

	/**
	 * Favoritos do usuário
	 */
	public static final int TYPE_FAVORITE = 1;

	/**
	 * Obtidos buscando nos nomes de contato 
	 */
	public static final int TYPE_CONTACTADDRESS = 2;

	/**
	 * Pontos buscados POIs, que sao baixados por intersecao da area do usuario 
	 * com os POIs do servidor
	 */
	public static final int TYPE_POI = 3;
	
	/**
	 * Endereco vindo do Foursquare
	 */
	public static final int TYPE_FOURSQUARE = 4;

	/**
	 * Recently used addresses
	 */
	public static final int TYPE_RECENTLY_USED_ADDRESS = 5;
	
	/**
	 * Vindos da search engine legada. Ainda nao possuem coordenadas e por
	 * isso normalmente eh necessario uma request HTTP no GeoCoder (Google, Here, etc.)
	 * para obter
	 */
	public static final int TYPE_SUGGESTION = 6;

	/**
	 * Resultado obtido pela API do GeoCoder.
	 */
	public static final int TYPE_GEOCODERENGINE = 7;

	/**
	 * No setter checks that type holds one of these constants, and the default 0 reads as
	 * TYPE_USER_LOCATION when setType is never called.
	 */
	public static final int TYPE_SEARCH_ON_MAP = 8;

	public void setTitle(CharSequence title) {
		this.title = title;
	}
	/**
	 * coords is volatile, so a value written by a resolver on a background thread is visible to
	 * other readers without locking.
	 */
	public void setCoords(GeoPoint coords){
		this.coords = coords;
	}
	public CharSequence getTitle() {
		return title;
	}
	public GeoPoint getCoords(){
		return coords;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public CharSequence getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(CharSequence subtitle) {
		this.subtitle = subtitle;
	}
	public CharSequence getDescriptionForTaxi() {
		return descriptionForTaxi;
	}
	/**
	 * descriptionForTaxi is volatile for the same reason as coords.
	 */
	public void setDescriptionForTaxi(CharSequence descriptionForTaxi) {
		this.descriptionForTaxi = descriptionForTaxi;
	}
	
	
	public void setAirport(boolean isAirport){
		this.isAirport = isAirport;
	}
	public void setSubwayStation(boolean isSubwayStation){
		this.isSubwayStation = isSubwayStation;
	}
	public void setTrainStation(boolean isTrainStation){
		this.isTrainStation = isTrainStation;
	}	
	public void setBusStation(boolean isBusStation){
		this.isBusStation = isBusStation;
	}
	public void setEstablishment(boolean isEstablishment){
		this.isEstablishment = isEstablishment;
	}
	public boolean isAirport() {
		return isAirport;
	}
	public boolean isSubwayStation() {
		return isSubwayStation;
	}
	public boolean isTrainStation() {
		return isTrainStation;
	}
	public boolean isBusStation() {
		return isBusStation;
	}
	public boolean isEstablishment() {
		return isEstablishment;
	}

	/**
	 * This flag is independent of type: nothing here keeps isPOI in step with TYPE_POI, nor the
	 * airport and station flags with each other.
	 */
	public void setPOI(boolean poi) {
		this.isPOI = poi;
	}

	public boolean isPOI() {
		return isPOI;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getIconURL() {
		return iconURL;
	}

	/**
	 * The value is 0 until setIdPoi is called.
	 */
	public long getIdPoi() {
		return this.idPoi;
	}

	public void setIdPoi(long idPoi) {
		this.idPoi = idPoi;
	}

	public void setExternalReference(String externalReference) {
		this.externalReference = externalReference;
	}

	public String getExternalReference() {
		return externalReference;
	}

	/**
	 * Nothing in this class calls the resolver or copies its result into coords; that is left to
	 * whoever holds the entry.
	 */
	public void setCoordsResolver(IGeoCoderResultEntryCoordResolver coordsResolver) {
		this.coordsResolver = coordsResolver;
	}

	public IGeoCoderResultEntryCoordResolver getCoordsResolver() {
		return coordsResolver;
	}

	public String getDescriptionForTaxiStr() {
		return descriptionForTaxi==null ? null : descriptionForTaxi.toString();
	}

	public String getTitleStr() {
		// Copying the field into a local means the null check and the toString call use the same
		// reference even if setTitle runs in between.
		CharSequence title = this.title;
		return title==null ? null : title.toString();
	}

	/**
	 * The backing field is declared further down; Java allows this.
	 */
	public void setFromGooglePlacesAPI(boolean fromGooglePlacesAPI) {
		this.fromGooglePlacesAPI = fromGooglePlacesAPI;
	}

	public boolean isFromGooglePlacesAPI() {
		return fromGooglePlacesAPI;
	}

	/**
	 * Indica que o endereço não está resolvido. Para UNRESOLVED é necessária uma pesquisa reversa (VIA GEOCODER)
	 */
	private volatile boolean unresolvedUserLocation;

	/**
	 * Flag que indica se o endereco obtido pela API do google places
	 */
	private boolean fromGooglePlacesAPI;

	/**
	 * This is the short form. toDebugString adds coords, the flags, icon, ids and resolver.
	 * Neither prints favAddress, unresolvedUserLocation or fromGooglePlacesAPI.
	 */
	@Override
	public String toString() {
		return "Entry{" +
				"title=" + title +
				", type=" + type +
				", subtitle=" + subtitle +
				", descriptionForTaxi=" + descriptionForTaxi +
				'}';
	}

	public String toDebugString(){
		return "GeoCoderResultEntry{" +
				"title=" + title +
				", coords=" + coords +
				", isAirport=" + isAirport +
				", isSubwayStation=" + isSubwayStation +
				", isTrainStation=" + isTrainStation +
				", isEstablishment=" + isEstablishment +
				", isBusStation=" + isBusStation +
				", isPOI=" + isPOI +
				", type=" + type +
				", subtitle=" + subtitle +
				", descriptionForTaxi=" + descriptionForTaxi +
				", iconURL='" + iconURL + '\'' +
				", idPoi=" + idPoi +
				", externalReference='" + externalReference + '\'' +
				", coordsResolver=" + coordsResolver +
				'}';
	}

	public FavAddress getFavAddress() {
		return favAddress;
	}

	public void setFavAddress(FavAddress favAddress) {
		this.favAddress = favAddress;
	}

	/**
	 * This field is volatile, so a change made on one thread, such as after the reverse lookup, is
	 * seen by others.
	 */
	public void setUnresolvedUserLocation(boolean unresolvedUserLocation) {
		this.unresolvedUserLocation = unresolvedUserLocation;
	}

	public boolean isUnresolvedUserLocation() {
		return unresolvedUserLocation;
	}
}
