/*
 * Drops the last character of the city when it contains "县", otherwise of the province; if the
 * chosen string is empty, substring throws StringIndexOutOfBoundsException.
 */
package com.dalsabex.laundry.client.util;

public class CountyNameUtil {

    public static String removeCountySuffix(String province, String city){
        return city.contains("县") ? city.substring(0,city.length() - 1) : province.substring(0, province.length() - 1);
    }
}
