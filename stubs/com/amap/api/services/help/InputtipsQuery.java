// Stand-in for the AMap search SDK InputtipsQuery.
package com.amap.api.services.help;

public class InputtipsQuery {

    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** Keeps the tips to the query's city (no effect without a city). */
    public void setCityLimit(boolean limit) {
        cityLimit = limit;
    }
}
