/*
 * Reads one JSON object into a PointRecord, keeping each recognised value as its text and turning
 * a JSON null into Java null. parsePoint loops over the keys and readField matches them exactly.
 * skipChildren after each value passes over nested objects or arrays, so the loop stays on field
 * names.
 */
package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

final class PointRecordParser {

	public static PointRecord parsePoint(JsonParser jp) throws java.io.IOException {
		PointRecord point = new PointRecord();
		// Any other token, such as a number inside the data array, yields null, and the list
		// builder drops it.
		if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String field = jp.getCurrentName();
				jp.nextToken();
				readField(point, field, jp);
				jp.skipChildren();
			}
		} else {
			jp.skipChildren();
			point = null;
		}
		return point;
	}

	/**
	 * Key spellings differ from the AP message parser: this one uses pointX, pointY and SSID,
	 * while that one uses pointx and has no SSID. An unmatched key leaves the field unset and
	 * returns false.
	 */
	public static boolean readField(PointRecord result, String field, JsonParser jp) throws java.io.IOException {

		if ("rssiMax".equals(field)) {
			result.rssiMax = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("rssi0".equals(field)) {
			result.rssi0 = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("pointX".equals(field)) {
			result.pointX = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("flag".equals(field)) {
			result.flag = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("pointY".equals(field)) {
			result.pointY = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("floor".equals(field)) {
			result.floor = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("SSID".equals(field)) {
			result.ssid = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("alpha".equals(field)) {
			result.alpha = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("macAddress".equals(field)) {
			result.macAddress = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else if ("rssiMin".equals(field)) {
			result.rssiMin = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;

			return true;

		} else {
			return false;

		}

	}
}
