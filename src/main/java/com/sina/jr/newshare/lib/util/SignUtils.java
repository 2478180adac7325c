/*
 * Signs a query string. Parameters are parsed into a map sorted by key and concatenated as key
 * followed by value with no separators. That text is hashed with Md5Utils, joined to a fixed key
 * with "&", and the whole result is upper-cased.
 */
package com.sina.jr.newshare.lib.util;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * 签名：参数按key升序拼接后取md5
     *
     * @param query 带时间戳的完整query
     * @return 签名
     */
    public static String sign(String query) {

        // 获取到由参数组成的map，并且是升序的
        TreeMap<String, String> paramsMap = parseParams(query);

        // 拼接排序好的参数
        String concatenated = concatParams(paramsMap);

        // MD5加密
        String md5 = Md5Utils.md5Hex(concatenated);

        // 最后拼接一个固定的key前缀，再整体转大写
        String key = "YOUR_SIGN_KEY";
        String keyStr = key + "&" + md5;

        // Example: the query "b=2&a=1" becomes {a=1, b=2}, then "a1b2"; its lowercase MD5 hex is
        // put after the key and "&", and the whole string is upper-cased.
        return keyStr.toUpperCase();
    }

    /**
     * key和value挨个拼接
     */
    private static String concatParams(TreeMap<String, String> paramsMap) {

        String result = null;

        if (paramsMap != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                sb.append(entry.getKey()).append(entry.getValue());
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * 将request的所有参数转化成升序map
     */
    private static TreeMap<String, String> parseParams(String query) {

        TreeMap<String, String> paramsMap = null;

        if (!TextUtils.isEmpty(query)) {
            paramsMap = new TreeMap<>();

            String[] pairs = query.split("&");

            for (String pair : pairs) {

                // Only pairs that split into exactly two parts are kept. "a=" gives one part and
                // "a=b=c" gives three, so both are dropped, and a repeated key keeps its last
                // value.
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {

                    paramsMap.put(keyValue[0], keyValue[1]);
                }
            }
        }

        return paramsMap;
    }
}
