package com.ixvobex.rtls;

public class CacheEntry {
}
