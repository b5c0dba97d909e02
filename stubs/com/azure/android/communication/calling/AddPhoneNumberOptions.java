// Stand-in for Azure Communication Services calling (not served by the registry): options for adding a phone number.
package com.azure.android.communication.calling;

public final class AddPhoneNumberOptions {
    long handle;

    AddPhoneNumberOptions(long handle, boolean managed) {
        this.handle = handle;
        ProjectedObjectCache.add(this, handle);
    }
}
