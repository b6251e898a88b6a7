// Stand-in for the Hikvision HatomPlayer SDK: the kind of raw stream data (only named as a type).
package com.hikvision.hatomplayer.core;

public enum StreamType {
}
