/*
 * Returns the SHA-1 digest of a package's signing certificate, using a process-wide context cached
 * in ContextHolder. It returns null when the package has no signature or more than one, or when no
 * SHA1 digest can be obtained.
 */
package app.util3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.context.ContextCache;
import app.context.ContextHolder;

public class PackageSignatures {
   @Deprecated
   public static byte[] getSha1Signature(Context context, String packageName) throws PackageManager.NameNotFoundException {
      ContextHolder holder = ContextHolder.instance;
      ContextCache cache;
      // The cache is created once under the holder's lock and prefers the application context, so
      // no shorter-lived context is kept.
      synchronized (holder) {
         if (holder.cache == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            holder.cache = new ContextCache(appContext);
         }
         cache = holder.cache;
      }
      // An unknown package name throws NameNotFoundException to the caller.
      PackageInfo info = cache.context.getPackageManager().getPackageInfo(packageName, 64);
      Signature[] signatures = info.signatures;
      if (signatures != null && signatures.length == 1) {
         MessageDigest digest = null;

         // Up to two attempts to obtain the digest.
         for(int attempt = 0; attempt < 2; ++attempt) {
            try {
               digest = MessageDigest.getInstance("SHA1");
               if (digest != null) {
                  break;
               }
            } catch (NoSuchAlgorithmException e) {
            }
         }

         // If both attempts fail, the method returns null instead of throwing.
         if (digest == null) {
            return null;
         } else {
            return digest.digest(info.signatures[0].toByteArray());
         }
      } else {
         return null;
      }
   }
}
