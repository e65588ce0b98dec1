/*
 * Holds two fixed lookup tables from two-letter uppercase region codes to search home page URLs,
 * filled once in the static initializer when the class is first used, plus padded display names.
 * Callers read the tables through the getters, which hand back the same map instances stored in
 * the fields. The two tables cover different sets of codes, so a lookup for one code can hit in
 * one table and return null from the other.
 */
package net.selvarel;

import java.util.HashMap;
import java.util.Map;

public class SearchEngines {

    /**
     * Each name carries one space on both sides, so text built by joining these values gets its
     * spacing from the value itself.
     */
    public static String googleName = " Google ";
    public static String yahooName = " Yahoo ";
    public static String naverName = " Naver ";
    public static String daumName = " Daum ";


    /**
     * A code with no entry gives null from get, as with any HashMap.
     */
    public static final Map<String, String> googleUrls = new HashMap<String, String>();
    public static final Map<String, String> yahooUrls = new HashMap<String, String>();

    public static Map<String, String> getYahooUrls() {
        return yahooUrls;
    }

    public static Map<String, String> getGoogleUrls() {
        return googleUrls;
    }

    static {
        // Several codes share a URL, for example US and CI map to the same address, and URLs
        // differ in whether they end with a slash.
        googleUrls.put("IN", "https://www.google.co.in/");
        googleUrls.put("PK", "https://www.google.com.pk/");
        googleUrls.put("US", "https://www.google.com");
        googleUrls.put("BR", "https://www.google.com.br/");
        googleUrls.put("EG", "https://www.google.com.eg/");
        googleUrls.put("PH", "https://www.google.com.ph/");
        googleUrls.put("MX", "https://www.google.com.mx/");
        googleUrls.put("MA", "https://www.google.co.ma/");
        googleUrls.put("ZA", "https://www.google.co.za/");
        googleUrls.put("NG", "https://www.google.com.ng/");
        googleUrls.put("BD", "https://www.google.com.bd/");
        googleUrls.put("AR", "https://www.google.com.ar/");
        googleUrls.put("TH", "https://www.google.co.th/");
        googleUrls.put("MM", "https://www.google.com.mm/");
        googleUrls.put("CI", "https://www.google.com");
        googleUrls.put("GH", "https://www.google.com.gh/");
        googleUrls.put("KR", "http://www.naver.com/");
        googleUrls.put("TZ", "https://www.google.co.tz/");

        // This table has no entry for PK, PH, CI or GH, which the first table covers, so get
        // returns null for those codes here.
        yahooUrls.put("IN", "https://in.yahoo.com/");
        yahooUrls.put("US", "https://www.yahoo.com/");
        yahooUrls.put("BR", "https://br.yahoo.com/");
        yahooUrls.put("EG", "https://maktoob.yahoo.com/");
        yahooUrls.put("MX", "https://espanol.yahoo.com/");
        yahooUrls.put("MA", "https://www.yahoo.com/");
        yahooUrls.put("ZA", "https://za.yahoo.com/");
        yahooUrls.put("NG", "https://www.yahoo.com/");
        yahooUrls.put("BD", "https://www.yahoo.com/");
        yahooUrls.put("AR", "https://espanol.yahoo.com/");
        yahooUrls.put("TH", "https://th.search.yahoo.com/");
        yahooUrls.put("MM", "https://www.yahoo.com/");
        yahooUrls.put("KR", "http://www.daum.net/");
        yahooUrls.put("TZ", "https://www.yahoo.com/");
    }
}
