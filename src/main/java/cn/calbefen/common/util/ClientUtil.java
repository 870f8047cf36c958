/*
 * Holds the one Jackson mapper used to write request bodies and read server answers.
 */
package cn.calbefen.common.util;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ClientUtil {
	/**
	 * Reads and writes fields of any visibility directly and ignores unknown JSON properties, so
	 * extra server fields don't break parsing.
	 */
	public static final ObjectMapper MAPPER = new ObjectMapper().setVisibility(JsonMethod.FIELD, Visibility.ANY)
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Reads the server's answer; null when the text can't be read.
	 */
	public static <T> T getResponseTO(String content, TypeReference<T> type) {
		try {
			// Parsing errors are logged and turned into null for the caller to check.
			return MAPPER.readValue(content, type);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}
}
