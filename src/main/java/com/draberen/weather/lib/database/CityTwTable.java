/*
 * Pairs the city_tw table with the shared city_base table and keeps the join query that
 * CityDatabaseHelper.buildJoinQuery builds from the two names.
 */
package com.draberen.weather.lib.database;

public class CityTwTable implements CityTable {
	private final String twTableName = "city_tw";
	private final String baseTableName = "city_base";
	private String query = CityDatabaseHelper.buildJoinQuery(twTableName, baseTableName);
}
