package auth;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManagerViewModel;
import androidx.fragment.app.FragmentStateManager;

import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.k_2;
import com.google.android.exoplayer2.util.Assertions;

import data.DataReader;

import util.Util;

import text.StringUtils;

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

import identity.Principal;
import credential.Credential;
import credential.CredentialType;

import logging.LogMarker;
import logging.Logger2;

import events.LogEvent;

import config.LogConfig;

import extractor.ExtractorFactory;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.ExtractorPosition;
import extractor.Extractor;

/**
 * Authentication context holding a user name, password and domain. The other constructors reuse the same
 * fields as a fragment store, an extractor adapter and a queue-backed logger, told apart by {@link #variant}.
 */
public class AuthContext
implements k_2,
Logger2 {
    public Object tag;
    public Object sink;
    public Object store;
    /**
     * Fixed by the constructor that ran: 0 credentials, 1 fragment store, 2 extractor adapter, 7
     * logger. Methods cast the fields to that variant's types, so calling another variant's method
     * throws ClassCastException.
     */
    public final int variant;

    /**
     * Returns null for an unknown key and also for a key whose state removeState has cleared.
     */
    public FragmentStateManager getStateByKey(String string) {
        return (FragmentStateManager)((HashMap)this.store).get(string);
    }

    public AuthContext(ExtractorFactory extractorFactory) {
        this.variant = 2;
        this.tag = extractorFactory;
    }

    /**
     * Copies the list under its lock, so the caller gets a snapshot that later add or remove calls
     * do not change.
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
     * A new input starting at position is built on every call. The extractor is picked once, and
     * later calls return before init so it is not initialised again.
     */
    public void extract(DataReader dataReader, Uri uri, Map<String, List<String>> map, long position, long length, ExtractorOutput extractorOutput) throws IOException {
        ExtractorInput extractorInput = new ExtractorInput(dataReader, position, length);
        this.sink = extractorInput;
        if (this.store != null) {
            return;
        }
        Extractor[] extractors = ((ExtractorFactory)this.tag).createExtractors(uri, map);
        // A single candidate is used without sniffing.
        if (extractors.length == 1) {
            this.store = extractors[0];
        } else {
            for (Extractor extractor : extractors) {
                try {
                    // The first extractor whose sniff accepts the input wins, so array order sets
                    // priority.
                    if (extractor.sniff(extractorInput)) {
                        this.store = extractor;
                        break;
                    }
                }
                catch (EOFException eofException) {
                    // the stream ended while sniffing; try the next extractor
                }
                finally {
                    // A rejected sniff must leave the read position at the start. The peek reset
                    // runs after the break too, so the chosen extractor also starts from position.
                    Assertions.d(this.store != null || extractorInput.position == position);
                    extractorInput.peekPosition = 0;
                }
            }
            // The message names every candidate by simple class name, comma-separated, for example
            // "A, B".
            if (this.store == null) {
                int sdkInt = Util.SDK_INT;
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = 0; j < extractors.length; ++j) {
                    stringBuilder.append(extractors[j].getClass().getSimpleName());
                    if (j >= extractors.length - 1) continue;
                    stringBuilder.append(", ");
                }
                String string = stringBuilder.toString();
                // 58 is the length of the fixed text around the names: 34 characters before and 24
                // after.
                throw new UnrecognizedInputFormatException(new StringBuilder(StringUtils.estimateLength(string, 58)).append("None of the available extractors (").append(string).append(") could read the stream.").toString(), uri);
            }
        }
        ((Extractor)this.store).init(extractorOutput);
    }

    public AuthContext(String name, URI uri, String label) {
        this.variant = 4;
        this.tag = name;
        this.sink = uri;
        this.store = label;
    }

    /**
     * Drops the null entries that removeState leaves behind.
     */
    public void clearStates() {
        ((HashMap)this.store).values().removeAll(Collections.singleton(null));
    }

    /**
     * Adding the same fragment twice throws. The contains check runs outside the lock.
     */
    public void addFragment(Fragment fragment) {
        if (((ArrayList)this.tag).contains(fragment)) {
            throw new IllegalStateException(new StringBuilder(33).append("Fragment already added: ").append(fragment).toString());
        }
        ArrayList arrayList = (ArrayList)this.tag;
        synchronized (arrayList) {
            ((ArrayList)this.tag).add(fragment);
        }
        fragment.o = true;
    }

    /**
     * A key that already holds a non-null state is left as is. A key holding null is overwritten.
     */
    public void addState(FragmentStateManager stateManager) {
        Fragment fragment = stateManager.c;
        if (this.hasState(fragment.i)) {
            return;
        }
        ((HashMap)this.store).put(fragment.i, stateManager);
        if (fragment.F) {
            if (fragment.E) {
                ((FragmentManagerViewModel)this.sink).b(fragment);
            } else {
                ((FragmentManagerViewModel)this.sink).c(fragment);
            }
            // Cleared so a later addState for this fragment does not repeat the view-model call.
            fragment.F = false;
        }
        if (FragmentManager.N(2)) {
            fragment.toString();
        }
    }

    public Fragment findFragment(String string) {
        FragmentStateManager stateManager = (FragmentStateManager)((HashMap)this.store).get(string);
        if (stateManager != null) {
            return stateManager.c;
        }
        return null;
    }

    public void removeFragment(Fragment fragment) {
        ArrayList arrayList = (ArrayList)this.tag;
        synchronized (arrayList) {
            ((ArrayList)this.tag).remove(fragment);
        }
        fragment.o = false;
    }

    /**
     * Checks each state's fragment, then searches that fragment's nested store. Nulls are skipped,
     * and the first hit in HashMap order is returned.
     */
    public Fragment findFragmentDeep(String who) {
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>)((HashMap)this.store).values()) {
            if (stateManager != null) {
                Fragment fragment = stateManager.c;
                if (!who.equals(fragment.i)) {
                    fragment = fragment.x.c_4.findFragmentDeep(who);
                }
                if (fragment != null) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * sink stays null here, but addState and removeState cast it to FragmentManagerViewModel, so
     * it must be set first.
     */
    public AuthContext() {
        this.variant = 1;
        this.tag = new ArrayList();
        this.store = new HashMap();
    }

    /**
     * Leaves out cleared states, unlike getFragments, which keeps a null for each.
     */
    public List<FragmentStateManager> getFragmentList() {
        ArrayList<FragmentStateManager> arrayList = new ArrayList<FragmentStateManager>();
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>)((HashMap)this.store).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager);
            }
        }
        return arrayList;
    }

    public List<Fragment> getFragments() {
        ArrayList<Fragment> arrayList = new ArrayList<Fragment>();
        for (FragmentStateManager stateManager : (Collection<FragmentStateManager>)((HashMap)this.store).values()) {
            if (stateManager != null) {
                arrayList.add(stateManager.c);
                continue;
            }
            arrayList.add(null);
        }
        return arrayList;
    }

    public long getPosition() {
        Object input = this.sink;
        // -1 until extract has run once.
        return input != null ? ((ExtractorPosition)input).getPosition() : -1L;
    }

    public void removeState(FragmentStateManager stateManager) {
        Fragment fragment = stateManager.c;
        if (fragment.E) {
            ((FragmentManagerViewModel)this.sink).c(fragment);
        }
        // The key stays mapped to null, so hasState turns false but the key remains until
        // clearStates.
        if (((HashMap)this.store).put(fragment.i, null) == null) {
            return;
        }
        if (FragmentManager.N(2)) {
            fragment.toString();
        }
    }

    /**
     * store gets the credential and sink the type, the reverse of the parameter order.
     */
    public AuthContext(Principal principal, Credential credential, CredentialType credentialType) {
        this.variant = 3;
        this.tag = principal;
        this.store = credential;
        this.sink = credentialType;
    }

    public boolean hasState(String string) {
        return ((HashMap)this.store).get(string) != null;
    }

    @Override
    public String getTag() {
        return (String)this.tag;
    }

    public AuthContext(LogConfig logConfig, Queue queue) {
        this.variant = 7;
        this.store = logConfig;
        this.tag = logConfig.name;
        this.sink = queue;
    }

    @Override
    public void logVerbose(String string, Object ... args) {
        this.logInternal(4, string, args, null);
    }

    @Override
    public void logWtf(String string, Object ... args) {
        this.logInternal(2, string, args, null);
    }

    /**
     * Adds exactly one event per call. The args array goes onto the event as passed.
     */
    public void enqueueLog(int level, LogMarker logMarker, String string, Object[] args, Throwable throwable) {
        System.currentTimeMillis();
        Thread.currentThread().getName();
        LogEvent logEvent = new LogEvent();
        logEvent.config = (LogConfig)this.store;
        String tagName = (String)this.tag;
        logEvent.args = args;
        ((Queue)this.sink).add(logEvent);
    }

    @Override
    public void logInfoValue(String string, Object object) {
        this.logInternal(4, string, new Object[]{object}, null);
    }

    @Override
    public void logNotice(String string, Object object) {
        this.logInternal(5, string, new Object[]{object}, null);
    }

    public AuthContext(String name, Integer first, Integer second) {
        this.variant = 5;
        this.tag = name;
        this.store = first;
        this.sink = second;
    }

    @Override
    public void logInfo(String string, Object object, Object object2) {
        this.logInternal(4, string, new Object[]{object, object2}, null);
    }

    public AuthContext(String first, String second, String third) {
        this.variant = 6;
        this.tag = first;
        this.store = second;
        this.sink = third;
    }

    @Override
    public void logWarningArgs(String string, Object ... args) {
        this.logInternal(3, string, args, null);
    }

    @Override
    public void logDebug(String string, Object object) {
        this.logInternal(3, string, new Object[]{object}, null);
    }

    @Override
    public void logDebugPair(String string, Object object, Object object2) {
        this.logInternal(3, string, new Object[]{object, object2}, null);
    }

    @Override
    public void logVerbosePair(String string, Object object, Object object2) {
        this.logInternal(2, string, new Object[]{object, object2}, null);
    }

    @Override
    public void logExcept(String string, Throwable throwable) {
        this.logInternal(3, string, null, throwable);
    }

    public AuthContext(String username, char[] password, String domain) {
        this.variant = 0;
        this.tag = username;
        // Copied, so the caller can wipe its array without changing this context. A null password
        // throws NullPointerException.
        this.sink = Arrays.copyOf(password, password.length);
        this.store = domain;
    }

    @Override
    public void logTrace(String string) {
        this.logInternal(1, string, null, null);
    }

    @Override
    public void logFatalMessage(String string) {
        this.logInternal(5, string, null, null);
    }

    @Override
    public void logErrorException(String string, Throwable throwable) {
        this.logInternal(1, string, null, throwable);
    }

    @Override
    public void logErrorArgs(String string, Object ... args) {
        this.logInternal(1, string, args, null);
    }

    @Override
    public String toString() {
        switch (this.variant) {
            default: {
                return super.toString();
            }
            case 0: 
        }
        // Only variant 0 gets this form: user and domain, never the password.
        return "AuthenticationContext[" + (String)this.tag + "@" + (String)this.store + "]";
    }

    @Override
    public void logDebugMessage(String string) {
        this.logInternal(3, string, null, null);
    }

    /**
     * Every log method comes through here with a level from 1 to 5 and a null marker.
     */
    public void logInternal(int level, String string, Object[] args, Throwable throwable) {
        this.enqueueLog(level, null, string, args, throwable);
    }

    @Override
    public void logErrorPair(String string, Object object, Object object2) {
        this.logInternal(1, string, new Object[]{object, object2}, null);
    }

    @Override
    public void logError(String string, Object object) {
        this.logInternal(1, string, new Object[]{object}, null);
    }

    @Override
    public void logWarning(String string, Object object) {
        this.logInternal(2, string, new Object[]{object}, null);
    }

    @Override
    public void logWarningException(String string, Throwable throwable) {
        this.logInternal(4, string, null, throwable);
    }

    @Override
    public void logFatal(String string, Object object, Object object2) {
        this.logInternal(5, string, new Object[]{object, object2}, null);
    }
}
