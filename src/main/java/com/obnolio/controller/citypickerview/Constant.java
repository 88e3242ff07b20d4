/*
 * Holds the asset name of the city data JSON file.
 */
package com.obnolio.controller.citypickerview;

public class Constant {
    public final static String CITY_DATA = "china_city_data.json";
}
