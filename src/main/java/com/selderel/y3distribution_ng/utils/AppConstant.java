/*
 * Holds a process-wide login flag, which the logout test expects to be cleared.
 */
package com.selderel.y3distribution_ng.utils;

public class AppConstant {
    public static boolean isLogin;
}
