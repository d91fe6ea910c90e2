/*
 * Stateless static helpers that convert metric units by fixed factors and format times and
 * decimals as display strings. Times are split with integer division, so partial seconds are
 * dropped, and several formatters wrap large values: distances modulo 1000 or 100, minutes modulo
 * 100.
 */
package com.ralvomex.zhipao.core.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class UnitFormat {

    public static double KM_TO_MILE = 0.6213712;
    public static double KG_TO_POUND = 2.205;//千克到磅的换算系数
    public static double CM_TO_INCH = 0.3937;//厘米到英寸的换算系数

    //公里到英里
    public static double kmToMile(double km) {
        return km * KM_TO_MILE;
    }

    //公里数求余
    public static String formatDistanceModKm(double km, RoundingMode mode) {
        // Keeps the part below 1000 and formats it with one decimal using DecimalFormat's default
        // rounding, so 1234.56 gives 234.6.
        double mkm = km % 1000;
        return new DecimalFormat("0.0").format(mkm);
    }

    //时分秒
    public static String formatSecondsHms(int seconds) {

        // Hours appear only when nonzero and minutes are not padded: 3725 gives 1:2:05, and 65
        // gives 1:05.
        int hours = seconds / 3600;
        int remainder = seconds % 3600;
        int minutes = remainder / 60;
        remainder = remainder % 60;
        int seconds2 = remainder;
        return (hours > 0 ? hours + ":" : "") + minutes + ":" + (seconds2 < 10 ? "0" : "") + seconds2;

    }

    //分秒
    public static String formatMillisMinSec(long millis) {
        long s = millis / 1000;
        // 6000 seconds is 100 minutes, so the minutes wrap after 99: 6061000 ms gives 1:01.
        long seconds2 = s % 6000;
        long minutes = seconds2 / 60;
        seconds2 = seconds2 % 60;
        return minutes + ":" + (seconds2 < 10 ? "0" : "") + seconds2;

    }

    public static int[] splitTime(long totalTimeMills, int maxHours) {
        long remain = totalTimeMills / 1000;//秒
        // maxHours 0 disables the wrap; with 24, 90061000 ms is 90061 s, reduced to 3661 s, giving
        // {1, 1, 1}.
        if (maxHours != 0)
            remain = remain % (maxHours * 3600);
        int h = (int) (remain / 60 / 60);
        int m = (int) (remain % 3600 / 60);
        int s = (int) (remain % 60);
        return new int[]{h, m, s};
    }

    //厘米到英寸
    public static double cmToInch(double cm) {
        return cm * CM_TO_INCH;
    }

    //格式化1位小数
    public static String formatOneDecimal(double num, RoundingMode mode) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(num);
    }

    //秒数转时分秒
    public static String formatSecondsHhMmSs(long seconds) {
        // Each part is padded to two digits, so 3725 gives 01:02:05; hours above 99 show all their
        // digits.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long seconds2 = seconds % 60;
        return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds2 < 10 ? "0" : "") + seconds2;

    }


    //公斤到磅
    public static double kgToPound(double kg) {
        return kg * KG_TO_POUND;
    }

    //百级求余2位小数
    public static String formatTwoDecimalModHundred(double km, RoundingMode mode) {

        DecimalFormat df = new DecimalFormat("0.00");
        // The remainder by 100 is taken before formatting, so 123.456 gives 23.46.
        return df.format(km % 100);
    }

    //毫秒转分秒
    public static String formatMillisMinSecShort(long millis) {
        long s = millis / 1000;
        // Unlike formatMillisMinSec, the minutes do not wrap: 6061000 ms gives 101:01.
        long minutes = s / 60;
        long seconds2 = s % 60;
        return minutes + ":" + (seconds2 < 10 ? "0" : "") + seconds2;

    }

    //两位小数
    public static String formatTwoDecimal(double num, RoundingMode mode) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(num);
    }


    //一位小数
    public static String formatOneDecimalRounded(double num, RoundingMode mode) {
        DecimalFormat df = new DecimalFormat("0.0");
        // This is the only formatter here that applies the given mode; HALF_UP turns 8.25 into
        // 8.3.
        df.setRoundingMode(mode);
        return df.format(num);
    }
}
