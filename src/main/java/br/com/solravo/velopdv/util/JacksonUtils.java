/*
 * Converts objects to JSON strings or bytes and parses JSON back into typed objects through one
 * shared, lazily built Jackson mapper that skips nulls, ignores unknown properties and uses the
 * company's time zone.
 */
package br.com.solravo.velopdv.util;

import br.com.solravo.velopdv.geral.Global;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.TimeZone;

public final class JacksonUtils {

	/**
	 * Built on first use and then reused, so settings fixed at creation apply to every later call.
	 */
	private static ObjectMapper mapper;

	private JacksonUtils() {
	}

	public static ObjectMapper getObjectMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();

			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mapper.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, true);
			mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
			// The zone is read only once; with a fuso of 3 the id becomes "GMT-03:00", and with no
			// company it is UTC.
			mapper.setTimeZone(
					TimeZone.getTimeZone(Global.elevaEmpresa == null ? "UTC" : "GMT-0"+Global.elevaEmpresa.getFuso()+":00"));
		}
		return mapper;
	}

	/**
	 * Returns null when serialization fails, after printing the stack trace.
	 */
	public static String toJson(Object object) {
		String json = null;
		try {
			json = getObjectMapper().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static byte[] toJsonBytes(Object object) {
		byte[] json = null;
		try {
			json = getObjectMapper().writeValueAsBytes(object);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Any failure, including a null input, is rethrown as a JsonProcessingException that keeps
	 * only the message.
	 */
	public static <T> T toObject(String json, Class<T> type) throws JsonProcessingException {
		try {
			return (T) getObjectMapper().readValue(json, type);
		} catch (Exception e) {
			throw new JsonProcessingException(e.getMessage()) {
			};
		}
	}

	public static <T> T toObject(String json, TypeReference<T> typeReference) throws JsonProcessingException {
		try {
			return (T) getObjectMapper().readValue(json, typeReference);
		} catch (Exception e) {
			throw new JsonProcessingException(e.getMessage()) {
			};
		}
	}
}
