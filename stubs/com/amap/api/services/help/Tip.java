// Stand-in for the AMap search SDK Tip: one input suggestion.
package com.amap.api.services.help;

public class Tip {

    private final String name;
    private final String district;

    Tip(String name, String district) {
        this.name = name;
        this.district = district;
    }

    public String getName() {
        return name;
    }

    /** City and district, e.g. 深圳市南山区. */
    public String getDistrict() {
        return district;
    }
}
