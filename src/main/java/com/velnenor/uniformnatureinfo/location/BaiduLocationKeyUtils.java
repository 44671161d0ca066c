/*
 * Chooses between two stored keys by hashing a package's signing certificate with SHA-1 and
 * comparing the digest with a built-in 20-byte constant. getBaiduKey runs the chain getSignature,
 * getSha1OfSignature, getSha1. Each step returns null on a null context, an unknown package, an
 * absent signature or a missing algorithm, and that null passes through so getBaiduKey also
 * returns null. The two keys sit in static fields that every constructor call overwrites, so all
 * instances share the most recently supplied pair.
 */
package com.velnenor.uniformnatureinfo.location;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaiduLocationKeyUtils {
    private Context mContext;
    private String mPackageName;
    private static String mProductBaiduKey;
    private static String mDevelopBaiduKey;
    /**
     * Expected SHA-1 digest of the signature, compared against the computed digest. It must stay
     * 20 bytes long to ever equal a SHA-1 result.
     */
    public static final byte[] PRODUCT_SIG_SHA1_ARRAY = {-128, -48, 21, 110, 20, -17, -87, -78, -66,
            -108, -102, -52, 23, -111, 114, 12, -59, -116, -74, -29};

    public BaiduLocationKeyUtils(Context context, String packageName, String productKey,
            String developKey) {
        mContext = context;
        mPackageName = packageName;
        mProductBaiduKey = productKey;
        mDevelopBaiduKey = developKey;
    }

    public String getBaiduKey() {
        String mReturnKey = null;
        byte[] currentSigSha1 = getSha1OfSignature(mContext, mPackageName);

        if (currentSigSha1 != null) {
            ByteBuffer produc_sha1_bytebuffer = ByteBuffer.wrap(PRODUCT_SIG_SHA1_ARRAY);

            ByteBuffer cur_sha1_bytebuffer = ByteBuffer.wrap(currentSigSha1);

            // ByteBuffer.compareTo compares the remaining bytes one by one and then by count, so 0
            // means the digests are identical. Any difference, including a shorter array, selects
            // the develop key.
            int valure = produc_sha1_bytebuffer.compareTo(cur_sha1_bytebuffer);
            if (valure == 0) {
                mReturnKey = mProductBaiduKey;
            } else {
                mReturnKey = mDevelopBaiduKey;
            }
        }
        return mReturnKey;
    }

    public static byte[] getSha1OfSignature(final Context context, final String packageName) {
        byte[] sigSha1 = null;
        Signature curSig = getSignature(context, packageName);
        if (curSig != null) {
            sigSha1 = getSha1(curSig.toByteArray());
        }
        return sigSha1;
    }

    public static Signature getSignature(final Context context, final String packageName) {
        Signature signature = null;
        if (context != null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return signature;
            }
            if (info != null && info.signatures != null && info.signatures.length > 0) {
                // Only the first signature is hashed, and any further signers are ignored.
                signature = info.signatures[0];
            }
        }
        return signature;
    }

    public static byte[] getSha1(final byte[] sig) {
        byte[] digestbytes = null;
        if (sig != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digestbytes = digest.digest(sig);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return digestbytes;
    }
}
