// Stand-in for Azure Communication Services calling (not served by the registry): view scaling options.
package com.azure.android.communication.calling;

final class ScaleOptions {
    private final ScalingMode scalingMode;

    ScaleOptions(ScalingMode scalingMode) {
        this.scalingMode = scalingMode;
    }

    ScalingMode getScalingMode() {
        return scalingMode;
    }
}
