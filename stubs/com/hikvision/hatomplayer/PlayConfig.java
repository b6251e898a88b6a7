// Stand-in for the Hikvision HatomPlayer SDK: the play settings.
package com.hikvision.hatomplayer;

public class PlayConfig {
    public boolean hardDecode;
    public boolean privateData;
    public Object waterConfig;
}
