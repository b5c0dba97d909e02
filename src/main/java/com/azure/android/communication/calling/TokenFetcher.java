/*
 * Marker interface with no methods, implemented by TokenFetcherAdapter.
 */
package com.azure.android.communication.calling;

interface TokenFetcher {
}
