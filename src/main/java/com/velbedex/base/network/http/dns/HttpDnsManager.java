/*
 * Keeps a cache of candidate IP addresses for each domain, grouped by the current network ID, and
 * picks one per request in a round-robin way. The cache is restored from SharedPreferences when
 * the singleton is built, and written back through saveAsync after the index moves or server data
 * is merged. pickIp is the entry point: resolveDomain looks up or creates a DNSItem and pickNextIp
 * walks its list. Callers report each outcome through markSuccess or markFailed, which set the
 * flag that pickNextIp checks. resetAll restores every flag, and updateFromJson replaces entries
 * with server data for the network the request was made on.
 */
package com.velbedex.base.network.http.dns;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.task.NamedTask;
import com.velbedex.base.network.http.task.TaskSubmitter;
import com.velbedex.base.network.b.IoUtils;
import com.velbedex.base.network.b.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 域名解析与缓存管理器
 */
public class HttpDnsManager {
    //单例对象
    private static volatile HttpDnsManager instance;

    /**
     * Key under which the serialized cache map is stored inside the configSpName preferences file.
     */
    private static final String cacheSpName = "httpdns_" + NetworkContext.getAppTag();//缓存的key
    private static final String configSpName = "sp_dns_config_" + NetworkContext.getAppTag();//SharedPreferences文件名

    /**
     * Seeds the candidate list for the built-in host in setDefaultItem.
     */
    private static final String[] defaultIps = {
            "203.0.113.10"
    };

    //缓存domain的ip
    private HashMap<String, HashMap<String, DNSItem>> dnsCache;
    /**
     * Only used by buildShuffledIps to randomise the order of the default addresses.
     */
    private Random random;

    /****************
     * 接口方法实现
     ****************/

    /**
     * 获取单例对象
     *
     * @return
     */
    public static HttpDnsManager getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                if (instance == null) {
                    instance = new HttpDnsManager();
                }
            }
        }
        return instance;
    }

    private HttpDnsManager() {
        try {
            dnsCache = new HashMap<String, HashMap<String, DNSItem>>();
            // readCacheStatic returns null on any read failure, which leaves an empty map; a
            // stored object that is not a HashMap throws here and falls to initCache, which also
            // removes the stored value.
            Object object = readCache();
            if (object == null) {
                dnsCache = new HashMap<String, HashMap<String, DNSItem>>();
            } else {
                dnsCache = (HashMap<String, HashMap<String, DNSItem>>) object;
            }

            random = new Random();
        } catch (Exception e) {
            LogHelper.logDebug("HttpDns", LogHelper.stackTraceToString(e));
            initCache();
        }
    }


    /**
     * 获取ip的方法入口
     *
     * @param domain
     * @return
     */
    public synchronized IpItem pickIp(String domain) {
        IpItem ip;
        try {
            // Any address with a non-empty ip is returned as is; a null result or an exception
            // falls through to the hostname fallback below.
            ip = resolveDomain(domain);

            if (ip != null &&
                    ip.getIp() != null
                    && !ip.getIp().equals("")) {

                return ip;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //ip获取失败,就返回域名
        ip = new IpItem();
        ip.setIp(domain);

        return ip;
    }

    /**
     * The list is the shuffled defaults followed by the host name itself. With one default address
     * the list is [address, host], so the host name is tried only after the address has been
     * marked failed.
     */
    private void setDefaultItem(DNSItem item) {
        LogHelper.logWarn("HttpDns", "setDefault domain:" + item.getDn() + " in networkId:" + getNetworkId());

        List<IpItem> iplist = buildShuffledIps();
        IpItem ip = new IpItem();
        ip.setIp("www.api-host.example");//原域名也做为选项加入到ip返回列表中
        iplist.add(ip);

        item.setIndex(0);
        item.setIplist(iplist);
    }

    private List<IpItem> buildShuffledIps() {
        List<IpItem> iplist = new ArrayList<>(defaultIps.length + 1);
        for (int i = 0; i < defaultIps.length; i++) {
            IpItem item = new IpItem();
            item.setIp(defaultIps[i]);
            iplist.add(item);
        }

        // Swaps each position with a random position anywhere in the list; with a single entry
        // nextInt(1) is 0 and nothing moves.
        for (int i = 0; i < iplist.size(); i++) {
            int swap = random.nextInt(iplist.size());
            IpItem item = iplist.get(i);
            iplist.set(i, iplist.get(swap));
            iplist.set(swap, item);
        }

        return iplist;
    }


    /**
     * On a miss, an empty DNSItem is stored for the domain, and only the built-in host gets a
     * default list. Any other domain returns null now, and on later calls, until updateFromJson
     * supplies a list, because pickNextIp returns null for an empty list.
     */
    public synchronized IpItem resolveDomain(String domain) {
        String networkId = getNetworkId();
        HashMap<String, DNSItem> networkItem = null;

        if (dnsCache.containsKey(networkId)) {
            networkItem = dnsCache.get(networkId);
            if (networkItem != null && networkItem.containsKey(domain)) {
                return pickNextIp(domain, networkItem.get(domain));
            }
        }

        IpItem ip = null;
        DNSItem item = addDnsItem(domain, networkItem, networkId);
        if ("www.api-host.example".equalsIgnoreCase(domain)) {
            setDefaultItem(item);
            ip = pickNextIp(domain, item);
        }

        return ip;
    }

    /**
     * Returns the current address if it is still marked successful. Otherwise it steps forward,
     * counting each step in roundTimes. Example: three addresses, index 0 failed, roundTimes 0: it
     * tries 1, 2 and 0. If all have failed, roundTimes ends at 3, and later calls return null
     * until resetItem clears it.
     */
    private IpItem pickNextIp(String domain, DNSItem item) {
        List<IpItem> list = item.getIplist();

        if (list != null && list.size() > 0) {
            int index = item.getIndex();
            // A stored index outside the list, or rounds already used up, gives null.
            if (index >= 0 && index < list.size() && item.getRoundTimes() < list.size()) {
                IpItem ip = list.get(index);
                if (!ip.isSucess()) {
                    //当前ip失败时，向后轮询寻找可用的ip
                    int times = list.size() - item.getRoundTimes();

                    for (int i = 0; i < times; i++) {
                        item.setRoundTimes(item.getRoundTimes() + 1);
                        index = (index + 1) % list.size();
                        item.setIndex(index);
                        ip = list.get(index);
                        if (ip.isSucess()) {
                            break;
                        }
                    }
                    // Persists the moved index and round count even when no working address was
                    // found.
                    saveAsync(dnsCache);

                    if (ip.isSucess()) {
                        return ip;
                    } else {
                        return null;
                    }

                } else {
                    return ip;
                }
            }
        }

        return null;
    }


    /**
     * Creates the per-network map if needed and puts it back into dnsCache, so the new item is
     * visible to the next lookup.
     */
    private DNSItem addDnsItem(String domain, HashMap<String, DNSItem> networkItem, String networkId) {
        LogHelper.logWarn("HttpDns", "addDNSItem domain:" + domain + " in networkId:" + getNetworkId());

        final DNSItem item = new DNSItem();
        item.setDn(domain);
        if (networkItem == null) {
            networkItem = new HashMap<>();
        }

        networkItem.put(domain, item);
        dnsCache.put(networkId, networkItem);

        return item;
    }

    /**
     * 当ip访问成功时，调用此方法，标记ip是成功的
     *
     * @param domain
     * @param ip
     */
    public synchronized void markSuccess(String domain, IpItem ip) {
        if (domain != null && ip != null) {
            //保持此ip是有效的，并保存ip的有效时间
            ip.setSucess(true);
            // The success stays valid for 2 * 60 * 1000 = 120000 ms; until then markFailed ignores
            // failures reported for this address.
            ip.setValidTime(System.currentTimeMillis() + 2 * 60 * 1000);
        }

    }

    /**
     * 当ip访问失败时，调用此方法，标记ip是失败的
     *
     * @param domain
     * @param ip
     */
    public synchronized void markFailed(String domain, IpItem ip) {
        /**
         * 两个条件：
         *  网络是可用的 && ip已经过期，才记录此失败记录
         **/
        if (domain != null
                && ip != null
                && NetStatusReceiver.isNetworkAvailable()
                && ip.getValidTime() <= System.currentTimeMillis()) {
            //设置ip失败状态
            ip.setSucess(false);
        }
    }

    /**
     * 清空缓存的方法
     */
    public synchronized void resetAll() {
        //重置所有的域名对象
        resetAllDomains();
    }

    /**
     * 初始化缓存
     */
    private void initCache() {
        // Also used as the recovery path from the constructor, so random is set here as well.
        dnsCache = new HashMap<String, HashMap<String, DNSItem>>();
        random = new Random();

        //清空原来的缓存
        saveAsyncClear();
    }


    /**
     * 重置所有的域名对象
     * <p/>
     * 主要是重置DNSItem中的ip列表
     */
    private void resetAllDomains() {
        //dnsCache.entrySet()表示get到dnsCache里面的所有对象
        for (Map.Entry<String, HashMap<String, DNSItem>> entry : dnsCache.entrySet()) {
            //重置域名对象
            String networkId = entry.getKey();
            HashMap<String, DNSItem> networkItem = entry.getValue();
            // Each network's items are reset in place; the map itself is not replaced or saved.
            resetNetworkItems(networkItem);
        }
    }

    private void resetNetworkItems(HashMap<String, DNSItem> networkItems) {
        if (networkItems != null) {
            for (Map.Entry<String, DNSItem> domain : networkItems.entrySet()) {
                DNSItem item = domain.getValue();
                if (item != null) {
                    resetItem(item);
                }
            }
        }
    }

    /**
     * 重置Item中状态为初始状态
     *
     * @param item
     */
    private void resetItem(DNSItem item) {
        // The index is left as it is, so the next pick resumes at the last tried address.
        // validTime 0 lets markFailed mark an address failed again at once.
        item.setRoundTimes(0);//重置轮询次数为0


        List<IpItem> iplist = item.getIplist();

        for (int j = 0; j < iplist.size(); j++) {
            iplist.get(j).setSucess(true);
            iplist.get(j).setValidTime(0);
        }
    }

    /****************************************************
     * 由返回的json数据进行更新
     ****************************************************/
    /**
     * 更新dnsList列表，由json数据进行存储管理
     *
     * @param json
     */
    public synchronized void updateFromJson(String networkId,String json) {
        // Parsing errors are caught as Throwable and printed, leaving the cache unchanged.
        try {
            HttpDnsList dnsList = new HttpDnsList();
            dnsList.setData(JSON.parseArray(json, DNSItem.class));
            mergeList(networkId, dnsList);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据合并
     *
     * @param dnsList
     */
    private void mergeList(String resquestId, HttpDnsList dnsList) {
        try {
            String networkId = getNetworkId();
            // A response is dropped when the network ID at request time differs from the current
            // one, so addresses are never stored under the wrong network.
            if (resquestId == null || !resquestId.equals(networkId)) {
                //如果请求时的网络ID与返回的网络ID不一致，就抛弃响应
                return;
            }

            List<DNSItem> dataList = dnsList.getData();
            if (dataList != null && dataList.size() > 0) {
                HashMap<String, DNSItem> networkItem = null;
                if (dnsCache.containsKey(networkId)) {
                    networkItem = dnsCache.get(networkId);
                } else {
                    networkItem = new HashMap<>();
                }

                DNSItem dnsItem = null;
                for (int i = 0; i < dataList.size(); i++) {
                    dnsItem = dataList.get(i);
                    // Each parsed item replaces the whole entry for its domain, including a
                    // locally built default list, and brings its own index and round count.
                    networkItem.put(dnsItem.getDn(), dnsItem);
                }

                dnsCache.put(networkId, networkItem);
                saveAsync(dnsCache);
            }
        } catch (Exception e) {
            LogHelper.logDebug("HttpDns", "updateHttpDnsList", e);
            e.printStackTrace();
        }
    }


    /**
     * 获取当前网络ID
     *
     * @return
     */
    public static String getNetworkId() {
        // The cache is partitioned by this value; a different value selects a different inner map.
        return NetStatusReceiver.networkName;
    }

    /**
     * Passes the live map, so the task writes whatever it holds when it runs; the instance lock
     * keeps writes from running at the same time as each other or as cache changes.
     */
    private void saveAsync(final Object data) {
        TaskSubmitter.submitTask(new NamedTask("HttpDns_saveData") {
            @Override
            public void run() {
                synchronized (HttpDnsManager.this) {
                    writeCache(cacheSpName, data, configSpName);
                }
            }
        }, 2);
    }

    private Object readCache() {
        return readCacheStatic(cacheSpName, configSpName);
    }

    private void saveAsyncClear() {
        SpHelper.removeKey(cacheSpName, configSpName);
    }

    /**
     * Returns false only when serialization or the call below throws; SpHelper.putString catches
     * its own errors.
     */
    public static boolean writeCache(String cacheSpName, Object data, String configSpName) {
        boolean bSet = true;
        try {
            SpHelper.putString(cacheSpName, IoUtils.serialize(data), configSpName);
        } catch (Exception e) {
            e.printStackTrace();
            bSet = false;
        }

        return bSet;
    }

    /**
     * Any failure while reading or deserializing yields null, which the constructor treats as an
     * empty cache.
     */
    public static Object readCacheStatic(String cacheSpName, String configSpName) {
        Object ret = null;

        try {
            ret = IoUtils.deserialize(SpHelper.getString2(cacheSpName, configSpName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
