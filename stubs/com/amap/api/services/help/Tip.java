package com.amap.api.services.help;

/**
 * Stand-in for the map SDK's input tip (see Inputtips), under the names the app calls: a() the
 * place's name, b() its district, b(String) sets the name.
 */
public class Tip {
    private String name;
    private String district;

    public Tip() {
    }

    Tip(String name, String district) {
        this.name = name;
        this.district = district;
    }

    public String a() {
        return name;
    }

    public String b() {
        return district;
    }

    public void b(String name) {
        this.name = name;
    }
}
