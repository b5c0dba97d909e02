// Stand-in for Azure Communication Services calling (not served by the registry): how a video view scales.
package com.azure.android.communication.calling;

public enum ScalingMode { CROP, FIT }
