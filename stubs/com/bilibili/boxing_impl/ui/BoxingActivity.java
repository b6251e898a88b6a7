// Stand-in for the bilibili boxing-impl library: the picker the app starts. The app's own
// BoxingPreviewActivity is the fork's picker screen (it returns callbackId, params and isOriginal,
// which PageActivityResultHandler reads), so this is that screen.
package com.bilibili.boxing_impl.ui;

public class BoxingActivity extends BoxingPreviewActivity {
}
