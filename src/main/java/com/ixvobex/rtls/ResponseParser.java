/*
 * Parses a point-list response whose data key holds an array of point objects; other keys fall
 * back to the base code and msg fields.
 */
package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

final class ResponseParser {

  public static PointListResponse parseList(JsonParser jp) throws java.io.IOException {
    PointListResponse result = new PointListResponse();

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
   * Moves to the first token so parseList starts on the opening brace; a top level that is not an
   * object gives null.
   */
  public static PointListResponse parseListFromString(String string) throws IOException {
    JsonParser jp = JsonFactoryHolder.jsonFactory.createParser(string);
    jp.nextToken();

    return parseList(jp);
  }

  public static boolean readField(PointListResponse instance, String field, JsonParser jp) throws IOException {
    if ("data".equals(field)) {
      // If data is not an array, for example JSON null, points stays null, while an empty array
      // gives an empty list.
      ArrayList<PointRecord> list = null;
      if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
        list = new ArrayList<PointRecord>();
        // Each step lands on the next element's first token; parsePoint consumes an object through
        // its closing brace, and elements that are not objects come back null and are left out.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
          PointRecord point = PointRecordParser.parsePoint(jp);
          if (point != null) {
            list.add(point);
          }
        }
      }
      instance.points = list;
      return true;
    } else {
      return BaseResponseParser.readField(instance, field, jp);
    }
  }
}
