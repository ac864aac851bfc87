package com.netease.hearttouch.hthttpdns;

import android.content.Context;
import android.text.TextUtils;

import com.netease.hearttouch.hthttpdns.http.HttpEngine;
import com.netease.hearttouch.hthttpdns.http.HttpException;
import com.netease.hearttouch.hthttpdns.model.CacheStatus;
import com.netease.hearttouch.hthttpdns.model.DNSEntity;
import com.netease.hearttouch.hthttpdns.model.EncryptType;
import com.netease.hearttouch.hthttpdns.model.QueryErrorType;
import com.netease.hearttouch.hthttpdns.utils.CryptoUtil;
import com.netease.hearttouch.hthttpdns.utils.DomainValidator;
import com.netease.hearttouch.hthttpdns.utils.NetworkMonitor;
import com.netease.hearttouch.hthttpdns.utils.NetworkUtil;
import com.netease.hearttouch.hthttpdns.utils.OperatorSupplier;
import com.netease.hearttouch.hthttpdns.utils.RequestFailedListener;
import com.netease.hearttouch.hthttpdns.utils.ServerIpManager;
import com.netease.hearttouch.hthttpdns.utils.SpHelper;
import com.netease.hearttouch.hthttpdns.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton HTTPDNS resolver that caches host to ip lists separately for each network type, as
 * returned by NetworkUtil.getNetworkType. mDNSCacheReverseMap holds the ip to entity index for the
 * same network keys. Access to both maps and to mHosts is guarded by this.
 */
public class HTHttpDNS {

    private static final String TAG = HTHttpDNS.class.getSimpleName();
    private static final String SP_DNS_KEY = "dns_cache";
    private static volatile HTHttpDNS sInstance = null;
    private static Context sContext = null;
    private static EncryptType sEncryptType = EncryptType.NONE;

    /**
     * Network type, then host, then entity. Persisted as encrypted JSON under SP_DNS_KEY after
     * every change.
     */
    private Map<String, Map<String, DNSEntity>> mDNSCacheMap = new HashMap<String, Map<String, DNSEntity>>();
    private Map<String, Map<String, List<DNSEntity>>> mDNSCacheReverseMap =
            new HashMap<String, Map<String, List<DNSEntity>>>();

    /**
     * All hosts ever requested or pre-resolved. Every query sends the full set, not only the host
     * that triggered it.
     */
    private Set<String> mHosts = new HashSet<String>();

    private ExecutorService mExecutorService = Executors.newFixedThreadPool(3);

    private NetworkMonitor monitor;
    private boolean expiredIpEnable = false;

    private OperatorSupplier mOperatorSupplier;
    private RequestFailedListener mFailedListener;

    private long mLastFailedRequestTime = 0;
    private String mLastFailedNetworkType;
    private boolean mInQuery = false;

    //AES info
    private String productId;
    private String aesKey;
    private String aesIv;

    private HTHttpDNS() {
        SpHelper.init(sContext);
        parseSpData();
    }

    /**
     * Keeps the application context so that no Activity is held by the static field. A null
     * context leaves the earlier one in place, but the encrypt type is always replaced.
     */
    public static void init(Context context, EncryptType encryptType) {
        if (context != null) {
            sContext = context.getApplicationContext();
        }
        sEncryptType = encryptType;
    }

    public void stop() {
        monitor.stop();
    }

    public void initAES(String productId, String aesKey, String aesIv) {
        this.productId = productId;
        this.aesKey = aesKey;
        this.aesIv = aesIv;
    }

    /**
     * Throws if init was never given a non-null context. Creation is guarded by the class lock.
     */
    public static HTHttpDNS getInstance() {
        if (sContext == null) {
            throw new RuntimeException("must init the HTHttpDNS before use...");
        }
        if (sInstance == null) {
            synchronized (HTHttpDNS.class) {
                if (sInstance == null) {
                    sInstance = new HTHttpDNS();
                    sInstance.startNetworkMonitor();
                }
            }
        }
        return sInstance;
    }

    /**
     * User interface.service ip to get hosts' dns
     * @param server
     */
    public void setServer(String server) {
        ServerIpManager.setServer(server);
    }

    /**
     * User interface.service ip to get hosts' dns
     * @see #setServer(String)
     * @param serverIp
     */
    @Deprecated
    public void setServerIp(String serverIp) {
        setServer(serverIp);
    }

    /**
     * User need implement this interface, used for query the operator info of local device
     * @param operatorSupplier
     */
    public void setOperatorSupplier(OperatorSupplier operatorSupplier) {
        this.mOperatorSupplier = operatorSupplier;
    }

    /**
     * To query the dns cache status of Nactive
     * @param hostname the queried host
     * @return the status of cache for this host.
     *         NOCACHE, which means this host has no dns cache stored in Nactive
     *         EXPIRED, which means this host cache expired, Nactive may have triggered new
     *             HTTPDNS request, but at this moment you will get the old dns cache from Nactive
     *         CACHED, which means this host can hit the cache stored in Nactive
     *         Nactive will automatically trigger HTTPDNS request when it finally considered the
     *             local cache is expired or frequently failed, and the latest dns will asynchronously
     *             take effect.
     */
    public CacheStatus queryCacheStatusByHost(String hostname) {
        CacheStatus result = CacheStatus.NOCACHE;
        DNSEntity entity = getEntityFromCache(hostname);
        if (entity != null) {
            switch (entity.getStatus()) {
                case EXPIRING:
                // EXPIRING is reported as CACHED because its ips are still returned, with a
                // refresh started in the background.
                case CACHED:
                    result = CacheStatus.CACHED;
                    break;
                case EXPIRED:
                    result = CacheStatus.EXPIRED;
                    break;
                case NOCACHE:
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * To query the dns cache status of Nactive
     * @param hostnameList list contains all the queried hosts
     * @return host to cache status map, for cache status please refer to
     * {@link HTHttpDNS#queryCacheStatusByHost} for more information
     */
    public Map<String, CacheStatus> queryCacheStatusByHosts(List<String> hostnameList) {
        Map<String, CacheStatus> resultMap = null;
        if (hostnameList == null || hostnameList.size() == 0) {
        }else {
            resultMap = new HashMap<String, CacheStatus>();
            for (String host : hostnameList) {
                resultMap.put(host, queryCacheStatusByHost(host));
            }
        }
        return resultMap;
    }

    /**
     * Set the hosts need to be pre-resolved
     * @param hosts A List contains the hosts that need be pre-resolved
     */
    public void setPreResolveHosts(List<String> hosts) {
        List<String> validHosts = new ArrayList<String>();
        if (hosts != null && !hosts.isEmpty()) {
            for (String host : hosts) {
                if (isDomainValid(host)) {
                    validHosts.add(host);
                }
            }
        }
        if (validHosts.size() > 0) {
            // The whole list is passed here, but addHost validates each host again, so only valid
            // hosts reach mHosts. Nothing is queried unless at least one host is valid.
            addHosts(hosts);
            asyncUpdate();
        }
    }

    /**
     * Get first ip of this host's ip list from local cache.
     * @param host
     * @return first ip of this host's ip list from querying local Cache
     */
    public String getIpByHost(String host) {
        String ip = null;
        if (!TextUtils.isEmpty(host)) {
            List<String> resultList = getIpListByHost(host);
            if (resultList == null || resultList.isEmpty()) {
                ip = null;
            }else {
                ip = resultList.get(0);
            }
        }
        return ip;
    }

    /**
     * Get ip list of this host from local cache.
     * List will be null only when this host is an invalid host or no ip list exist in local cache
     * @param host
     * @return ip List of this host by querying local Cache
     */
    public List<String> getIpListByHost(String host) {
        List<String> result = null;
        if (isDomainValid(host)) {
            this.addHost(host);
            DNSEntity entity = getEntityFromCache(host);

            CacheStatus status = CacheStatus.NOCACHE;
            if (entity != null) {
                status = entity.getStatus();
            } else {
                status = CacheStatus.NOCACHE;
            }
            switch (status) {
                case EXPIRING:
                    result = entity.getIpsWrap();
                    asyncUpdate();
                    break;
                case CACHED:
                    result = entity.getIpsWrap();
                    break;
                case EXPIRED:
                    if (expiredIpEnable) {
                        result = entity.getIpsWrap();
                        asyncUpdate();
                        break;
                    }
                    // expired ips not allowed: resolve synchronously like NOCACHE
                case NOCACHE:
                    // Runs the HTTP request on the calling thread and blocks it. It can return
                    // without querying, for example with no network or during the failure pause,
                    // so the second cache read may still find nothing and the result stays null.
                    doUpdate();
                    entity = getEntityFromCache(host);
                    if (entity != null) {
                        result = entity.getIpsWrap();
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Get ip of this host from local cache directly, this method will return immediately.
     * If no ip list exist in local cache, it will be null, and this method will trigger Nactive
     * to asynchronously do a HTTPDNS IP request.
     * If ip list exist but is not newest info, old ip list will be returned, and this method
     * will trigger Nactive to asynchronously do a HTTPDNS IP request to update this host's ip
     * in local cache
     * @see {@link #getIpByHost}
     * @param host
     * @return first ip of the ip List, if http error, just return the caching ips.
     *         if the cached ips is out of update, will request newest ip to cache
     */
    public String getIpByHostAsync(String host) {
        String ip = null;
        if (!TextUtils.isEmpty(host)) {
            List<String> resultList = getIpListByHostAsync(host);
            if (resultList == null || resultList.isEmpty()) {
                ip = null;
            }else {
                ip = resultList.get(0);
            }
        }
        return ip;
    }

    /**
     * Get ip list of this host from local cache directly, this method will return immediately.
     * If no ip list exist in local cache, it will be null, and this method will trigger Nactive
     * to asynchronously do a HTTPDNS IP request.
     * If ip list exist but is not newest info, old ip list will be returned, and this method
     * will trigger Nactive to asynchronously do a HTTPDNS IP request to update this host's ip list
     * in local cache
     * @see {@link #getIpListByHost}
     * @param host
     * @return the caching ip list, if http error, just return the caching ips.
     *         if the cached ips is out of update, will request newest ip to cache
     */
    public List<String> getIpListByHostAsync(String host) {
        List<String> result = null;
        if (isDomainValid(host)) {
            this.addHost(host);
            DNSEntity entity = getEntityFromCache(host);

            CacheStatus dnsStatus = CacheStatus.NOCACHE;
            if (entity != null) {
                dnsStatus = entity.getStatus();
            } else {
                dnsStatus = CacheStatus.NOCACHE;
            }
            switch (dnsStatus) {
                case EXPIRING:
                    result = entity.getIpsWrap();
                    asyncUpdate();
                    break;
                case CACHED:
                    result = entity.getIpsWrap();
                    break;
                // When expired ips are allowed, the stale list is returned. Otherwise this returns
                // null. Either way a refresh is started, and the caller is never blocked.
                case EXPIRED:
                    if (expiredIpEnable) {
                        result = entity.getIpsWrap();
                    }
                    asyncUpdate();
                    break;
                case NOCACHE:
                    asyncUpdate();
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Get first ip list of these hosts from local cache.
     * @param hosts
     * @return first ip list of each host from querying local Cache
     */
    public List<String> getIpByHosts(List<String> hosts) {
        List<String> result = null;
        if (hosts == null || hosts.size() == 0) {
            result = null;
        } else {
            this.addHosts(hosts);
            result = new ArrayList<String>();
            for (String host: hosts) {
                result.add(getIpByHost(host));
            }
        }
        return result;
    }

    /**
     * Get ip list of these hosts from local cache.
     * @param hosts
     * @return ip list of each host from querying local Cache
     */
    public Map<String, List<String>> getIpListByHosts(List<String> hosts) {
        Map<String, List<String>> result = null;
        if (hosts == null || hosts.size() == 0) {
            result = null;
        } else {
            this.addHosts(hosts);
            result = new HashMap<String, List<String>>();
            for (String host: hosts) {
                result.put(host, getIpListByHost(host));
            }
        }
        return result;
    }

    /**
     * Get first ip list of these hosts from local cache directly, this method will return immediately.
     * If no ip for these hosts exist in local cache, it will be null, and this method will trigger
     * Nactive to asynchronously do a HTTPDNS IP request.
     * If ips of the host exist but are not newest info, old ip will be returned, and this method
     * will trigger Nactive to asynchronously do a HTTPDNS IP request to update these hosts' ip
     * in local cache
     * @see {@link #getIpByHosts}
     * @param hosts
     * @return first ip of the ip List, if http error, just return the caching ips.
     *         if the cached ips is out of update, will request newest ip to cache
     */
    public List<String> getIpByHostsAsync(List<String> hosts) {
        List<String> result = null;
        if (hosts == null || hosts.size() == 0) {
            result = null;
        } else {
            this.addHosts(hosts);
            result = new ArrayList<String>();
            for (String host: hosts) {
                result.add(getIpByHostAsync(host));
            }
        }
        return result;
    }

    /**
     * Get ip list of these hosts from local cache directly, this method will return immediately.
     * If no ip for these hosts exist in local cache, it will be null, and this method will trigger
     * Nactive to asynchronously do a HTTPDNS IP request.
     * If ips of the host exist but are not newest info, old ip will be returned, and this method
     * will trigger Nactive to asynchronously do a HTTPDNS IP request to update these hosts' ip
     * in local cache
     * @see {@link #getIpListByHosts}
     * @param hosts
     * @return Map from host to its ip List, if http error, just return the caching ips.
     *         if the cached ips is out of update, will request newest ip to cache
     */
    public Map<String, List<String>> getIpListByHostsAsync(List<String> hosts) {
        Map<String, List<String>> result = null;
        if (hosts == null || hosts.size() == 0) {
            result = null;
        } else {
            this.addHosts(hosts);
            result = new HashMap<String, List<String>>();
            for (String host: hosts) {
                result.put(host, getIpListByHostAsync(host));
            }
        }
        return result;
    }

    /**
     * Get all hosts related to this ip in host cache.
     * @param ip
     * @return hosts related to this ip in host cache
     */
    public List<String> getHostsByIp(String ip) {
        List<String> result = null;
        if (TextUtils.isEmpty(ip) || mDNSCacheReverseMap == null) {
            result = null;
        }
        else {
            result = new ArrayList<String>();
            String currentNetworkType = NetworkUtil.getNetworkType();
            synchronized (this) {
                Map<String, List<DNSEntity>> dnsEntityListMap = mDNSCacheReverseMap.get(currentNetworkType);
                if (dnsEntityListMap == null) {
                    //result is already initialized
                } else {
                    List<DNSEntity> dnsEntityList = dnsEntityListMap.get(ip);
                    if (dnsEntityList == null || dnsEntityList.isEmpty()) {
                    } else {
                        for (DNSEntity dnsEntity : dnsEntityList) {
                            switch (dnsEntity.getStatus()) {
                                case EXPIRING:
                                case CACHED:
                                    result.add(dnsEntity.getHost());
                                    break;
                                case EXPIRED:
                                    if (expiredIpEnable) {
                                        result.add(dnsEntity.getHost());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * check host whether is a valid domain
     * @param host
     * @return whether host is valid
     */
    private boolean isDomainValid(String host) {
        boolean valid = false;
        if (host != null) {
            DomainValidator domainValidator = DomainValidator.getInstance();
            valid = domainValidator.isValid(host);
        }
        return valid;
    }

    private void addHost(String host) {
        if (isDomainValid(host)) {
            synchronized (this) {
                mHosts.add(host);
            }
        }
    }

    private void addHosts(List<String> hosts) {
        if (hosts == null || hosts.isEmpty()) {
            return;
        } else {
            for (String host : hosts) {
                addHost(host);
            }
        }
    }

    private void deleteEntityFromReverseCache(String currentNetworkType, DNSEntity dnsEntity, String ip) {
        if (mDNSCacheReverseMap == null) {
            //do nothing
        } else {
            Map<String, List<DNSEntity>> dnsEntityListMap = mDNSCacheReverseMap.get(currentNetworkType);
            if (dnsEntityListMap == null) {
            } else {
                List<DNSEntity> dnsEntityList = dnsEntityListMap.get(ip);
                if (dnsEntityList != null) {
                    dnsEntityList.remove(dnsEntity);
                }
                dnsEntityListMap.put(ip, dnsEntityList);
            }
        }
    }

    /**
     * Delete the ip of the host in local cache when client execute connect error, so that next
     * queriy for ip of this host will get a newest ip from HTTPDNS server
     * @param host
     * @param ip
     */
    public void deleteFromCache(String host, String ip) {
        String currentNetworkType = NetworkUtil.getNetworkType();
        String dnsString = null;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ip)) {
            return;
        }
        synchronized (this) {
            if (mDNSCacheMap.containsKey(currentNetworkType)) {
                Map<String, DNSEntity> dnsEntityMap = mDNSCacheMap.get(currentNetworkType);
                DNSEntity dnsEntity = dnsEntityMap.get(host);
                List<String> ips = dnsEntity != null ? dnsEntity.getIps() : null;
                if (ips == null || ips.isEmpty()) {
                } else {
                    // Removes ip from the list returned by getIps for this network's entry.
                    // Entries cached for other network types keep the ip.
                    ips.remove(ip);
                    dnsString = StringUtil.dnsMapToJsonString(mDNSCacheMap);
                    deleteEntityFromReverseCache(currentNetworkType, dnsEntity, ip);
                }
            }
        }
        if (dnsString != null) {
            // Written outside the lock so encryption and storage work do not block cache readers.
            saveCacheToSp(dnsString); //update to sp
        }
    }

    /**
     * Clean the local cache
     */
    public void clearCache() {
        // Clears both maps for every network type and stores the now empty cache.
        String dnsString = null;
        synchronized (this) {
            mDNSCacheMap.clear();
            mDNSCacheReverseMap.clear();
            dnsString = StringUtil.dnsMapToJsonString(mDNSCacheMap);
        }
        saveCacheToSp(dnsString);
    }

    /**
     * Set the flag which means whether use the expired ip info from local cache, which is false by
     * default.
     * If set true, when calling getIpByHost(s) or getIpByHost(s)Async, the method will return the
     * expired ip info from local cache and refresh cache asynchronously.
     * If set false, when calling getIpByHost(s) or getIpByHost(s)Async, the method will never
     * return the expired ip info from local cache. The synchronous methods resolve the host again,
     * the asynchronous methods return null when ip cache of the host expired.
     * @param expiredIpEnable whether use the expired ip
     */
    public void setExpiredIpEnable(boolean expiredIpEnable) {
        this.expiredIpEnable = expiredIpEnable;
    }

    /**
     * Force Nactive to send HTTPDNS IP request asynchronously.
     */
    public void forceUpdate() {
        asyncUpdate();
    }

    private void doUpdate() {
        String currentNetworkType = NetworkUtil.getNetworkType();
        synchronized (this) {
            // Adds the hosts already cached for this network to mHosts, so a refresh also covers
            // hosts resolved in an earlier session and loaded from storage.
            if (mDNSCacheMap.containsKey(currentNetworkType)) {
                Map<String, DNSEntity> dnsEntityMap = mDNSCacheMap.get(currentNetworkType);
                List<String> temp = new ArrayList<String>(dnsEntityMap.keySet());
                addHosts(temp);
            }
            // if there is nothing to query, then return.
            if (mHosts.isEmpty()) {
                return;
            }
        }

        // if not connect to internet, return.
        if (TextUtils.equals(currentNetworkType, "")) {
            return;
        }

        // avoid sending request repeatedly after a failed request on the same network
        if (mLastFailedNetworkType != null &&
                mLastFailedNetworkType.equals(currentNetworkType) &&
                System.currentTimeMillis() < mLastFailedRequestTime +
                        1000 * 60 * 5) {
            return;
        }

        Set<String> hostSet;
        synchronized (this) {
            // Snapshot taken under the lock so doQuery can iterate without holding it while other
            // threads keep adding hosts.
            hostSet = new HashSet<String>(mHosts);
        }
        doQuery(hostSet);
    }

    private class QueryRunnable implements Runnable {
        public QueryRunnable() {

        }
        @Override
        public void run() {
            try {
                doUpdate();
            } finally {
                // Cleared only after doUpdate ends, also when it throws, so asyncUpdate calls
                // made during the whole request are ignored.
                mInQuery = false;
            }
        }
    }

    private void doQuery(Set<String> hostSet) {
        // Throws when AES is selected but productId, aesKey or aesIv is empty. This happens before
        // the request and outside the try block, so it is not reported to the listener.
        checkAES();
        String params = StringUtil.concatHosts(hostSet);
        if (!TextUtils.isEmpty(params)) {
            try {
                String result = HttpEngine.doRequestPost(params);
                // An empty response body starts the failure pause, but it does not notify the
                // listener and keeps the current server.
                if (!TextUtils.isEmpty(result)) {
                    parseNetworkData(result);
                } else {
                    mLastFailedRequestTime = System.currentTimeMillis();
                    mLastFailedNetworkType = NetworkUtil.getNetworkType();
                }
            } catch (Exception e) {
                if (mFailedListener != null) {
                    if (e instanceof IOException) {
                        mFailedListener.onRequestFailed(hostSet, QueryErrorType.NDQueryIPErrorNetwork, e);
                    } else if (e instanceof HttpException) {
                        mFailedListener.onRequestFailed(hostSet, QueryErrorType.NDQueryIPErrorServerError, e);
                    } else if (e instanceof JSONException) {
                        mFailedListener.onRequestFailed(hostSet, QueryErrorType.NDQueryIPErrorServerError, e);
                    } else {
                        mFailedListener.onRequestFailed(hostSet, QueryErrorType.NDQueryIPErrorUnknown, e);
                    }
                }
                // to avoid sending request repeatedly after occurring some unknown errors
                mLastFailedRequestTime = System.currentTimeMillis();
                mLastFailedNetworkType = NetworkUtil.getNetworkType();
                //if connect failed, switch to the next host
                ServerIpManager.next();
            }
        }
    }

    private void checkAES() {
        if (sEncryptType.equals(EncryptType.AES) &&
                (TextUtils.isEmpty(productId) || TextUtils.isEmpty(aesKey) || TextUtils.isEmpty(aesIv))) {
            throw new RuntimeException("must init the AES before use...");
        }
    }

    public void parseNetworkData(String jsonStr) throws JSONException {
        String currentNetworkType = NetworkUtil.getNetworkType();
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Throws JSONException when "dns" is missing. In doQuery this is reported as a server
            // error, starts the failure pause and switches to the next server.
            JSONArray dnsArray = jsonObject.getJSONArray("dns");
            // An empty "dns" array leaves the cache untouched and records no failure, so the five
            // minute pause does not start.
            if (dnsArray.length() == 0) {
                // do nothing
            } else {

                // make new dnsMap
                Map<String, DNSEntity> dnsEntityMap = new HashMap<String, DNSEntity>();

                for (int i = 0; i < dnsArray.length(); i++) {
                    JSONObject dns = dnsArray.getJSONObject(i);
                    DNSEntity dnsEntity = DNSEntity.fromJsonObject(dns);
                    if (dnsEntity != null) {
                        dnsEntityMap.put(dnsEntity.getHost(), dnsEntity);
                    }
                }
            //{'dns': [{'ip': ['203.0.113.1', '203.0.113.2'], 'host': 'a.example', 'ttl': 10000}]}
                String dnsString;
                synchronized (this) {
                    // New entries are merged into the existing map for this network. Hosts missing
                    // from the response keep their old entries, and a host present in both takes
                    // the new one.
                    if (mDNSCacheMap.containsKey(currentNetworkType)) {
                        Map<String, DNSEntity> dnsOldEntityMap = mDNSCacheMap.get(currentNetworkType);
                        for (String hostName : dnsEntityMap.keySet()) {
                            dnsOldEntityMap.put(hostName, dnsEntityMap.get(hostName));
                        }
                        dnsEntityMap = dnsOldEntityMap;
                    }
                    mDNSCacheMap.put(currentNetworkType, dnsEntityMap);
                    // The reverse map is rebuilt from the whole merged map rather than patched, so
                    // it always matches mDNSCacheMap for this network after a successful parse.
                    Map<String, List<DNSEntity>> dnsNewMapReverseDnsEntityMap = constructReverseMap(dnsEntityMap);
                    if (mDNSCacheReverseMap == null) {
                        mDNSCacheReverseMap = new HashMap<String, Map<String, List<DNSEntity>>>();
                    }
                    mDNSCacheReverseMap.put(currentNetworkType, dnsNewMapReverseDnsEntityMap);
                    dnsString = StringUtil.dnsMapToJsonString(mDNSCacheMap);
                }
                if (dnsString != null) {
                    saveCacheToSp(dnsString);
                }
            }
        }
    }

    /**
     * An entity listed under several ips appears in each of those lists, and an ip shared by
     * several hosts maps to all their entities.
     */
    private Map<String, List<DNSEntity>> constructReverseMap(Map<String, DNSEntity> dnsEntityMap) {
        Map<String, List<DNSEntity>> dnsNewMapReverseDnsEntityMap = new HashMap<String, List<DNSEntity>>();
        for (String host : dnsEntityMap.keySet()) {
            DNSEntity dnsEntity = dnsEntityMap.get(host);
            List<String> ips = dnsEntity.getIps();
            for (String ip : ips) {
                List<DNSEntity> dnsEntitiesForIp = dnsNewMapReverseDnsEntityMap.get(ip);
                if (dnsEntitiesForIp == null) {
                    dnsEntitiesForIp = new ArrayList<DNSEntity>();
                }
                dnsEntitiesForIp.add(dnsEntity);
                dnsNewMapReverseDnsEntityMap.put(ip, dnsEntitiesForIp);
            }
        }
        return dnsNewMapReverseDnsEntityMap;
    }

    private void parseSpData() {
        // read dns from sp
        String dnsJsonStrEncrypted = SpHelper.getInstance().getString(SP_DNS_KEY);
        if (TextUtils.isEmpty(dnsJsonStrEncrypted)) {
            return;
        } else {
            String dnsJsonStr;
            try {
                dnsJsonStr = CryptoUtil.getInstance().decryptText(dnsJsonStrEncrypted);
            } catch (CryptoUtil.CryptoException e){
                String dnsString;
                synchronized (this) {
                    dnsString = StringUtil.dnsMapToJsonString(mDNSCacheMap);
                }
                saveCacheToSp(dnsString);
                return;
            }
            try {
                JSONObject networkJsonObject = new JSONObject(dnsJsonStr);
                Iterator<String> networkKeyIt = networkJsonObject.keys();
                Map<String, Map<String, DNSEntity>> tmpDNSCacheMap = new HashMap<String, Map<String, DNSEntity>>();
                while (networkKeyIt.hasNext()) {
                    String networkKey = networkKeyIt.next();
                    JSONObject dnsJsonObject = new JSONObject(networkJsonObject.getString(networkKey));
                    Iterator<String> dnsKeyIt = dnsJsonObject.keys();
                    Map<String, DNSEntity> dnsEntityMap = new HashMap<String, DNSEntity>();
                    while (dnsKeyIt.hasNext()) {
                        String dnsKey = dnsKeyIt.next();
                        DomainValidator domainValidator = DomainValidator.getInstance();
                        // Stored keys that are not valid domains are skipped, so only hosts that
                        // DomainValidator accepts are loaded into the cache.
                        if (!domainValidator.isValid(dnsKey)) {
                            continue;
                        }
                        DNSEntity dnsEntity = DNSEntity.fromJsonString(dnsJsonObject.getString(dnsKey));
                        if (dnsEntity != null) {
                            dnsEntityMap.put(dnsKey, dnsEntity);
                        }
                    }
                    tmpDNSCacheMap.put(networkKey, dnsEntityMap);
                }
                // Parsed maps are committed only after the whole stored document parses. A
                // JSONException anywhere discards all of it and leaves the cache empty.
                if (!tmpDNSCacheMap.isEmpty()) {
                    Map<String, Map<String, List<DNSEntity>>> tmpDNSCacheReverseMap
                           = new HashMap<String, Map<String, List<DNSEntity>>>();
                    synchronized (this) {
                        for (String networkKey : tmpDNSCacheMap.keySet()) {
                            Map<String, DNSEntity> singleDNSCacheMap = tmpDNSCacheMap.get(networkKey);
                            mDNSCacheMap.put(networkKey, singleDNSCacheMap);
                            Map<String, List<DNSEntity>> dnsNewMapReverseDnsEntityMap = constructReverseMap(singleDNSCacheMap);
                            tmpDNSCacheReverseMap.put(networkKey, dnsNewMapReverseDnsEntityMap);
                        }
                        mDNSCacheReverseMap = tmpDNSCacheReverseMap;
                    }
                }
            } catch (JSONException e) {
                //do nothing
            }
        }
    }

    /**
     * An empty string or an encryption failure stores null under SP_DNS_KEY instead of writing
     * unencrypted text.
     */
    private void saveCacheToSp(String dnsString) {
        if (!TextUtils.isEmpty(dnsString)) {
            try {
                String dnsStringEncrypted = CryptoUtil.getInstance().encryptText(dnsString);
                SpHelper.getInstance().putString(SP_DNS_KEY, dnsStringEncrypted);
            } catch (CryptoUtil.CryptoException e) {
                SpHelper.getInstance().putString(SP_DNS_KEY, null);
            }
        } else {
            SpHelper.getInstance().putString(SP_DNS_KEY, null);
        }
    }

    public void checkCache() {
        boolean needUpdate = false;
        String dnsString = null;
        String networkType = NetworkUtil.getNetworkType();
        if (networkType.equals("mobile_cellphone")) {
            needUpdate = true;
        }

        synchronized (this) {
            //different wifi networks, delete old caches
            if (networkType.startsWith("wifi_") &&
                    !mDNSCacheMap.keySet().contains(networkType)) {
                Set<String> keys = mDNSCacheMap.keySet();
                for (String key : keys) {
                    if (key.startsWith("wifi_")) {
                        mDNSCacheMap.remove(key);
                        mDNSCacheReverseMap.remove(key);
                        needUpdate = true;
                        dnsString = StringUtil.dnsMapToJsonString(mDNSCacheMap);
                        // Required: the key was removed from the map being iterated, so iteration
                        // must stop here. As a result, only one old wifi entry is removed per
                        // call.
                        break;
                    }
                }
            } else if (!networkType.equals("mobile_cellphone") &&
                    !mDNSCacheMap.containsKey(networkType)) {
                needUpdate = true;
            }
        }

        if (needUpdate) {
            asyncUpdate();
        }
        if (dnsString != null) {
            saveCacheToSp(dnsString);
        }
    }

    private void startNetworkMonitor() {
        // monitor network changes
        monitor = new NetworkMonitor();
        monitor.start(sContext);

    }

    /**
     * Returns null when host is empty or there is no network. Only the cache for the current
     * network type is consulted.
     */
    public DNSEntity getEntityFromCache(String host) {
        DNSEntity result = null;
        String currentNetworkType = NetworkUtil.getNetworkType();
        if (TextUtils.isEmpty(host) || TextUtils.equals(currentNetworkType, "")) {
            return result;
        } else {
            synchronized (this) {
                if (mDNSCacheMap.containsKey(currentNetworkType)) {
                    Map<String, DNSEntity> dnsEntityMap = mDNSCacheMap.get(currentNetworkType);
                    if (dnsEntityMap != null && dnsEntityMap.containsKey(host)) {
                        result = dnsEntityMap.get(host);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps at most one QueryRunnable queued or running at a time. Calls made while a query is in
     * flight are dropped, not queued, and rely on that query picking up every host in mHosts.
     */
    private void asyncUpdate() {
        boolean needQuery = false;
        synchronized (this) {
            // if already in query, return.
            if (!mInQuery) {
                needQuery = true;
                mInQuery = true;
            }
        }
        if (needQuery) {
            QueryRunnable queryRunnable = new QueryRunnable();
            mExecutorService.execute(queryRunnable);
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getAesKey() {
        return aesKey;
    }

    public String getAesIv() {
        return aesIv;
    }

    public OperatorSupplier getOperatorSupplier() {
        return mOperatorSupplier;
    }

    /**
     * User interface.set a requestFailedListener to listen for http request errors
     * @param listener
     */
    public void setRequestFailedListener(RequestFailedListener listener) {
        mFailedListener = listener;
    }

    public RequestFailedListener getRequestFailedListener() {
        return mFailedListener;
    }

    public static EncryptType getEncryptType() {
        return sEncryptType;
    }
}
