/*
 * Holds one value whose type the constructor picks and records in kind, and serves the role that
 * value supports. Those roles are a composite loader over SequenceableLoader tracks (2), a
 * one-shot latch (3), an event consumer (4), a settings file (5), path segments (6), a message
 * digest (7), a subscription target (8) and an element vector (9). Each role's methods cast value
 * to their type, so calling them on another kind throws ClassCastException.
 */
package app.core;

import android.os.Bundle;
import android.util.Log;

import com.google.android.exoplayer2.source.SequenceableLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;

import org.json.JSONObject;

import net.engio.mbassy.subscription.SubscriptionContext;

/**
 * A wrapper for a value. The branches copied from Google Play services tasks and Crashlytics, which
 * no registry serves, take plain Java types (a latch, a settings file, a logger).
 */
public class ValueWrapper implements SequenceableLoader, com.hierynomus.security.MessageDigest, TargetProvider {

  public final int kind;
  public Object value;

  public ValueWrapper(Object value) {
    this.kind = 0;
    this.value = value;
  }

  public ValueWrapper(int kind) {
    this.kind = kind;
    // Kind 3 gets a latch with count one and kind 9 an empty Vector; any other number gets an
    // empty HashMap.
    if (kind != 3) {
      if (kind != 9) {
        this.value = new HashMap();
        return;
      }
      this.value = new Vector();
      return;
    }
    this.value = new CountDownLatch(1);
  }

  public ValueWrapper(File preferences) {
    this.kind = 5;
    // The settings file sits inside the given directory and need not exist yet, because
    // readCachedSettings checks for it.
    this.value = new File(preferences, "com.crashlytics.settings.json");
  }

  public ValueWrapper(BiConsumer<String, Bundle> amp) {
    this.kind = 4;
    this.value = amp;
  }

  public ValueWrapper(String algorithm, Provider provider, String providerName) throws com.hierynomus.security.SecurityException {
    this.kind = 7;
    try {
      // A Provider object takes precedence over a provider name; with neither, the default lookup
      // is used.
      if (provider != null) {
        value = MessageDigest.getInstance(algorithm, provider);
      } else if (providerName != null) {
        value = MessageDigest.getInstance(algorithm, providerName);
      } else {
        value = MessageDigest.getInstance(algorithm);
      }
    } catch (java.security.NoSuchAlgorithmException nsae) {
      // Only MD4 gets a second try; other missing algorithms and unknown providers are wrapped in
      // the library's SecurityException.
      if ("MD4".equals(algorithm)) {
        initMd4Fallback(nsae);
        return;
      }
      throw new com.hierynomus.security.SecurityException(nsae);
    } catch (java.security.NoSuchProviderException nspe) {
      throw new com.hierynomus.security.SecurityException(nspe);
    }
  }

  public ValueWrapper(SubscriptionContext target) {
    this.kind = 8;
    this.value = target;
  }

  public ValueWrapper(String path) {
    this.kind = 6;
    this.value = parsePath(path);
  }

  public ValueWrapper(List segments) {
    this.kind = 6;
    this.value = segments;
  }

  public ValueWrapper(SequenceableLoader[] tracks) {
    this.kind = 2;
    this.value = tracks;
  }

  public static List<String> parsePath(String path) {
    // Strips two leading backslashes for the UNC form, or one otherwise, then splits at each
    // backslash, so "\\srv\share\dir" gives [srv, share, dir]. An empty string or a lone backslash
    // throws StringIndexOutOfBoundsException.
    if (path.charAt(0) == '\\') {
      if (path.charAt(1) == '\\') { // UNC
        path = path.substring(2);
      } else {
        path = path.substring(1);
      }
    }
    return Arrays.asList(path.split("\\\\"));
  }

  public ValueWrapper replacePrefix(String s, String s1) {
    final List<String> prefixSegments = parsePath(s);
    final List<String> newSegments = new ArrayList<String>();
    newSegments.addAll(parsePath(s1));
    // Only the count of prefix segments matters here: with value [srv, share, a, b], s
    // "\srv\share" and s1 "\new", this gives [new, a, b].
    for (int i = prefixSegments.size(); i < ((List) this.value).size(); i++) {
      newSegments.add((String) ((List) this.value).get(i));
    }
    return new ValueWrapper(newSegments);
  }

  @Override
  public boolean continueLoading(long o) {
    boolean byOwnDate;
    boolean totalStateChanged = false;
    // Each pass finds the earliest next-load position among the tracks; MIN_VALUE means no track
    // has more to load, which ends the loop.
    do {
      byOwnDate = false;
      Long minOwnDate = this.getNextLoadPositionUs();
      if (minOwnDate == Long.MIN_VALUE) {
        break;
      }
      for (SequenceableLoader track : (SequenceableLoader[]) this.value) {
        Long trackOwnDate = track.getNextLoadPositionUs();
        // A track loads if it sits at that earliest position or has more to load at or before o.
        // With tracks at 100 and 250 and o = 200, only the first track loads.
        if (!trackOwnDate.equals(minOwnDate)
        && (trackOwnDate == Long.MIN_VALUE || trackOwnDate > (o))) {
          continue;
        }
        byOwnDate |= track.continueLoading(o);
      }
      totalStateChanged |= byOwnDate;
    } while (byOwnDate);
    return totalStateChanged;
  }

  @Override
  public long getBufferedPositionUs() {
    // Long.MAX_VALUE marks "no track seen" and MIN_VALUE tracks are skipped, so [500, MIN_VALUE,
    // 300] gives 300, while an empty array or an all-MIN_VALUE array gives MIN_VALUE.
    long minOwnDate = 0x7FFFFFFFFFFFFFFFL;
    for (SequenceableLoader track : (SequenceableLoader[]) this.value) {
      Long trackOwnDate = track.getBufferedPositionUs();
      if (trackOwnDate != Long.MIN_VALUE)
        minOwnDate = Math.min(minOwnDate, trackOwnDate);
    }
    return minOwnDate == 0x7FFFFFFFFFFFFFFFL ? Long.MIN_VALUE : minOwnDate;
  }

  @Override
  public long getNextLoadPositionUs() {
    // Applies the same minimum rule as getBufferedPositionUs, this time to next load positions.
    long minNextDate = 0x7FFFFFFFFFFFFFFFL;
    for (SequenceableLoader track : (SequenceableLoader[]) this.value) {
      Long trackOwnDate = track.getNextLoadPositionUs();
      if (trackOwnDate != Long.MIN_VALUE)
        minNextDate = Math.min(minNextDate, trackOwnDate);
    }
    return minNextDate == 0x7FFFFFFFFFFFFFFFL ? Long.MIN_VALUE : minNextDate;
  }

  @Override
  public void reevaluateBuffer(long o) {
    for (SequenceableLoader track : (SequenceableLoader[]) this.value) {
      track.reevaluateBuffer(o);
    }
  }

  @Override
  public boolean isLoading() {
    for (SequenceableLoader track : (SequenceableLoader[]) this.value) {
      if (track.isLoading()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    switch (this.kind) {
      // Only path wrappers get a custom form, such as DFSPath{[srv, share]}.
      case 6:
        return "DFSPath{" + ((List) this.value) + "}";
    }
    return super.toString();
  }


  public int size2() {
    return ((Vector) this.value).size();
  }

  // kind 9 holds Bouncy Castle ASN.1 elements (ASN1Encodable); bcprov is not on the class path.
  public void addSegment(Object e) {
    ((Vector) this.value).addElement(e);
  }

  /**
   * Each segment gets one leading backslash, so [srv, share] becomes "\srv\share" and an empty
   * list gives "".
   */
  public String joinPath() {
    StringBuilder sb = new StringBuilder();
    for (String e : ((List<String>) this.value)) {
      sb.append("\\");
      sb.append(e);
    }
    return sb.toString();
  }

  public Object getSegment(int index) {
    return (Object) ((Vector) this.value).elementAt(index);
  }

  public boolean isSpecialShare() {
    // Index 1 is the share name once parsePath has stripped the leading backslashes, so [srv,
    // SYSVOL, x] counts as special; the match is case-sensitive.
    if (((List) this.value).size() > 1) {
      String shareName = (String) ((List) this.value).get(1);
      return "SYSVOL".equals(shareName) || "NETLOGON".equals(shareName);
    } else {
      return false;
    }
  }

  public void logEvent(String packageName, Bundle bundle) {
    ((BiConsumer<String, Bundle>) this.value).accept(packageName, bundle);
  }

  /**
   * The latch starts at one, so whichever of these three callbacks runs first releases any
   * waiters, and later calls change nothing.
   */
  public void onCanceled() {
    ((CountDownLatch) this.value).countDown();
  }

  public void onSuccess(Object result) {
    ((CountDownLatch) this.value).countDown();
  }

  public void onFailure(Exception exception) {
    ((CountDownLatch) this.value).countDown();
  }

  @Override
  public void update(byte[] bytes) {
    ((MessageDigest) this.value).update(bytes);
  }

  @Override
  public byte[] digest() {
    // Per the JDK contract, digest also resets the wrapped MessageDigest.
    return ((MessageDigest) this.value).digest();
  }

  @Override
  public void update(byte b) {
    ((MessageDigest) this.value).update(b);
  }

  @Override
  public void update(byte[] bytes, int offset, int len) {
    ((MessageDigest) this.value).update(bytes, offset, len);
  }

  @Override
  public void reset() {
    ((MessageDigest) this.value).reset();
  }

  @Override
  public int getDigestLength() {
    return ((MessageDigest) this.value).getDigestLength();
  }

  public void initMd4Fallback(NoSuchAlgorithmException nsae)
      throws com.hierynomus.security.SecurityException {
    try {
      // Any reflection failure rethrows with the original NoSuchAlgorithmException as its cause,
      // not with the reflection error.
      value = (MessageDigest) Class.forName("sun.security.provider.MD4").getMethod("getInstance").invoke(null);
    } catch (ClassNotFoundException ex) {
      throw new com.hierynomus.security.SecurityException(nsae);
    } catch (IllegalAccessException ex) {
      throw new com.hierynomus.security.SecurityException(nsae);
    } catch (InvocationTargetException ex) {
      throw new com.hierynomus.security.SecurityException(nsae);
    } catch (NoSuchMethodException ex) {
      throw new com.hierynomus.security.SecurityException(nsae);
    }
  }

  @Override
  public SubscriptionContext getTarget() {
    return (SubscriptionContext) this.value;
  }

  public JSONObject readCachedSettings() {
    FileInputStream fis = null;
    try {
      // A missing file returns null without logging; read or JSON errors are logged and also
      // return null, so callers cannot tell the two cases apart.
      File settingsFile = (File) this.value;
      if (!settingsFile.exists()) {
        return null;
      }
      fis = new FileInputStream(settingsFile);
      String settingsJson = new String(fis.readAllBytes(), StandardCharsets.UTF_8);
      return new JSONObject(settingsJson);
    } catch (Exception e) {
      Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
      return null;
    } finally {
      // Close failures are only logged and never replace the result that has already been
      // returned.
      try {
        if (fis != null) fis.close();
      } catch (IOException e) {
        Log.e("FirebaseCrashlytics", "Error while closing settings cache file.", e);
      }
    }
  }
}
