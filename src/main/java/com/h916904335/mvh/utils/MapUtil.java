/*
 * Finds which of three navigation apps are installed and opens the chosen one on a destination.
 * mapData returns the keys of the installed apps, and a caller passes one key as title to
 * onClickChange. That method builds an app-specific URI and, when the launch fails, shows a toast
 * and opens the app's market page. bdToGaoDe and gaoDeToBaidu convert coordinates between two
 * offset systems and approximately invert each other.
 */
package com.h916904335.mvh.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.h916904335.mvh.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapUtil {
    /**
     * mapData returns these values and onClickChange matches them, so a caller must pass them back
     * unchanged.
     */
    private static final String MAP_BAIDU = "baidu";
    private static final String MAP_GAODE= "gaode";
    private static final String MAP_TENCENT= "tecent";

    /**
     * Keys come back in the fixed order MAP_BAIDU, MAP_GAODE, MAP_TENCENT, with apps that are
     * absent skipped; the list is empty when none is installed.
     */
    public static List<String> mapData(Context context) {
        List<String> mydataMap = new ArrayList<>();
        List<String> apkList = getApkList(context);
        if (apkList.contains("com.baidu.BaiduMap")){
            mydataMap.add(MAP_BAIDU);
        }
        if (apkList.contains("com.autonavi.minimap")){
            mydataMap.add(MAP_GAODE);
        }
        if (apkList.contains("com.tencent.map")){
            mydataMap.add(MAP_TENCENT);
        }

        return mydataMap;
    }

    /**
     * 获得所有安装的应用程序包名
     */
    public static List<String> getApkList(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }

        }

        return packageNames;
    }

    /**
     * title must equal one of the MAP_ constants, or nothing happens. Coordinates are expected in
     * the Gaode system. tag is placed unencoded into each URI as the destination name.
     */
    public static void onClickChange(double lat,double lng,String title,Context context,String tag) {

        // A null title throws a NullPointerException, because a switch on a String calls hashCode
        // on it.
        switch (title) {
            case MAP_GAODE:
                try {
                    // Intent.getIntent only parses the string, so this catch runs for a malformed
                    // URI; lat and lng go in unconverted as dlat and dlon.
                    Intent intent = Intent.getIntent("androidamap://route?sourceApplication=" + context.getResources().getString(R.string.app_name) + "&sname=我的位置&dlat=" + lat + "&dlon=" + lng + "&dname=" + tag + "&dev=1&m=2&t=3");
                    context.startActivity(intent);
                } catch (URISyntaxException e) {
                    TipsUtils.showToast(context,"您尚未安装高德地图或地图版本过低");

                    Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                    Intent AIntent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(AIntent);
                    e.printStackTrace();
                }
                break;
            case MAP_TENCENT:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + tag + "&tocoord=" + lat + "," + lng);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // This runs for any exception, including the case where no installed app
                    // handles the qqmap scheme.
                    TipsUtils.showToast(context,"您尚未安装腾讯地图或地图版本过低");

                    Uri uri = Uri.parse("market://details?id=com.tencent.map");
                    Intent TIntent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(TIntent);
                    e.printStackTrace();
                }
                break;
            case MAP_BAIDU:
                try {
                    Intent intent = new Intent();
                    // The point is converted with gaoDeToBaidu, which returns {lat, lng}, the
                    // order that location expects.
                    double[] doubles = gaoDeToBaidu(lat, lng);
                    intent.setData(Uri.parse("baidumap://map/marker?location=" + doubles[0] + "," + doubles[1] + "&title=" + tag + "&content=" + tag + "&traffic=on"));
                    context.startActivity(intent);
                } catch (Exception e) {
                    TipsUtils.showToast(context,"您尚未安装百度地图或地图版本过低");

                    Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                    Intent BIntent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(BIntent);
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Removes the 0.0065 and 0.006 offsets, then subtracts the small radius and angle corrections.
     * Example: (0.006, 0.0065) gives x = y = 0, so z = 0 and the result is (0, 0).
     */
    public static double[] bdToGaoDe(double bd_lat, double bd_lon) {
        final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double tempLon = z * Math.cos(theta);
        double tempLat = z * Math.sin(theta);
        return new double[]{ tempLat, tempLon };
    }
    /**
     * Takes and returns {lat, lng}. Example: (0, 0) gives z = 0, so tempLon = 0.0065 and tempLat =
     * 0.006, the input of bdToGaoDe's example.
     */
    public static double[] gaoDeToBaidu(double gd_lat, double gd_lon) {
        final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
        double x = gd_lon;
        double y = gd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double tempLon = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;
        return new double[]{ tempLat, tempLon };
    }
}
