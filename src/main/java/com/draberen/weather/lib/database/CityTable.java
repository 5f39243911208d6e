package com.draberen.weather.lib.database;

/**
 * Marker interface for the city tables.
 */
public interface CityTable {
}
