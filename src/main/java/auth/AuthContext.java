/*
 * Packs several unrelated roles into one object, and the constructor picks the role: credential
 * holder, fragment registry, media-format detector, SLF4J logger that turns each call into a
 * queued event, and three plain holders of a name with two values. The three Object fields change
 * meaning with the role, so each method casts them and works only on an object built by the
 * matching constructor; addFragment on a logger, for instance, fails with ClassCastException. The
 * registry keeps an added list in tag and a tag-to-fragment map in store. extract puts the current
 * input in sink and the chosen extractor in store, and getPosition reads sink back. Every logging
 * overload defined here goes through logInternal into enqueueLog.
 */
package auth;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.util.Assertions;

import com.google.android.exoplayer2.upstream.DataReader;

import com.google.android.exoplayer2.util.Util;

import java.io.EOFException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import java.security.Principal;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.MarkerIgnoringBase;

import org.slf4j.event.SubstituteLoggingEvent;

import org.slf4j.helpers.SubstituteLogger;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;

/**
 * Authentication context holding a user name, password and domain. The other constructors reuse the same
 * fields as a fragment store, an extractor adapter and a queue-backed logger, told apart by {@link #variant}.
 * The fragment store keeps fragments by tag (androidx's FragmentStateManager and view model are not
 * public), and the extractor adapter is ExoPlayer's BundledExtractorsAdapter step over its public types.
 */
public class AuthContext
extends MarkerIgnoringBase {
    /**
     * Depends on the role: user name, added-fragment list, extractor factory, principal, logger
     * name or first value, as set by the constructor that ran.
     */
    public Object tag;
    /**
     * Depends on the role: password copy, retained-fragment collection, current extractor input,
     * credential type, URI, event queue or a later value.
     */
    public Object sink;
    /**
     * Depends on the role: domain, tag-to-fragment map, chosen extractor (null until one is
     * picked), credential, label, SubstituteLogger or another value.
     */
    public Object store;
    /**
     * Set once by each constructor to a value from 0 to 7; only toString reads it, and only 0
     * changes its output.
     */
    public final int variant;

    /**
     * Returns the map entry for the key, which is null both for a key never added and for one
     * removeState turned into a null placeholder.
     */
    public Fragment getStateByKey(String string) {
        return (Fragment)((HashMap)this.store).get(string);
    }

    /**
     * No extractor is chosen yet, so store stays null until the first extract call.
     */
    public AuthContext(ExtractorsFactory extractorFactory) {
        this.variant = 2;
        this.tag = extractorFactory;
    }

    /**
     * The empty case returns the shared immutable empty list. Otherwise the list is copied while
     * holding the lock on the list itself, the same monitor addFragment and removeFragment use, so
     * the caller gets a separate snapshot.
     */
    public List<Fragment> getAddedFragments() {
        if (((ArrayList)this.tag).isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList arrayList = (ArrayList)this.tag;
        synchronized (arrayList) {
            return new ArrayList<Fragment>((Collection)this.tag);
        }
    }

    /**
     * Each call wraps the reader in a fresh input starting at position, but the extractor is
     * chosen and initialized only on the first call. Example: with candidates A, B and C where
     * only B's sniff returns true, A is sniffed and rewound, B wins, C is never tried, and
     * B.init(output) runs once.
     */
    public void extract(DataReader dataReader, Uri uri, Map<String, List<String>> map, long position, long length, ExtractorOutput extractorOutput) throws IOException {
        ExtractorInput extractorInput = new DefaultExtractorInput(dataReader, position, length);
        // Kept so getPosition can report progress through the latest input.
        this.sink = extractorInput;
        // Later calls reuse the extractor picked earlier and skip init.
        if (this.store != null) {
            return;
        }
        Extractor[] extractors = ((ExtractorsFactory)this.tag).createExtractors(uri, map);
        // A single candidate is taken without sniffing, so it is never checked against the data.
        if (extractors.length == 1) {
            this.store = extractors[0];
        } else {
            for (Extractor extractor : extractors) {
                try {
                    // The first extractor, in the factory's order, whose sniff accepts the data
                    // wins.
                    if (extractor.sniff(extractorInput)) {
                        this.store = extractor;
                        break;
                    }
                }
                catch (EOFException eofException) {
                    // the stream ended while sniffing; try the next extractor
                }
                finally {
                    // Sniffing may only peek: unless an extractor was chosen, the read position
                    // must still equal the starting position.
                    Assertions.checkState(this.store != null || extractorInput.getPosition() == position);
                    // Rewinds peeking so the next candidate, or the chosen extractor, starts again
                    // from the first byte.
                    extractorInput.resetPeekPosition();
                }
            }
            // No candidate accepted the data. This includes sniffs that ended in EOFException and
            // a factory that returned an empty array.
            if (this.store == null) {
                int sdkInt = Util.SDK_INT;
                StringBuilder stringBuilder = new StringBuilder();
                // Joins the simple class names with a comma and a space, with none after the last
                // name: candidates A, B, C give A, B, C.
                for (int j = 0; j < extractors.length; ++j) {
                    stringBuilder.append(extractors[j].getClass().getSimpleName());
                    if (j >= extractors.length - 1) continue;
                    stringBuilder.append(", ");
                }
                String string = stringBuilder.toString();
                throw new UnrecognizedInputFormatException("None of the available extractors (" + string + ") could read the stream.", uri);
            }
        }
        ((Extractor)this.store).init(extractorOutput);
    }

    /**
     * Role 4: getName returns the name, the URI sits in sink and the label in store.
     */
    public AuthContext(String name, URI uri, String label) {
        this.variant = 4;
        this.tag = name;
        this.sink = uri;
        this.store = label;
    }

    /**
     * Drops the null placeholders that removeState leaves, so the keys of removed fragments vanish
     * and getFragments stops listing them.
     */
    public void clearStates() {
        ((HashMap)this.store).values().removeAll(Collections.singleton(null));
    }

    /**
     * Rejects a fragment already in the added list, compared by equals, with
     * IllegalStateException; this check runs before the lock is taken.
     */
    public void addFragment(Fragment fragment) {
        if (((ArrayList)this.tag).contains(fragment)) {
            throw new IllegalStateException(new StringBuilder(33).append("Fragment already added: ").append(fragment).toString());
        }
        ArrayList arrayList = (ArrayList)this.tag;
        synchronized (arrayList) {
            ((ArrayList)this.tag).add(fragment);
        }
    }

    /**
     * Registers a fragment under its tag unless a non-null entry already has that tag, in which
     * case nothing changes, not even the retained set. Untagged fragments all share the null key,
     * so only the first of them is kept.
     */
    public void addState(Fragment stateManager) {
        Fragment fragment = stateManager;
        if (this.hasState(fragment.getTag())) {
            return;
        }
        ((HashMap)this.store).put(fragment.getTag(), stateManager);
        // Brings the retained collection in line with getRetainInstance: a retained fragment is
        // added if absent, and a non-retained one is removed if present.
        if (fragment.getRetainInstance() != ((Collection)this.sink).contains(fragment)) {
            if (fragment.getRetainInstance()) {
                ((Collection)this.sink).add(fragment);
            } else {
                ((Collection)this.sink).remove(fragment);
            }
            // Once added or removed, a later addState for this fragment does not repeat the call.
        }
        if (FragmentManager.isLoggingEnabled(2)) {
            fragment.toString();
        }
    }

    /**
     * Same lookup as getStateByKey, returning null for an unknown tag or a removed one.
     */
    public Fragment findFragment(String string) {
        Fragment stateManager = (Fragment)((HashMap)this.store).get(string);
        if (stateManager != null) {
            return stateManager;
        }
        return null;
    }

    /**
     * Removes the first equal element while holding the list's lock; a fragment not in the list
     * leaves it unchanged.
     */
    public void removeFragment(Fragment fragment) {
        ArrayList arrayList = (ArrayList)this.tag;
        synchronized (arrayList) {
            ((ArrayList)this.tag).remove(fragment);
        }
    }

    /**
     * Checks each live entry: it returns the entry when its tag equals who, otherwise asks that
     * fragment's child manager for the tag, and returns the first hit. HashMap order decides the
     * winner when several match, and who must not be null.
     */
    public Fragment findFragmentDeep(String who) {
        for (Fragment stateManager : (Collection<Fragment>)((HashMap)this.store).values()) {
            if (stateManager != null) {
                Fragment fragment = stateManager;
                if (!who.equals(fragment.getTag())) {
                    fragment = fragment.getChildFragmentManager().findFragmentByTag(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * sink stays null here, but addState and removeState cast it to the Collection of retained
     * fragments, so it must be set first.
     */
    public AuthContext() {
        // tag holds the added list and store the tag-to-fragment map.
        this.variant = 1;
        this.tag = new ArrayList();
        this.store = new HashMap();
    }

    /**
     * Lists live fragments only, skipping null placeholders, in HashMap iteration order.
     */
    public List<Fragment> getFragmentList() {
        ArrayList<Fragment> arrayList = new ArrayList<Fragment>();
        for (Fragment stateManager : (Collection<Fragment>)((HashMap)this.store).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
            }
        }
        return arrayList;
    }

    /**
     * Unlike getFragmentList, adds a null for each removed tag still in the map, so the size
     * counts every key until clearStates runs. Example: add A and B, then remove B, and the list
     * holds A and null in some order.
     */
    public List<Fragment> getFragments() {
        ArrayList<Fragment> arrayList = new ArrayList<Fragment>();
        for (Fragment stateManager : (Collection<Fragment>)((HashMap)this.store).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
                continue;
            }
            arrayList.add(null);
        }
        return arrayList;
    }

    /**
     * Returns -1 until extract has stored an input; after that it returns that input's current
     * position.
     */
    public long getPosition() {
        Object input = this.sink;
        return input != null ? ((ExtractorInput)input).getPosition() : -1L;
    }

    /**
     * Takes the fragment out of the retained collection if it retains its instance, then replaces
     * its map entry with a null placeholder instead of deleting the key. For a tag never added,
     * the put creates that placeholder.
     */
    public void removeState(Fragment stateManager) {
        Fragment fragment = stateManager;
        if (fragment.getRetainInstance()) {
            ((Collection)this.sink).remove(fragment);
        }
        // A null previous value means nothing live was registered under the tag, so the logging
        // step is skipped.
        if (((HashMap)this.store).put(fragment.getTag(), null) == null) {
            return;
        }
        if (FragmentManager.isLoggingEnabled(2)) {
            fragment.toString();
        }
    }

    /**
     * store gets the credential and sink the type, the reverse of the parameter order. The credential
     * library is not served: the credential and its type are kept as given.
     */
    public AuthContext(Principal principal, Object credential, Object credentialType) {
        this.variant = 3;
        this.tag = principal;
        this.store = credential;
        this.sink = credentialType;
    }

    /**
     * True only for a live entry. A null placeholder counts as absent, which lets addState
     * register a removed tag again.
     */
    public boolean hasState(String string) {
        return ((HashMap)this.store).get(string) != null;
    }

    /**
     * Casts tag to String, so it works only in roles 0, 4, 5, 6 and 7; in the other roles tag
     * holds a list, factory or principal and the cast throws.
     */
    @Override
    public String getName() {
        return (String)this.tag;
    }

    /**
     * logConfig must be non-null, because its name is read here once and copied into tag.
     */
    public AuthContext(SubstituteLogger logConfig, Queue queue) {
        this.variant = 7;
        this.store = logConfig;
        this.tag = logConfig.getName();
        this.sink = queue;
    }

    /**
     * Each overload fixes the level number, from 1 for error to 5 for trace, and wraps one or two
     * arguments in a fresh array; varargs arrays are passed on as given.
     */
    @Override
    public void debug(String string, Object ... args) {
        this.logInternal(4, string, args, null);
    }

    @Override
    public void warn(String string, Object ... args) {
        this.logInternal(2, string, args, null);
    }

    /**
     * Builds an event stamped with the current time and thread, ties it to the logger and name set
     * by the logger constructor, and appends it to the queue in sink; the marker is not stored.
     * Example: warn with one argument v passes level 2, which maps to index 1, and queues an event
     * whose argument array is [v]. A level outside 1 to 5 throws ArrayIndexOutOfBoundsException.
     */
    public void enqueueLog(int level, Marker logMarker, String string, Object[] args, Throwable throwable) {
        System.currentTimeMillis();
        Thread.currentThread().getName();
        SubstituteLoggingEvent logEvent = new SubstituteLoggingEvent();
        logEvent.setTimeStamp(System.currentTimeMillis());
        logEvent.setThreadName(Thread.currentThread().getName());
        // Levels 1 to 5 are ERROR, WARN, INFO, DEBUG and TRACE.
        logEvent.setLevel(Level.values()[level - 1]);
        logEvent.setMessage(string);
        logEvent.setThrowable(throwable);
        logEvent.setLogger((SubstituteLogger)this.store);
        String tagName = (String)this.tag;
        logEvent.setLoggerName(tagName);
        logEvent.setArgumentArray(args);
        ((Queue)this.sink).add(logEvent);
    }

    @Override
    public void debug(String string, Object object) {
        this.logInternal(4, string, new Object[]{object}, null);
    }

    @Override
    public void trace(String string, Object object) {
        this.logInternal(5, string, new Object[]{object}, null);
    }

    /**
     * Role 5 keeps first in store and second in sink.
     */
    public AuthContext(String name, Integer first, Integer second) {
        this.variant = 5;
        this.tag = name;
        this.store = first;
        this.sink = second;
    }

    @Override
    public void debug(String string, Object object, Object object2) {
        this.logInternal(4, string, new Object[]{object, object2}, null);
    }

    /**
     * Role 6 stores the three strings in tag, store and sink in argument order, unlike role 3.
     */
    public AuthContext(String first, String second, String third) {
        this.variant = 6;
        this.tag = first;
        this.store = second;
        this.sink = third;
    }

    @Override
    public void info(String string, Object ... args) {
        this.logInternal(3, string, args, null);
    }

    @Override
    public void info(String string, Object object) {
        this.logInternal(3, string, new Object[]{object}, null);
    }

    @Override
    public void info(String string, Object object, Object object2) {
        this.logInternal(3, string, new Object[]{object, object2}, null);
    }

    @Override
    public void warn(String string, Object object, Object object2) {
        this.logInternal(2, string, new Object[]{object, object2}, null);
    }

    @Override
    public void info(String string, Throwable throwable) {
        this.logInternal(3, string, null, throwable);
    }

    /**
     * The password array is copied, so clearing the caller's array later leaves this copy
     * unchanged; a null password throws NullPointerException.
     */
    public AuthContext(String username, char[] password, String domain) {
        this.variant = 0;
        this.tag = username;
        this.sink = Arrays.copyOf(password, password.length);
        this.store = domain;
    }

    @Override
    public void error(String string) {
        this.logInternal(1, string, null, null);
    }

    @Override
    public void trace(String string) {
        this.logInternal(5, string, null, null);
    }

    @Override
    public void error(String string, Throwable throwable) {
        this.logInternal(1, string, null, throwable);
    }

    @Override
    public void error(String string, Object ... args) {
        this.logInternal(1, string, args, null);
    }

    @Override
    public String toString() {
        // Only role 0 gets the AuthenticationContext form, where user name u and domain d give
        // AuthenticationContext[u@d]; every other role falls back to super.toString().
        switch (this.variant) {
            default: {
                return super.toString();
            }
            case 0: 
        }
        return "AuthenticationContext[" + (String)this.tag + "@" + (String)this.store + "]";
    }

    @Override
    public void info(String string) {
        this.logInternal(3, string, null, null);
    }

    /**
     * Single entry point for every level-specific overload, and it always passes a null marker.
     */
    public void logInternal(int level, String string, Object[] args, Throwable throwable) {
        this.enqueueLog(level, null, string, args, throwable);
    }

    @Override
    public void error(String string, Object object, Object object2) {
        this.logInternal(1, string, new Object[]{object, object2}, null);
    }

    @Override
    public void error(String string, Object object) {
        this.logInternal(1, string, new Object[]{object}, null);
    }

    @Override
    public void warn(String string, Object object) {
        this.logInternal(2, string, new Object[]{object}, null);
    }

    @Override
    public void debug(String string, Throwable throwable) {
        this.logInternal(4, string, null, throwable);
    }

    @Override
    public void trace(String string, Object object, Object object2) {
        this.logInternal(5, string, new Object[]{object, object2}, null);
    }

    // The Logger methods that nothing called in the first version, at the same levels.
    @Override
    public void trace(String string, Object ... args) {
        this.logInternal(5, string, args, null);
    }

    @Override
    public void trace(String string, Throwable throwable) {
        this.logInternal(5, string, null, throwable);
    }

    @Override
    public void debug(String string) {
        this.logInternal(4, string, null, null);
    }

    @Override
    public void warn(String string) {
        this.logInternal(2, string, null, null);
    }

    @Override
    public void warn(String string, Throwable throwable) {
        this.logInternal(2, string, null, throwable);
    }

    // Every level is recorded.
    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }
}
