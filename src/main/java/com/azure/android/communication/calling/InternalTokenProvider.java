/*
 * Wraps a native token provider handle whose only listener kind is TokenFetcher, stored under
 * "OnTokenRequested" and replayed by restoreListeners. It can adopt an existing handle like the
 * other wrappers or create a new native object through its public constructor; either way the
 * wrapper is cached by handle and releases its reference in finalize.
 */
package com.azure.android.communication.calling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class InternalTokenProvider {
    long handle;
    private List<TokenFetcher> tokenRequestedListeners = new ArrayList<>();

    InternalTokenProvider(long handle2, boolean bAddRef) {
        this.handle = handle2;
        if (!bAddRef) {
            NativeLibrary.sam_internal_token_provider_addref(handle2);
        }
        ProjectedObjectCache.add(this, this.handle);
    }

    InternalTokenProvider(long handle2, boolean bAddRef, boolean restoreListeners) {
        this(handle2, bAddRef);
        if (restoreListeners) {
            restoreListeners();
        }
    }

    public void addOnTokenRequestedListener(TokenFetcher listener) {
        this.tokenRequestedListeners.add(listener);
        d0_2.a(this, getHandle(), "OnTokenRequested", listener);
        StatusChecker.check(this.handle, NativeLibrary.sam_internal_token_provider_set_on_token_requested(this.handle, getHandle(), this));
    }

    long getHandle() {
        return this.handle;
    }

    // Registers again every listener stored for this handle.
    void restoreListeners() {
        Iterator<TokenFetcher> it = d0_2.c(this, getHandle(), "OnTokenRequested").iterator();
        while (it.hasNext()) {
            addOnTokenRequestedListener(it.next());
        }
    }

    @Override
    protected void finalize() {
        StatusChecker.check(this.handle, NativeLibrary.sam_internal_token_provider_release(this.handle));
        this.handle = 0;
    }

    /**
     * Creates a new native object. The handle is taken from the holder before StatusChecker.check
     * so the check sees it, and no addref follows, so finalize releases the reference the create
     * call produced.
     */
    public InternalTokenProvider() {
        Out<Long> ret = new Out<>();
        status result = NativeLibrary.sam_internal_token_provider_create(ret);
        this.handle = ((Long) ret.value).longValue();
        StatusChecker.check(this.handle, result);
        ProjectedObjectCache.add(this, this.handle);
    }
}
