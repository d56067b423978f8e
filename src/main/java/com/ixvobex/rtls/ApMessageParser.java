package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

final class ApMessageParser {

	public static ApInfo parseApMessage(JsonParser jp) throws java.io.IOException {
		ApInfo result = new ApInfo();
		if (jp.c() == JsonToken.START_OBJECT) {
			while (jp.a() != JsonToken.END_OBJECT) {
				String field = jp.d();
				jp.a();
				readField(result, field, jp);
				jp.b();
			}
		} else {
			jp.b();
			result = null;
		}

		return result;
	}

	public static boolean readField(ApInfo result, String field, JsonParser jp) throws java.io.IOException {
		if ("ap_message".equals(field)) {
			result.apMessage = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("RSSI".equals(field)) {
			result.rssi = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("hotzone_file_ext".equals(field)) {
			result.hotzoneFileExt = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("hotzone_message".equals(field)) {
			result.hotzoneMessage = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("hotzone".equals(field)) {
			result.hotzone = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("hotzone_file".equals(field)) {
			result.hotzoneFile = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("pointx".equals(field)) {
			result.pointX = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("apno".equals(field)) {
			result.apno = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("pointy".equals(field)) {
			result.pointY = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("hotzone_id".equals(field)) {
			result.hotzoneId = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("rssi0".equals(field)) {
			result.rssi0 = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("seq_no".equals(field)) {
			result.seqNo = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("uodFlag".equals(field)) {
			result.uodFlag = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else if ("alpha".equals(field)){
			result.alpha = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
						return true;
		} else {
			return false;

		}

	}
}
