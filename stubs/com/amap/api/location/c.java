package com.amap.api.location;

/**
 * Stand-in for the map SDK's AMapLocationClientOption (here under the old SDK's name c): the
 * options the stand-in client a_2 is given. The SDK's three other switches (b, c, d) are kept
 * but change nothing: the client reports one last known position a request.
 */
public class c {
    d mode = d.Hight_Accuracy;
    boolean needAddress;
    boolean switchB;
    boolean switchC;
    boolean switchD;

    /** The location mode. */
    public c a(d mode) {
        this.mode = mode;
        return this;
    }

    /** Whether a fix carries its address (province, city, district). */
    public c a(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public c b(boolean value) {
        switchB = value;
        return this;
    }

    public c c(boolean value) {
        switchC = value;
        return this;
    }

    public c d(boolean value) {
        switchD = value;
        return this;
    }
}
