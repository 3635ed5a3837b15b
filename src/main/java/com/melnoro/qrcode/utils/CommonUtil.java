/*
 * Small static helpers built on the application context and main handler in MyApplication: posting
 * work to the UI thread, detaching a view from its parent, resource lookups, a Chinese-locale
 * check, and mapping currency codes to Chinese names.
 */
package com.melnoro.qrcode.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melnoro.qrcode.base.MyApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {
	public static void runOnUIThread(Runnable runnable)
	{
		// post always queues the runnable, so even on the main thread it runs later rather than at
		// once.
		MyApplication.mainHandler.post(runnable);
	}

	public static void removeSelfFromParent(View view)
	{
		if(view != null)
		{
			ViewParent parent = view.getParent();
			// Only a ViewGroup parent can remove a child; views that are null or already detached
			// are left alone.
			if(parent != null && parent instanceof ViewGroup)
			{
				ViewGroup group = (ViewGroup)parent;
				group.removeView(view);
			}
		}
	}

	public static  Drawable getDrawable(int resId){
		return MyApplication.context.getResources().getDrawable(resId);
	}

	public static String getString(int resId){
		return MyApplication.context.getResources().getString(resId);
	}

	public static String[] getStringArray(int resId){
		return MyApplication.context.getResources().getStringArray(resId);
	}

	public static int getColor(int resId){
		return MyApplication.context.getResources().getColor(resId);
	}

	public static boolean isEnglish(){
		final String language = getLanguageEnv();
		// Any locale besides zh-CN and zh-TW counts as English, so zh-HK (reported as plain "zh")
		// and pt-BR both return true.
		return !(language != null && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW")));
	}

    public static String getCurrency(String coinType) {
        // The map is rebuilt on every call; for codes put twice, such as THB, KRW, MYR and IDR,
        // the later value wins, so "THB" yields 泰国铢.
        Map<String, String> coinSimple = new HashMap<String, String>();
        coinSimple.put("CNY", "人民币");
        coinSimple.put("USD", "美元");
        coinSimple.put("JPY", "日元");
        coinSimple.put("EUR", "欧元");
        coinSimple.put("GBP", "英镑");
        coinSimple.put("DEM", "德国马克");
        coinSimple.put("CHF", "瑞士法郎");
        coinSimple.put("FRF", "法国法郎");
        coinSimple.put("CAD", "加拿大元");
        coinSimple.put("AUD", "澳大利亚元");
        coinSimple.put("HKD", "港币");
        coinSimple.put("ATS", "奥地利先令");
        coinSimple.put("FIM", "芬兰马克");
        coinSimple.put("BEF", "比利时法郎");
        coinSimple.put("IEP", "爱尔兰镑");
        coinSimple.put("ITL", "意大利里拉");
        coinSimple.put("LUF", "卢森堡法郎");
        coinSimple.put("NLG", "荷兰盾");
        coinSimple.put("PTE", "葡萄牙埃斯库多");
        coinSimple.put("ESP", "西班牙比塞塔");
        coinSimple.put("IDR", "印尼盾");
        coinSimple.put("MYR", "马来西亚林吉特");
        coinSimple.put("NZD", "新西兰元");
        coinSimple.put("PHP", "菲律宾比索");
        coinSimple.put("SGD", "新加坡元");
        coinSimple.put("KRW", "韩国元");
        coinSimple.put("THB", "泰铢");
        coinSimple.put("SEK", "瑞典克朗");
        coinSimple.put("DKK", "丹麦克朗");
        coinSimple.put("NOK", "挪威克朗");
        coinSimple.put("MOP", "澳门元");
        coinSimple.put("THB", "泰国铢");
        coinSimple.put("KRW", "韩元");
        coinSimple.put("RUB", "卢布");
        coinSimple.put("MYR", "林吉特");
        coinSimple.put("TWD", "新台币");
        coinSimple.put("IDR", "印尼卢比");
        coinSimple.put("BRL", "巴西里亚尔");
        coinSimple.put("AED", "阿联酋迪拉姆");
        coinSimple.put("INR", "印度卢比");
        coinSimple.put("ZAR", "南非兰特");
        coinSimple.put("SAR", "沙特里亚尔");
        coinSimple.put("TRY", "土耳其里拉");

        if (coinSimple.containsKey(coinType))
            return coinSimple.get(coinType);

        // Unknown codes come back unchanged, so "XYZ" returns "XYZ".
        return coinType;
    }

	private static String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		// The country is lowercased so "CN" matches "cn"; other languages, and zh or pt with any
		// other country, return only the bare language code.
		String country = l.getCountry().toLowerCase();
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}
		return language;
	}
}
