/*
 * An empty final class in the library package that declares no members.
 */
package com.draberen.weather.lib;

public final class WeatherLibInfo {
}
