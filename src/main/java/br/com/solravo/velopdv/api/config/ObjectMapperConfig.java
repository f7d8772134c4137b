/*
 * Adapts the shared Jackson mapper from JacksonUtils to Unirest's ObjectMapper interface, so
 * request bodies and typed responses go through Jackson. Serialization and parse failures are
 * swallowed and become null instead of exceptions, so code using asObject or body must expect a
 * null body or value.
 */
package br.com.solravo.velopdv.api.config;

import br.com.solravo.velopdv.util.JacksonUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.lang.reflect.Type;

import kong.unirest.GenericType;
import kong.unirest.ObjectMapper;

public final class ObjectMapperConfig {

	private ObjectMapperConfig() {

	}

	public static ObjectMapper objectMapper() {
		return new ObjectMapper() {

			@Override
			public String writeValue(Object value) {

				try {
					return JacksonUtils.getObjectMapper().writeValueAsString(value);
				} catch (JsonProcessingException e) {
					return null;
				}
			}

			@Override
			public <T> T readValue(String value, Class<T> valueType) {

				try {
					return JacksonUtils.getObjectMapper().readValue(value, valueType);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				} catch (IOException e1) {

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public <T> T readValue(String value, GenericType<T> genericType) {
				try {
					// The anonymous TypeReference overrides getType to pass Jackson the full
					// generic type held by Unirest's GenericType, such as List<ContaParcela>, so
					// list elements become typed objects rather than maps.
					return JacksonUtils.getObjectMapper().readValue(value, new TypeReference<T>() {
						@Override
						public Type getType() {
							return genericType.getType();
						}
					});
				} catch (Exception e) {
					return null;
				}
			}


		};

	}
}
