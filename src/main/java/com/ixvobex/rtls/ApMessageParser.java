/*
 * Reads one JSON object from a Jackson streaming parser into an ApInfo, keeping each recognised
 * value as text. parseApMessage walks the object key by key and hands each value to readField.
 * readField matches keys exactly and case-sensitively, and returns false for unknown keys, which
 * are then ignored. After each value the loop calls skipChildren, so a nested object or array is
 * passed over whole and the next nextToken lands on a field name. The caller must leave the parser
 * on the object's opening brace.
 */
package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

final class ApMessageParser {

	public static ApInfo parseApMessage(JsonParser jp) throws java.io.IOException {
		ApInfo result = new ApInfo();
		// Any other token, such as a JSON null or an array, gives null; skipChildren first
		// consumes any array it starts.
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

	public static boolean readField(ApInfo result, String field, JsonParser jp) throws java.io.IOException {
		if ("ap_message".equals(field)) {
			// A JSON null becomes Java null and any other token is kept as its text, so 42 is
			// stored as "42" and an object value as "{".
			result.apMessage = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("RSSI".equals(field)) {
			result.rssi = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("hotzone_file_ext".equals(field)) {
			result.hotzoneFileExt = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("hotzone_message".equals(field)) {
			result.hotzoneMessage = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("hotzone".equals(field)) {
			result.hotzone = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("hotzone_file".equals(field)) {
			result.hotzoneFile = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("pointx".equals(field)) {
			result.pointX = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("apno".equals(field)) {
			result.apno = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("pointy".equals(field)) {
			result.pointY = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("hotzone_id".equals(field)) {
			result.hotzoneId = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("rssi0".equals(field)) {
			result.rssi0 = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("seq_no".equals(field)) {
			result.seqNo = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("uodFlag".equals(field)) {
			result.uodFlag = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else if ("alpha".equals(field)){
			result.alpha = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
						return true;
		} else {
			return false;

		}

	}
}
