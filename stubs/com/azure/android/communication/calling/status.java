// Stand-in for Azure Communication Services calling (not served by the registry): native call status.
package com.azure.android.communication.calling;

public enum status { OK, FAILED }
