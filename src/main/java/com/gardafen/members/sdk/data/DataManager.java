/*
 * Moves sensitive data between the database and memory. migrateToMemory takes the current user's
 * names, member ID and username into fields here and loads sensitive screens into maps keyed by
 * identifier and by name; migrateToDbAsync writes them back on a background thread. dataInMemory
 * tracks which side holds the data, and migrationPending lets migrateToMemory run a pending
 * write-back itself. In standalone SDK mode neither direction does anything.
 */
package com.gardafen.members.sdk.data;

import app.fields.ScreenFields;

import com.activeandroid.ActiveAndroid;
import com.gardafen.members.sdk.SdkCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.thread.TaskExecutor;

import app.ui.SdkUtils;

public final class DataManager {
    public static DataManager instance;
    public boolean dataInMemory = false;
    public String firstName;
    public String lastName;
    public String memberID;
    public final HashMap<String, Screen> secureScreenByIdentifiers = new HashMap<>();
    public final HashMap<String, Screen> secureScreenByNames = new HashMap<>();
    public String username;
    private boolean migrationPending;

    public interface OnCompleteListener {
        void complete();
    }

    static void migrate(DataManager dataManager) {
        dataManager.migrateToDb();
    }

    public static synchronized DataManager getInstance() {
        DataManager dataManager;
        synchronized (DataManager.class) {
            if (instance == null) {
                instance = new DataManager();
            }
            dataManager = instance;
        }
        return dataManager;
    }

    /**
     * Both callers hold this object's lock. User values go back only if a current user exists.
     * Removing through the iterator, plus each screen's name entry, empties both maps when they
     * hold the same screens.
     */
    private void migrateToDb() {
        SdkCore.lifecycle.ensureOpen();
        User user = SdkCore.currentUser;
        if (user != null) {
            user.setFirstName(this.firstName);
            this.firstName = null;
            SdkCore.currentUser.setLastName(this.lastName);
            this.lastName = null;
            SdkCore.currentUser.setMemberID(this.memberID);
            this.memberID = null;
            SdkCore.currentUser.setUsername(this.username);
            this.username = null;
            SdkCore.currentUser.save();
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = this.secureScreenByIdentifiers.entrySet().iterator();
        while (it.hasNext()) {
            Screen screen = (Screen) ((Map.Entry) it.next()).getValue();
            it.remove();
            this.secureScreenByNames.remove(screen.name);
            arrayList.add(screen.deepCopy(null));
        }
        SdkCore.lifecycle.saveScreens(arrayList);
    }

    public synchronized void migrateToDbAsync(final OnCompleteListener onCompleteListener) {
        // With nothing in memory, or in standalone mode, the listener runs at once on the calling
        // thread.
        if (!this.dataInMemory || SdkUtils.isStandaloneSdk()) {
            if (onCompleteListener != null) {
                onCompleteListener.complete();
            }
            return;
        }
        // If migrateToMemory takes the lock before the thread, it does the pending write-back and
        // clears the flag, so the thread skips it; memory, async write-back, then memory again
        // writes back once, not twice.
        this.dataInMemory = false;
        this.migrationPending = true;
        TaskExecutor.Factory.newThread(new Runnable() {
            public void run() {
                synchronized (DataManager.this) {
                    if (DataManager.this.migrationPending) {
                        DataManager.this.migrationPending = false;
                        DataManager.migrate(DataManager.this);
                    }
                }
                // The listener runs outside the lock, on the background thread.
                if (onCompleteListener != null) {
                    onCompleteListener.complete();
                }
            }
        }, "DataManager migrateToDbAsync").start();
    }

    public synchronized void migrateToMemory() {
        if (!this.dataInMemory && !SdkUtils.isStandaloneSdk()) {
            if (this.migrationPending) {
                this.migrationPending = false;
                migrateToDb();
            }
            this.dataInMemory = true;
            SdkCore.lifecycle.ensureOpen();
            // The user save and every screen save share one ActiveAndroid transaction, committed
            // only if all of them finish.
            ActiveAndroid.beginTransaction();
            try {
                saveUserToMemory(SdkCore.currentUser);
                for (Screen screen : (List<Screen>) SdkCore.lifecycle.getSensitiveScreens()) {
                    saveScreenToMemory(screen);
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public void saveScreenToMemory(Screen screen) {
        // Only screens without a parentScreen are kept; one with field rules is stored as a deep
        // copy, others as the same instance, under both identifier and name.
        if (screen != null && screen.parentScreen == null) {
            SdkCore.lifecycle.saveScreenRecord(screen);
            Screen screen2 = ScreenFields.hasFieldRules(screen) ? screen.deepCopy(null) : screen;
            this.secureScreenByIdentifiers.put(screen.identifier, screen2);
            this.secureScreenByNames.put(screen.name, screen2);
        }
    }

    public void saveUserToMemory(User user) {
        // Each value is read before being nulled on the user, and the user is then saved without
        // them.
        if (user != null) {
            this.firstName = user.getFirstNameDirect();
            user.setFirstName(null);
            this.lastName = user.getLastNameDirect();
            user.setLastName(null);
            this.memberID = user.getMemberIDDirect();
            user.setMemberID(null);
            this.username = user.getUsernameDirect();
            user.setUsername(null);
            user.save();
        }
    }
}
