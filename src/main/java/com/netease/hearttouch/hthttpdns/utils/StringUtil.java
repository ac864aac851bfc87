package com.netease.hearttouch.hthttpdns.utils;

import android.text.TextUtils;

import com.netease.hearttouch.hthttpdns.model.DNSEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

public class StringUtil {

    /** "domain=a.com,b.com", or "" for no hosts. */
    public static String concatHosts(Set<String> hosts) {
        return hosts == null || hosts.isEmpty() ? "" : "domain=" + TextUtils.join(",", hosts);
    }

    /**
     * {"networkKey":"{\"host\":\"ENTITY_JSON\"}"}: each network's map is a JSON object stored as a
     * string, each entity as its toString. Null if a key is null.
     */
    public static String dnsMapToJsonString(Map<String, Map<String, DNSEntity>> dnsMap) {
        try {
            JSONObject networks = new JSONObject();
            for (Map.Entry<String, Map<String, DNSEntity>> network : dnsMap.entrySet()) {
                JSONObject hosts = new JSONObject();
                for (Map.Entry<String, DNSEntity> host : network.getValue().entrySet()) {
                    hosts.put(host.getKey(), host.getValue().toString());
                }
                networks.put(network.getKey(), hosts.toString());
            }
            return networks.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
