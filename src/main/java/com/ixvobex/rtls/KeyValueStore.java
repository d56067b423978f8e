/*
 * Contract for storing Volley cache entries under string keys, plus clearing them all.
 */
package com.ixvobex.rtls;

import com.android.volley.Cache;

public interface KeyValueStore {
  void put(String key, Cache.Entry value);

  Cache.Entry get(String key);
  
  void clear();

}
