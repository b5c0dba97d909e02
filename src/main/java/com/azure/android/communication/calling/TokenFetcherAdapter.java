/*
 * Holds a TokenSource so it can be passed where a TokenFetcher is expected.
 */
package com.azure.android.communication.calling;

import auth.TokenSource;

public final class  TokenFetcherAdapter implements  TokenFetcher {
    public TokenFetcherAdapter(TokenSource listener) {
        this.listener = listener;
    }

    public final TokenSource listener;
}
