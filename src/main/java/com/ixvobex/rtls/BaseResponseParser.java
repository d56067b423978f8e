/*
 * Parses the code and msg fields and serves as the fallback readField for keys the AP and
 * point-list parsers do not handle themselves. Values are kept as text.
 */
package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

final class BaseResponseParser {

  public static BaseResponse parseBase(JsonParser jp) throws java.io.IOException {
    BaseResponse result = new BaseResponse();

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
   * Advances to the first token so parseBase starts on the opening brace; an empty or non-object
   * string gives null.
   */
  public static BaseResponse parseBaseString(String string) throws IOException {
    JsonParser jp = JsonFactoryHolder.jsonFactory.createParser(string);
    jp.nextToken();

    return parseBase(jp);
  }

  public static boolean readField(BaseResponse instance, String field, JsonParser jp) throws IOException {
    if ("code".equals(field)) {
      // A numeric code such as 200 is stored as "200", and a JSON null becomes Java null.
      instance.code = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
      return true;
    } else if ("msg".equals(field)) {
      instance.message = jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getText() : null;
      return true;
    } else {
      return false;
    }
  }
}
