package com.netease.hearttouch.hthttpdns.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One host's answer: its ips, the ttl in seconds and the time it was answered (ms). Stored as the
 * server's item JSON plus "time".
 */
public class DNSEntity {

    private final String host;
    private final List<String> ips;
    private final long ttl;
    private final long time;

    private DNSEntity(String host, List<String> ips, long ttl, long time) {
        this.host = host;
        this.ips = ips;
        this.ttl = ttl;
        this.time = time;
    }

    public String getHost() {
        return host;
    }

    /** The live list: deleteFromCache removes ips from it. */
    public List<String> getIps() {
        return ips;
    }

    public List<String> getIpsWrap() {
        return new ArrayList<String>(ips);
    }

    public CacheStatus getStatus() {
        // CACHED for the first 3/4 of the ttl, EXPIRING for the last quarter, EXPIRED from then on.
        long age = System.currentTimeMillis() - time;
        if (age >= ttl * 1000) {
            return CacheStatus.EXPIRED;
        }
        return age >= ttl * 750 ? CacheStatus.EXPIRING : CacheStatus.CACHED;
    }

    /** A server answer item {"host":..,"ip":[..],"ttl":..}; null without host, ips or a positive ttl. */
    public static DNSEntity fromJsonObject(JSONObject item) {
        return parse(item, System.currentTimeMillis());
    }

    public static DNSEntity fromJsonString(String json) throws JSONException {
        JSONObject item = new JSONObject(json);
        return parse(item, item.optLong("time"));
    }

    private static DNSEntity parse(JSONObject item, long time) {
        String host = item.optString("host");
        JSONArray array = item.optJSONArray("ip");
        long ttl = item.optLong("ttl");
        List<String> ips = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ips.add(array.optString(i));
        }
        if (host.length() == 0 || ips.isEmpty() || ttl <= 0) {
            return null;
        }
        return new DNSEntity(host, ips, ttl, time);
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("host", host).put("ip", new JSONArray(ips)).put("ttl", ttl)
                    .put("time", time).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
