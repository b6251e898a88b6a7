package com.dravibex.networking.network;

/**
 * RetrofitManager's tag
 */

public class TagBox {
    public String tag;

    public TagBox(String tag) {
        this.tag = tag;
    }

    public TagBox(int tag) {
        this.tag = String.valueOf(tag);
    }

    public TagBox() {
    }
}
