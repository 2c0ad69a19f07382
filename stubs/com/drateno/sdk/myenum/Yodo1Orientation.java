// Stand-in for the publisher SDK's screen orientation setting.
package com.drateno.sdk.myenum;

public enum Yodo1Orientation {
    LANDSCAPE
}
