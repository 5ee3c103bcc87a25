package com.amap.api.services.help;

/**
 * Stand-in for the AMap search SDK's input tips query: the typed text and the city.
 */
public class InputtipsQuery {

    final String keyword;
    final String city;
    boolean cityLimit;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** true: only places in the query's city */
    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
