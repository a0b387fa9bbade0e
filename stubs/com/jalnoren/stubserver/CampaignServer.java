// Stands in for the campaign server: campaign list and the dinosaur hammer campaign of one user.
package com.jalnoren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampaignServer {

    /**
     * 活动数据文件，abGroup 为空的活动所有分组都返回
     */
    private static final String LIST_FILE = "stubs/server/campaign/list.json";
    private static final int DAY_HAMMER_LIMIT = 3;
    private static final int LENGTH_HAMMER_LIMIT = 2;
    private static final Gson gson = new Gson();

    // 用户锤子：总数、当日数、当日时长锤子数
    private static int hammer;
    private static int dayHammer;
    private static int lengthHammer;

    public static void register(HttpServer server) {
        server.createContext("/campaign/list", CampaignServer::list);
        server.createContext("/holiday/", CampaignServer::holiday);
    }

    /**
     * GET /campaign/list?type=2,1&abGroup=userA
     */
    private static void list(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        List<String> types = query.containsKey("type") ? Arrays.asList(query.get("type").split(",")) : null;
        String group = query.get("abGroup");
        JsonArray data = new JsonArray();
        String json = new String(Files.readAllBytes(Paths.get(LIST_FILE)), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            boolean groupOk = !c.has("abGroup") || c.get("abGroup").getAsString().equals(group);
            if (groupOk && (types == null || types.contains(c.get("type").getAsString()))) {
                data.add(c);
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("status", "1");
        resp.add("data", data);
        send(ex, resp);
    }

    /**
     * POST saveHammer / getUserInfo, GET testDelDayUserInfo / testDelUserInfo
     */
    private static void holiday(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Map<String, Object> resp = new LinkedHashMap<>();
        synchronized (CampaignServer.class) {
            switch (path) {
                case "/holiday/saveHammer":
                    if (dayHammer < DAY_HAMMER_LIMIT && lengthHammer < LENGTH_HAMMER_LIMIT) {
                        hammer++;
                        dayHammer++;
                        lengthHammer++;
                        resp.put("status", 1);
                        resp.put("info", "ok");
                    } else {
                        resp.put("status", 0);
                        resp.put("info", "hammer limit reached");
                    }
                    break;
                case "/holiday/getUserInfo":
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("hammer", hammer);
                    user.put("getHammer", false);
                    user.put("dayHammer", dayHammer);
                    user.put("lengthHammer", lengthHammer);
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("isOpen", true);
                    data.put("isEnd", false);
                    data.put("userInfo", user);
                    resp.put("status", 1);
                    resp.put("info", "ok");
                    resp.put("data", data);
                    break;
                case "/holiday/testDelDayUserInfo":
                    dayHammer = 0;
                    lengthHammer = 0;
                    resp.put("status", 1);
                    resp.put("info", "ok");
                    break;
                case "/holiday/testDelUserInfo":
                    hammer = 0;
                    dayHammer = 0;
                    lengthHammer = 0;
                    resp.put("status", 1);
                    resp.put("info", "ok");
                    break;
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
        }
        send(ex, resp);
    }

    private static void send(HttpExchange ex, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
