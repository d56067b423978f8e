/*
 * Serializable record of a region: its id, city id, name and zip.
 */
package com.nortafen.setting.model;

import java.io.Serializable;

public class RegionVO implements Serializable {
    public String id;
    public String cityId;
    public String name;
    public String zip;
}
