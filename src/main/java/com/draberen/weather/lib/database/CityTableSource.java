/*
 * Names the city_cn table and builds its join with city_base coordinates once, at construction.
 */
package com.draberen.weather.lib.database;

public class CityTableSource implements CityTable {
    private final String cityCnName = "city_cn";
    private final String cityBaseName = "city_base";
    private String joinedQuery;

    public CityTableSource() {
        joinedQuery = CityDatabaseHelper.buildJoinQuery(cityCnName, cityBaseName);
    }
}
