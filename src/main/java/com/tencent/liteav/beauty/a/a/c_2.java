package com.tencent.liteav.beauty.a.a;

import com.tencent.liteav.basic.d.e;
import com.tencent.liteav.beauty.NativeLoad;

public class c_2 extends e
{
    // Loads native GL program 6 and marks this filter as ready when it links.
    @Override
    public boolean a()
    {
        NativeLoad.getInstance();
        a = NativeLoad.nativeLoadGLProgram(6);
        // A zero program handle or a false b() leaves the filter unready; c() runs on both paths
        // before returning the flag.
        if (a == 0 || !b())
        {
            g_2 = false;
        }
        else
        {
            g_2 = true;
        }

        c();
        return g_2;
    }
}
