/*
 * Holds shared constants and mutable static state: server addresses, page URLs built on one web
 * base, login fields and a font-size flag. Every non-final field is a public static, so any code
 * can read or overwrite it directly, with no synchronization.
 */
package com.brasanor.utils;

public class DataUrlKeys {

    private static final String WEBURL = "http://wx.fund-center.example/wechat";

    /**
     * Login state starts as logged out with uid 0 until other code assigns it.
     */
    public static boolean isLogined = false;
    public static int uid = 0;

    public static String username = null;

    /**
     * Built once when the class loads; reassigning it does not change the final URLs below.
     */
    public static String serverurl = WEBURL + "/app_common.do";
    public static String imgdownloadurl = "http://203.0.113.6/titan/tt_downfile";

    public static String finoaurl = "http://www.oa-vendor.example/oa/";

    public final static String NEWS_LIST_IMG_CACHE_FOLDER = "/mnt/sdcard/sciencenet/images/newsitem/";

    /**
     * Column parameters are already percent-encoded, so callers should not encode them again.
     */
    public static final String URL_ZCFG = WEBURL + "/wx_zsk_index.do?id=19&column=%E6%94%BF%E7%AD%96%E6%B3%95%E8%A7%84&top=1";
    public static final String URL_RXDH = WEBURL + "/query_wx_zsk_detail.do?nodedm=363";
    /**
     * Ends with "nodedm=", so callers append a node id to form the detail page URL.
     */
    public static final String URL_XWXQ = WEBURL + "/query_wx_zsk_detail.do?nodedm=";
    public static final String URL_ZXGG = WEBURL + "/query_wx_zsk.do?id=11&column=%E4%B8%9A%E5%8A%A1%E6%B5%81%E7%A8%8B&top=1";
    public static final String URL_ZYXW = WEBURL + "/query_wx_zsk.do?id=20&column=%E5%85%AC%E5%91%8A%E5%8A%A8%E6%80%81&top=1";
    public static final String URL_YWWD = WEBURL + "/query_wx_zsk.do?id=15&column=%E4%B8%9A%E5%8A%A1%E7%BD%91%E7%82%B9&top=1";

    public static final String URL_BSZN = WEBURL + "/wx_zsk_index.do?id=18&column=%E5%8A%9E%E4%BA%8B%E6%8C%87%E5%8D%97&top=1";
    public static final String URL_CJWT = WEBURL + "/query_wx_zsk.do?id=364&column=%E5%B8%B8%E8%A7%81%E9%97%AE%E9%A2%98&top=1";
    public static final String URL_ZYMBZ = WEBURL + "/query_wx_zsk.do?id=90&column=%E8%B4%B7%E6%AC%BE%E7%B1%BB&parentid=18";
    public static final String URL_JCMBZ = WEBURL + "/query_wx_zsk.do?id=84&column=%E7%BC%B4%E5%AD%98%E7%B1%BB&parentid=18";
    public static final String URL_TQMBZ = WEBURL + "/query_wx_zsk.do?id=92&column=%E6%8F%90%E5%8F%96%E7%B1%BB&parentid=18";

    public static final String URL_DKSS = WEBURL + "/wx_dkjsq.do";
    public static final String URL_DKMBZ = WEBURL + "/query_wx_zsk.do?id=91&column=%E8%B4%B7%E6%AC%BE%E7%B1%BB&parentid=18";
    public static final String URL_GGDT = WEBURL + "/query_wx_zsk.do?id=20&column=%E5%85%AC%E5%91%8A%E5%8A%A8%E6%80%81&top=1";

    public static final String URL_YWYY = WEBURL + "/gjj_ywyy.do?appd=03";

    public static final String URL_CS = "http://172.16.5.21:8081/abcd/index.jsp";

    public static int currentFontSizeFlag = 1; // 字体大小标志，默认为1

    /**
     * Matches the literal appd=03 in URL_YWYY, but changing appid does not update that URL.
     */
    public static String appid = "03";


}
