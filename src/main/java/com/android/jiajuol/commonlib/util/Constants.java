/*
 * Groups string action names in the nested ACTION class, so callers refer to them by constant.
 */
package com.android.jiajuol.commonlib.util;

/**
 * Names shared with the server.
 */
public class Constants {

    public static class ACTION {
        public static final String GET_SERVICE_URLS = "get_service_urls";
        public static final String GET_APP_URL_INFO = "get_app_url_info";
    }
}
