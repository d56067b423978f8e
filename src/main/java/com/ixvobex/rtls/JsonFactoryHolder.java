/*
 * Holds one static Jackson JsonFactory for shared use.
 */
package com.ixvobex.rtls;

import com.fasterxml.jackson.core.JsonFactory;

final class JsonFactoryHolder {
	static final JsonFactory jsonFactory = new JsonFactory();
}
