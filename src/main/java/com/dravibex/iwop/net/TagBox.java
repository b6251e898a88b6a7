/*
 * Mutable holder for a string tag. Equality and hash depend only on the tag text, so new TagBox(5)
 * equals new TagBox("5"). Callers may rewrite the public field in place on an existing request.
 */
package com.dravibex.iwop.net;

import java.util.Objects;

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


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TagBox tagBox = (TagBox) o;
        return Objects.equals(this.tag, tagBox.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag);
    }
}
