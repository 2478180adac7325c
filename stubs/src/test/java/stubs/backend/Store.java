// Stand-in for the shop's back-end (which can't be had here): its store. It holds what the seed
// loads (merchant, store, employees, activities, contracts, devices, pay methods, releases, orders
// and refund records) and what the running stand-in adds: tokens, SMS codes, new orders and the
// files it serves under the share URL. Callers hold its lock while they read or change it.
package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    List<JSONObject> stores = new ArrayList<>();
    List<JSONObject> employees = new ArrayList<>();
    List<JSONObject> actives = new ArrayList<>();
    List<JSONObject> contracts = new ArrayList<>();
    List<JSONObject> devices = new ArrayList<>();
    List<JSONObject> payMethods = new ArrayList<>();
    List<JSONObject> releases = new ArrayList<>();
    Map<String, JSONObject> orders = new LinkedHashMap<>();
    Map<String, JSONObject> refunds = new HashMap<>();
    /** token -> employee id */
    Map<String, Object> tokens = new HashMap<>();
    /** phone|usertype -> the last SMS code sent */
    Map<String, String> codes = new HashMap<>();
    /** path relative to the share URL -> bytes */
    Map<String, byte[]> files = new HashMap<>();
    int orderSeq = 100;
    int uploadSeq = 0;

    /** The first row whose key reads as value, or null. */
    static JSONObject find(List<JSONObject> rows, String key, Object value) {
        for (JSONObject row : rows) {
            if (value != null && String.valueOf(value).equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    static List<JSONObject> filter(List<JSONObject> rows, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (value != null && String.valueOf(value).equals(row.getString(key))) {
                out.add(row);
            }
        }
        return out;
    }

    static String codeKey(String phone, String userType) {
        return phone + "|" + userType;
    }

    /** The newest release (highest version_code) of a platform, or null. */
    JSONObject newestRelease(String platform) {
        JSONObject newest = null;
        for (JSONObject r : filter(releases, "platform_type", platform)) {
            if (newest == null || r.getIntValue("version_code") > newest.getIntValue("version_code")) {
                newest = r;
            }
        }
        return newest;
    }

    /** Statuses 0 and 2 are unpaid. */
    static boolean unpaid(JSONObject order) {
        int status = order.getIntValue("status");
        return status == 0 || status == 2;
    }
}
