/*
 * Pairs two Android storage permission strings with distinct integer request codes, alongside a
 * general code of 100.
 */
package com.renroren.permission;

public class My_Permissions {

    public  static  final  int PERMISSIONS_CODE=100;

    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public  static  final  int READ_EXTERNAL_STORAGE_CODE=101;

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public  static  final  int WRITE_EXTERNAL_STORAGE_CODE=102;
}
