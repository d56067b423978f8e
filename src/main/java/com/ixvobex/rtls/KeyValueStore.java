package com.ixvobex.rtls;

public interface KeyValueStore {
  void put(String key, CacheEntry value);

  CacheEntry get(String key);
  
  void clear();

}
