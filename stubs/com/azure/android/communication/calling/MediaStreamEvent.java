// Stand-in for Azure Communication Services calling (not served by the registry): a media stream event.
package com.azure.android.communication.calling;

public final class MediaStreamEvent {
}
