package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

final class BaseResponseParser {

  public static BaseResponse parseBase(JsonParser jp) throws java.io.IOException {
    BaseResponse result = new BaseResponse();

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

  public static BaseResponse parseBaseString(String string) throws IOException {
    JsonParser jp = JsonFactoryHolder.jsonFactory.createParser(string);
    jp.a();

    return parseBase(jp);
  }

  public static boolean readField(BaseResponse instance, String field, JsonParser jp) throws IOException {
    if ("code".equals(field)) {
      instance.code = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
      return true;
    } else if ("msg".equals(field)) {
      instance.message = jp.c() != JsonToken.VALUE_NULL ? jp.f() : null;
      return true;
    } else {
      return false;
    }
  }
}
