/*
 * Holds a single constant string with an API endpoint address.
 */
package com.alnedex.gzgw.utils;

public class ServerAddress {

    /*
     *
     * 网络地址
     *
     */

    public static final String ServerAddress = "http://203.0.113.10/mashangdao/mobile/api.php?act=appapi";


}
