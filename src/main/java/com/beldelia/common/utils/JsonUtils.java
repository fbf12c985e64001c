package com.beldelia.common.utils;

import com.beldelia.common.srjson.SRJson;

public class JsonUtils {

    public static String error(String message) {
        return SRJson.error(message).toString();
    }
}
