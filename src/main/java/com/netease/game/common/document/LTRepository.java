/*
 * Keeps process-wide app settings in static fields. init fills the package name, APPKEY, VERSION
 * and version code from the manifest and package info, and trims the version. It then settles the
 * channel from the channel package, the manifest meta-data and a stored preference, in that order.
 * The getters read these fields, and most fall back to a fixed default when a field is empty.
 * getUserAgent combines several fields with build and screen data. Until init has run, getters for
 * packageName, version, versionCode and appId give null or defaults; setters overwrite the shared
 * fields without persisting them.
 */
package com.netease.game.common.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.game.common.context.AppContext;
import com.netease.game.common.context.AppLog;
import com.netease.game.common.context.DeviceInfo;
import com.netease.game.common.types.Version;
import com.netease.game.common.util.Tools;

import java.util.Hashtable;
import java.util.Map;

public class LTRepository
{
    public static final int API_LEVEL = 10;

    /**
     * Overrides API_LEVEL when set to a non-empty value; getApiLevel otherwise reports "10".
     */
    static String apiLevel;

    static String appId;
    static String product;

    static String version;
    
    static String versionCode;
    
    static String gameId;
    static String subMobileType;
    static String pushType;
    static String apiVer;
    static String host;
    static String channel;
    static String packageName;
    /**
     * Holds the channel as found before the stored preference replaced it.
     */
    static String curChannel;
    
    /**
     * Maps a package name to a product id for getProductIdByPacName; it is filled once by the
     * static block below and never changed afterwards.
     */
    private static Map<String, String> packageNameMap = new Hashtable<String, String>();
    
    static {
    	packageNameMap.put("com.netease.caipiao", "caipiao_client");
    	packageNameMap.put("com.netease.caipiaolede", "android_lede_cp");    	
    	packageNameMap.put("com.netease.cp_game", "cp_game");
    	packageNameMap.put("com.netease.cp_master", "cp_master");
    	packageNameMap.put("com.netease.cp_pro", "cp_pro");
    	packageNameMap.put("com.netease.cp_live", "cp_live");
    	packageNameMap.put("com.netease.cp_news", "cp_news");
    	packageNameMap.put("com.netease.cp_super", "cp_super");
    }

    /**
     * Any exception, such as a missing meta-data key whose get returns null, ends init at that
     * step; fields set before it keep their values and the rest stay unset.
     */
    public static void init(Context context)
    {
        try {
            packageName = context.getPackageName();
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appId = appInfo.metaData.get("APPKEY").toString();
            version = appInfo.metaData.get("VERSION").toString();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode + "";
            
            // Looks for a dot at or after index 2 and cuts there, so "4.3.1" becomes "4.3", while
            // "4.3" has no such dot and stays as it is.
            int index = version.indexOf('.', 2);
            if (index > 2)
                version = version.substring(0, index);
            channel = Tools.getChannel(context);
            // 首先从渠道包中获取channel
            if (TextUtils.isEmpty(channel)) {
                channel = appInfo.metaData.get("Channel").toString();
            }
            // Saves the channel before the preference lookup below can replace it.
            curChannel = channel;
            // 然后用用户设置的定制渠道代替manifest中定义的渠道号
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String CHANNEL_KEY = "com.netease.caipiao.common.d.a.channel";
            channel = preferences.getString(CHANNEL_KEY, channel);
            if( Tools.isEmpty(channel))
                channel = "netease";
            System.out.println("channel="+ channel);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(CHANNEL_KEY, channel);
            editor.commit();
        } catch (Exception e) {
        }
    }

    public static String getApiLevel()
    {
        // With no override this returns String.valueOf(10), that is "10".
        return Tools.isEmpty(apiLevel) ? String.valueOf(API_LEVEL) : apiLevel;
    }

    public static void setApiLevel(String apiLevel)
    {
        LTRepository.apiLevel = apiLevel;
    }

    public static String getProduct()
    {
    	return Tools.isEmpty(product) ? "game_win3" : product;
    }

    public static void setProduct(String product)
    {
        LTRepository.product = product;
    }

    public static String getGameId()
    {
        return gameId;
    }

    public static void setGameId(String gameId)
    {
        LTRepository.gameId = gameId;
    }

    public static String getSubMobileType()
    {
        return subMobileType;
    }

    public static void setSubMobileType(String subMobileType)
    {
        LTRepository.subMobileType = subMobileType;
    }

    public static String getApiVer()
    {
        return Tools.isEmpty(apiVer) ? "1.1" : apiVer;
    }

    public static void setApiVer(String apiVer)
    {
        LTRepository.apiVer = apiVer;
    }

    public static String getPushType()
    {
        return pushType;
    }

    public static void setPushType(String pushType)
    {
        LTRepository.pushType = pushType;
    }

    public static String getHost()
    {
        return host;
    }

    public static void setHost(String host)
    {
        LTRepository.host = host;
    }

    public static String GetVersion()
    {
        return Tools.isEmpty(version) ? "unknown" : version;
    }

    public static void setVersion(String version)
    {
        LTRepository.version = version;
    }

    public static void setChannel(String channel)
    {
        LTRepository.channel = channel;
    }

    public static String getApiVersion()
    {
        return "1.1";
    }
    
    /**
     * Needs at least two dot-separated numeric parts, as "4.3" gives major 4 and minor 3; a third
     * part sets build. Fewer parts or non-numeric text throw from the indexing or parseInt.
     */
    public static Version GetTVersion()
    {
        Version tv = null;
        if (Tools.isEmpty(version))
            tv = null;
        else{
            tv = new Version();
            String[] r = version.split("\\.");
            tv.setMajor(Integer.parseInt(r[0]));
            tv.setMinor(Integer.parseInt(r[1]));
            if (r.length > 2)
                tv.setBuild(Integer.parseInt(r[2]));
            AppLog.debug( "GetTVersion", tv.getMajor()+"." +tv.getMinor());
        }
        return tv;
    }

    public static String GetMobileType()
    {
        return "android";
    }

    /**
     * Unlike GetVersion, this writes the default back into the shared field, so later reads of
     * channel see it too.
     */
    public static String GetChannel()
    {
        if (Tools.isEmpty(channel))
            channel = "netease";
        return channel;
    }

    public static String GetAppId()
    {
        return appId;
    }
    
    public static boolean isLede()
    {
        return "com.netease.caipiaolede".equals(packageName);
    }
    
    /**
     * Expects init to have set packageName, because Hashtable rejects a null key. A package
     * missing from the map falls back to "game_win3".
     */
    public static String getProductIdByPacName(){
    	String productId = packageNameMap.get(packageName);
    	if(TextUtils.isEmpty(productId)){
    		productId = "game_win3";
    	}
    	return productId;
    }
    
    public static String getProductId(){
    	return "game_win3";
    }
    
    public static String getVersionCode(){
    	return versionCode;
    }
    
    /**
     * For release 9, maker M, model X, a 1080 by 1920 screen, channel c, version 4.3 and code 43,
     * the text inside the parentheses is "android 9;M X;1080*1920", followed by " c" and then the
     * version part ending "/4.3_43".
     */
    public static String getUserAgent()
    {
        String ua = "NTES(android "+ android.os.Build.VERSION.RELEASE +";";
        // The maker and its trailing space are left out when the maker is empty or reads
        // "unknown", giving just the model before the semicolon.
        if (!"unknown".equals(android.os.Build.MANUFACTURER) && !Tools.isEmpty(android.os.Build.MANUFACTURER))
            ua+= android.os.Build.MANUFACTURER +" ";
        ua+= android.os.Build.MODEL + ";";
        // Depends on AppContext already holding device info, because the screen size is read from
        // it.
        DeviceInfo d = AppContext.getInstance().getDeviceInfo();
        ua+= d.getWidthPixels()+"*"+d.getHeightPixels();
        ua+=")";
        ua+=" "+GetChannel();
        ua+= " Lottery/"+GetVersion();
        ua+="_"+getVersionCode();
        return ua;
    }
}
