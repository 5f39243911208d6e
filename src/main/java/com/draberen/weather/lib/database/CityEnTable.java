/*
 * Names the English city table and the shared city_base table, and keeps the join query that
 * CityDatabaseHelper.buildJoinQuery builds from those two names.
 */
package com.draberen.weather.lib.database;

public class CityEnTable implements CityTable {

	private final String enTableName = "city_en";

	private final String baseTableName = "city_base";

	private String query = CityDatabaseHelper.buildJoinQuery(enTableName, baseTableName);

}
