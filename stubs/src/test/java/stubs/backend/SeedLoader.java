// Stand-in for the shop's back-end (which can't be had here): its seed loader. It reads the seed
// data file (JSON, the path in the system property newshare.seed, by default
// stubs/backend-seed.json under the working directory) into a fresh Store, and draws each image
// the seed refers to, so the share URL serves them.
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class SeedLoader {

    static Store load() {
        String path = System.getProperty("newshare.seed", "stubs/backend-seed.json");
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("seed " + path, e);
        }
        Store s = new Store();
        s.stores = rows(seed, "stores");
        s.employees = rows(seed, "employees");
        s.actives = rows(seed, "actives");
        s.contracts = rows(seed, "contracts");
        s.devices = rows(seed, "devices");
        s.payMethods = rows(seed, "pay_methods");
        s.releases = rows(seed, "releases");
        for (JSONObject order : rows(seed, "orders")) {
            s.orders.put(order.getString("order_num"), order);
            draw(s, order.getString("idcard_main"));
            draw(s, order.getString("idcard_negative"));
            draw(s, order.getString("idcard_hand"));
            if (order.getString("complement_img") != null) {
                for (String img : JSON.parseArray(order.getString("complement_img"), String.class)) {
                    draw(s, img);
                }
            }
        }
        for (JSONObject refund : rows(seed, "refunds")) {
            s.refunds.put(refund.getString("order_num"), refund);
        }
        for (JSONObject employee : s.employees) {
            draw(s, employee.getString("image_front"));
            draw(s, employee.getString("image_back"));
        }
        for (JSONObject device : s.devices) {
            draw(s, device.getString("img"));
        }
        return s;
    }

    private static List<JSONObject> rows(JSONObject seed, String key) {
        JSONArray array = seed.getJSONArray(key);
        return array == null ? new ArrayList<JSONObject>() : array.toJavaList(JSONObject.class);
    }

    private static void draw(Store s, String path) {
        if (path != null && !path.isEmpty()) {
            s.files.put(path, Images.labelPng(path));
        }
    }
}
