/*
 * Compile-time constants: web API endpoint URLs built by joining BASE_URL with a path, service
 * routing identifiers, a hotline number and two message codes. The values are fixed in the code
 * and change only by rebuilding.
 */
package com.telrivel.smart.config;

/**
 * 配置
 */
public class Config {

    public static final String BASE_URL = "http://webapi.example";//WEBAPI地址

    /**
     * Each endpoint string ends with its last query parameter left open ("="), so its value has to
     * be appended to the string; mac and guid are sent empty.
     */
    public static final String GET_CATEGORY = BASE_URL + "/api/Cook/GetCategoryList?mac=&guid=&language=";

    public static final String GET_GOOD = BASE_URL + "/api/Cook/GetGoodList?mac=&guid=&F_CategoryId=";

    public static final String GET_CHEF = BASE_URL + "/api/Cook/GetChefiList?mac=&guid=&language=";

    public static final String GET_CHEF_GOOD = BASE_URL + "/api/Cook/GetAnChefi?mac=&guid=&F_Id=";


    //    server config
    public static final String MAJORDOAMIN = "telrivel"; //主域名
    public static final long MAJORDOMAINID = 5361; //主域名ID
    public static final String MYSERVICENAME = "gourmiaService";//service名
    public static final int serviceVersion = 1; //service版本号
    public static final int SUBDOMAINID = 5405;//子域名ID
    public static final String SUBMAJORDOMAIN = "telrivel";//子域名

    public static final String CONSUMER_HOTLINE = "400-000-0000";// service consumer hotline


    public static final int MSG_STANDBY_CONTROL = 61;
    public static final int MSG_STANDBY_QUERY = 62;

}
