/*
 * Holds one Jackson ObjectMapper, configured once in the static initializer, plus typed readers
 * built from it, and exposes static helpers that parse JSON text or streams into model beans and
 * write beans back to JSON. The mapper is set up to be lenient: unknown, ignored or unresolvable
 * input is skipped instead of failing, and nulls are left out when writing. Readers for the three
 * Google response types are created once and reused by their helpers, while the other helpers call
 * the mapper directly.
 */
package com.caldalio.umabase.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.caldalio.umabase.geo.google.beans.GPlacesTextSearchResponseBean;
import com.caldalio.umabase.geo.google.beans.GResponseBean;
import com.caldalio.umabase.geo.google.beans.GoogleDirectionsRouteResponse;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.qoob.QoobVehicleModel;
import com.caldalio.umabase.model.routes.RouteTrackingConfigMap;
import com.caldalio.umabase.model.transit.TransitTicket;

import java.io.IOException;
import java.io.InputStream;

public class JSONUtils {
	/**
	 * Public and shared by every helper here, so any later configure call changes parsing and
	 * writing for all of them.
	 */
	public static final ObjectMapper MAPPER;
	/**
	 * ObjectReader instances are immutable, so these can be shared across threads without locking.
	 */
	private static final ObjectReader GOOGLE_GEOCODER_RESPONSE_READER, G_PLACES_TEXTSEARCH_RESPONSE_READER, G_DIRECTIONS_RESPONSE_READER;

	static {
		// With ACCEPT_SINGLE_VALUE_AS_ARRAY a lone object still reads into the array helpers, so
		// readBookingsList on a single JSON object returns a one-element array; an empty string
		// for an object field becomes null, a JSON null for a primitive keeps its default, beans
		// with no properties write as {}, and null fields and map values are dropped when writing.
		MAPPER = new ObjectMapper()
			.configure(SerializationFeature.INDENT_OUTPUT, false)
			.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setSerializationInclusion(JsonInclude.Include.NON_NULL)
			.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true)
			.configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false)
			.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false)
			.configure(DeserializationFeature.EAGER_DESERIALIZER_FETCH, true)
			.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
			.configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false)
			.configure(DeserializationFeature.FAIL_ON_UNRESOLVED_OBJECT_IDS, false)
			.addHandler(new PermissiveDeserializationProblemHandler());

		// EAGER_DESERIALIZER_FETCH makes each reader look up its root deserializer here, while the
		// class initializes, rather than on the first read.
		GOOGLE_GEOCODER_RESPONSE_READER = MAPPER.readerFor(GResponseBean.class);
		G_PLACES_TEXTSEARCH_RESPONSE_READER = MAPPER.readerFor(GPlacesTextSearchResponseBean.class);
		G_DIRECTIONS_RESPONSE_READER = MAPPER.readerFor(GoogleDirectionsRouteResponse.class);
	}

	public static <T> T readBean(InputStream inputStream, Class<T> clazz) throws Throwable {
		return MAPPER.readValue(inputStream, clazz);
	}

	/**
	 * Parses the String itself as JSON text.
	 */
	public static <T> T readBean(String inputStream, Class<T> clazz) throws Throwable {
		return MAPPER.readValue(inputStream, clazz);
	}

	public static BookingAddress[] readBookingAddressList(final String s) throws Throwable {
		return MAPPER.readValue(s, BookingAddress[].class);
	}

	public static Booking[] readBookingsList(final String s) throws Throwable {
		return MAPPER.readValue(s, Booking[].class);
	}

	public static ParkingBooking[] readParkingBookingsList(final String s) throws Throwable {
		return MAPPER.readValue(s, ParkingBooking[].class);
	}

	/**
	 * Goes through the prebuilt reader, so the target type is fixed to GResponseBean.
	 */
	public static GResponseBean readGoogleGeoCoderResponseBean(final InputStream input) throws Throwable {
		return GOOGLE_GEOCODER_RESPONSE_READER.readValue(input);
	}

	public static GResponseBean readGoogleGeoCoderResponseBean(final String input) throws Throwable {
		return GOOGLE_GEOCODER_RESPONSE_READER.readValue(input);
	}

	public static byte[] writeBean(final Object object) throws Exception {
		return MAPPER.writeValueAsBytes(object);
	}

	public static String toJsonString(final Object object) throws Exception {
		return MAPPER.writeValueAsString(object);
	}

	public static GPlacesTextSearchResponseBean readGPlacesTextSearchResponseBean(final InputStream input) throws Exception {
		return G_PLACES_TEXTSEARCH_RESPONSE_READER.readValue(input);
	}

	public static GPlacesTextSearchResponseBean readGPlacesTextSearchResponseBean(final String input) throws Exception {
		return G_PLACES_TEXTSEARCH_RESPONSE_READER.readValue(input);
	}

	public static GoogleDirectionsRouteResponse readGoogleDirectionsRouteResponseBean(final InputStream input) throws Exception {
		return G_DIRECTIONS_RESPONSE_READER.readValue(input);
	}

	public static MobilityBooking[] readMobilityBookingsList(String connectionOutput) throws Exception {
		return MAPPER.readValue(connectionOutput, MobilityBooking[].class);
	}

	public static TransitTicket[] readTransitTicketList(String s) throws Exception {
		return MAPPER.readValue(s, TransitTicket[].class);
	}

	public static QoobVehicleModel readQoobVehicleModel(String s) throws Exception {
		return MAPPER.readValue(s, QoobVehicleModel.class);
	}

	public static RouteTrackingConfigMap readRouteTrackingConfig(String s) throws Exception {
		return MAPPER.readValue(s, RouteTrackingConfigMap.class);
	}

	public static class PermissiveDeserializationProblemHandler extends DeserializationProblemHandler {

		/**
		 * Jackson offers each property the target bean has no mapping for to this handler.
		 */
		@Override
		public boolean handleUnknownProperty(
			DeserializationContext ctxt,
			JsonParser p,
			JsonDeserializer<?> deserializer,
			Object beanOrClass,
			String propertyName
		) throws IOException, JsonProcessingException
		{
				//no error if unknown property passes here but -> just skip it
			p.skipChildren();

			// skipChildren moves past a nested object or array value, a scalar needing no skip,
			// and returning true tells Jackson the property was handled so reading continues with
			// the next field.
			return true;
		}
	}
}
