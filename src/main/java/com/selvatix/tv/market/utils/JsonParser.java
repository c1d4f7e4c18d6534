/*
 * Shares one Jackson ObjectMapper both to serialize objects and to read JSON into a class or a
 * generic TypeReference.
 */
package com.selvatix.tv.market.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Jackson解析, 忽略未知字段
 */
public class JsonParser {

	/**
	 * Unknown JSON fields are skipped instead of failing the read. A configured ObjectMapper can
	 * be shared across threads.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String writeValueAsString(Object value) throws IOException {
		return MAPPER.writeValueAsString(value);
	}

	public static <T> T readValue(String json, Class<T> valueType) throws IOException {
		return MAPPER.readValue(json, valueType);
	}

	/**
	 * Use this form for generic targets such as a List of items, because a Class object cannot
	 * carry type arguments.
	 */
	public static <T> T readValue(String json, TypeReference<T> valueTypeRef) throws IOException {
		return MAPPER.readValue(json, valueTypeRef);
	}
}
