/*
 * Serializable pair of upload preferences, both on by default, that UserManager saves and restores
 * as the user's setting.
 */
package com.dravibex.iwop.general;

import java.io.Serializable;

public class UserSetting implements Serializable{

    public boolean isAutoUpload = true;
    public boolean isUploadOn3G = true;

    @Override
    public String toString() {
        return "UserSetting{" +
                "isAutoUpload=" + isAutoUpload +
                ", isUploadOn3G=" + isUploadOn3G +
                '}';
    }
}
