/*
 * Plain holder for one city's numeric id and display name.
 */
package com.nortafen.setting.model;

public class City {
    public int id;
    public String name;
}
