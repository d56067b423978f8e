package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

final class PointRecordParser {

	public static PointRecord parsePoint(JsonParser jp) throws java.io.IOException {
		PointRecord point = new PointRecord();
		if (jp.c() == JsonToken.START_OBJECT) {
			while (jp.a() != JsonToken.END_OBJECT) {
				String field = jp.d();
				jp.a();
				readField(point, field, jp);
				jp.b();
			}
		} else {
			jp.b();
			point = null;
		}
		return point;
	}

	public static boolean readField(PointRecord result, String field, JsonParser jp) throws java.io.IOException {

		if ("rssiMax".equals(field)) {
			result.rssiMax = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("rssi0".equals(field)) {
			result.rssi0 = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("pointX".equals(field)) {
			result.pointX = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("flag".equals(field)) {
			result.flag = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("pointY".equals(field)) {
			result.pointY = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("floor".equals(field)) {
			result.floor = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("SSID".equals(field)) {
			result.ssid = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("alpha".equals(field)) {
			result.alpha = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("macAddress".equals(field)) {
			result.macAddress = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else if ("rssiMin".equals(field)) {
			result.rssiMin = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;

			return true;

		} else {
			return false;

		}

	}
}
