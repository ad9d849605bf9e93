/*
 * Produces colon-separated uppercase hex fingerprints of the running app's signing certificates,
 * using the activity supplied by the lifecycle base class. getSha1, getMD5 and getSHA256 each call
 * getSignInfo with one algorithm name. getSignInfo reads the certificates through getSignatures,
 * hashes each one with getSignatureByteString, and caches the resulting list in a static map keyed
 * by algorithm. The public getters return the first certificate's fingerprint, or "" when no list
 * or an empty list is available.
 */
package com.talvavia.appsigning;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.talvavia.customactivity.ActivityLifeCycle;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

public class AppSigning extends ActivityLifeCycle {

    /**
     * Static, so a list computed once is reused by every instance for the rest of the process.
     */
    private static HashMap<String, ArrayList<String>> mSignMap = new HashMap<>();

    private ArrayList<String> getSignInfo(String signMode) {
        Context context = super.getActivity();
        if (context != null && signMode != null) {
            String packageName = context.getPackageName();
            if (packageName == null) return null;
            // A cache hit returns the stored list object itself, so later calls never re-read the
            // package.
            if(mSignMap.get(signMode) != null) return mSignMap.get(signMode);
            ArrayList<String> signArrayList = new ArrayList<String>();
            try {
                Signature[] signatures = getSignatures(context, packageName);
                for (int i = 0; i < signatures.length; i++) {
                    // Stays "error!" when signMode is none of the three constants.
                    String itemSignInfo = "error!";
                    if (MD5.equals(signMode)) {
                        itemSignInfo = getSignatureByteString(signatures[i], MD5);
                    } else if (SHA1.equals(signMode)) {
                        itemSignInfo = getSignatureByteString(signatures[i], SHA1);
                    } else if (SHA256.equals(signMode)) {
                        itemSignInfo = getSignatureByteString(signatures[i], SHA256);
                    }
                    signArrayList.add(itemSignInfo);
                }
            } catch (Exception e) {
                Log.e("e", e.getMessage());
            }
            // Whatever was collected is cached, even an empty list after an exception, so that
            // result is returned from then on.
            mSignMap.put(signMode, signArrayList);
            return signArrayList;
        } else return null;
    }

    public static final String SHA1 = "SHA1";
    public static final String MD5 = "MD5";
    public static final String SHA256 = "SHA256";

    public String getSha1() {
        ArrayList<String> sha1Sign = getSignInfo(SHA1);
        return sha1Sign != null && sha1Sign.size() != 0 ? sha1Sign.get(0) : "";
    }

    public String getMD5() {
        ArrayList<String> md5Sign = getSignInfo(MD5);
        return md5Sign != null && md5Sign.size() != 0 ? md5Sign.get(0) : "";
    }

    public String getSHA256() {
        ArrayList<String> sha256Sign = getSignInfo(SHA256);
        return sha256Sign != null && sha256Sign.size() != 0 ? sha256Sign.get(0) : "";
    }

    private Signature[] getSignatures(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return packageInfo.signatures;
        } catch (Exception e) {
            Log.e("e", e.toString());
        }
        return null;
    }

    private String getSignatureByteString(Signature sign, String algorithm) {
        byte[] signature = sign.toByteArray();
        String strDigest = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            if (md != null) {
                byte[] digestBytes = md.digest(signature);
                StringBuilder digestStrBuilder = new StringBuilder();
                for (byte b : digestBytes) {
                    // OR-ing 0x100 forces three hex digits so substring keeps two with a leading
                    // zero, e.g. byte 0x0A gives "10a", then "0A", and byte -1 gives "1ff", then
                    // "FF".
                    digestStrBuilder.append(Integer.toHexString((b & 0xFF) | 0x100)
                            .substring(1, 3).toUpperCase());
                    digestStrBuilder.append(":");
                }
                // Drops the trailing colon added after the last byte.
                strDigest = digestStrBuilder.substring(0, digestStrBuilder.length() - 1);
            }
        } catch (Exception e) {
            Log.e("e", e.toString());
        }

        return strDigest;
    }

}
