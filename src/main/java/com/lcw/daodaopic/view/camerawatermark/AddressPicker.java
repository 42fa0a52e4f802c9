package com.lcw.daodaopic.view.camerawatermark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;

/**
 * Two-step picker for the camera watermark's place: a list of cities, then that city's
 * districts.
 */
public class AddressPicker {

    /** Told the city and district the user picks. */
    public interface OnAddressSelectedListener {
        void onSelected(String city, String district);
    }

    private static final String[] CITIES = {"厦门市", "北京市", "上海市", "广州市", "深圳市", "杭州市", "成都市"};
    private static final String[][] DISTRICTS = {
            {"思明区", "湖里区", "集美区", "海沧区", "同安区", "翔安区"},
            {"东城区", "西城区", "朝阳区", "海淀区", "丰台区", "石景山区"},
            {"黄浦区", "徐汇区", "长宁区", "静安区", "浦东新区", "闵行区"},
            {"越秀区", "海珠区", "荔湾区", "天河区", "白云区", "番禺区"},
            {"福田区", "罗湖区", "南山区", "宝安区", "龙岗区", "盐田区"},
            {"上城区", "拱墅区", "西湖区", "滨江区", "萧山区", "余杭区"},
            {"锦江区", "青羊区", "金牛区", "武侯区", "成华区"}};

    private AddressPicker() {
    }

    public static String getDefaultCity() {
        return CITIES[0];
    }

    public static String getDefaultDistrict() {
        return DISTRICTS[0][0];
    }

    /** Shows the cities with current checked; picking one shows its districts. */
    public static void show(final Activity activity, String current, final OnAddressSelectedListener listener) {
        int checked = Arrays.asList(CITIES).indexOf(current);
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(CITIES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int city) {
                        dialog.dismiss();
                        showDistricts(activity, city, listener);
                    }
                })
                .show();
    }

    private static void showDistricts(Activity activity, final int city, final OnAddressSelectedListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(DISTRICTS[city], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int district) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSelected(CITIES[city], DISTRICTS[city][district]);
                        }
                    }
                })
                .show();
    }
}
