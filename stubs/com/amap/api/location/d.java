package com.amap.api.location;

/**
 * Stand-in for the map SDK's AMapLocationMode (here under the old SDK's name d): which of
 * Android's location providers the stand-in client a_2 reads.
 */
public enum d {
    /** GPS and the network's position, the newer of the two. */
    Hight_Accuracy
}
