package com.nortafen.network;

import java.net.CookieHandler;
import java.net.CookieManager;

/** One-time network setup at start: the connections keep the server's cookies. */
public class AppInitializer {

    public AppInitializer() {
        CookieHandler.setDefault(new CookieManager());
    }
}
