/*
 * Parses an AP data response: a top-level object whose data key holds one AP record, with every
 * other key passed to the shared base fields.
 */
package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

final class ApResponseParser {

	public static ApDataResponse parseApResponse(JsonParser jp) throws java.io.IOException {
		ApDataResponse result = new ApDataResponse();
		if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String field = jp.getCurrentName();
				jp.nextToken();
				readField(result, field, jp);
				jp.skipChildren();
			}
		} else {
			jp.skipChildren();
			result = null;
		}

		return result;
	}

	/**
	 * Advances to the first token because parseApResponse expects to start on the opening brace.
	 */
	public static ApDataResponse parseApResponseString(String string) throws IOException {
		JsonParser jp = JsonFactoryHolder.jsonFactory.createParser(string);
		jp.nextToken();

		return parseApResponse(jp);
	}

	public static boolean readField(ApDataResponse instance, String field, JsonParser jp) throws IOException {
		if ("data".equals(field)) {
			// This consumes the nested object up to its closing brace, so the caller's
			// skipChildren then does nothing.
			instance.apData = ApMessageParser.parseApMessage(jp);
			return true;
		} else {
			return BaseResponseParser.readField(instance, field, jp);
		}
	}
}
