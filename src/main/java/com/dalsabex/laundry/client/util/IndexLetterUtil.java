/*
 * Maps a name to its index header by its first character: an ASCII letter gives that letter in
 * upper case, "1" gives "热门", and any other character, or a null or empty name, gives "定位".
 */
package com.dalsabex.laundry.client.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class IndexLetterUtil {

    public static String getIndexLetter(String name){
        String result;
        if(TextUtils.isEmpty(name))
            result = "定位";
        else {
            String letter = name.substring(0, 1);
            if(Pattern.compile("^[A-Za-z]+$").matcher(letter).matches())
                result = letter.toUpperCase();
            else if("0".equals(letter))
                result = "定位";
            else if("1".equals(letter))
                result = "热门";
            else
                result = "定位";
        }
        return result;
    }
}
