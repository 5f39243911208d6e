package com.amap.api.services.core;

/**
 * Stand-in for the map SDK's search error (see help/Inputtips): what a request that can't be made
 * throws.
 */
public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
