// Stand-in for FastBle (not served): what a scan looks for (service UUIDs; null or none: every device).
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    private UUID[] mServiceUuids;

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    public static class Builder {
        private UUID[] mServiceUuids;

        public Builder setServiceUuids(UUID[] uuids) {
            mServiceUuids = uuids;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.mServiceUuids = mServiceUuids;
            return config;
        }
    }
}
