/*
 * Checks that AppSigning's three getters return colon-separated uppercase hex digests of the
 * package's first signing certificate. While the package has no signature, they return an empty
 * string.
 */
package com.talvavia.appsigning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.talvavia.customactivity.CustomUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppSigningTest {

    /**
     * Computes the expected value: each digest byte becomes two uppercase hex digits, joined by
     * colons, so bytes 0x0A and 0xFF give "0A:FF". The first byte gets no colon because the
     * builder is still empty.
     */
    private static String fingerprint(String algorithm, byte[] certificate) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(certificate)) {
            hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void fingerprintsOfTheFirstSignatureOrEmpty() throws Exception {
        Activity activity = Robolectric.setupActivity(CustomUnityPlayerActivity.class);
        AppSigning signing = new AppSigning();
        assertEquals("", signing.getSha1());

        Field cache = AppSigning.class.getDeclaredField("mSignMap");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        byte[] certificate = {0x30, 0x0a, (byte) 0x82, 0x01, 0x00, 0x7f};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(certificate), new Signature(new byte[] {1})};

        assertEquals(fingerprint("SHA1", certificate), signing.getSha1());
        assertEquals(fingerprint("MD5", certificate), signing.getMD5());
        assertEquals(fingerprint("SHA256", certificate), signing.getSHA256());
    }
}
