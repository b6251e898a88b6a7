#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs onto the class path and runs Debian's aapt, which
# makes R for the app, for the R packages the code imports and for each AAR, plus the resource apk.
# Writes Robolectric's test_config.properties for binary resources mode.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/generated-test-resources/robolectric/com/android/tools"

unpack() { # list-file class-dir
  local list=$1 out=$2
  [ -s "$list" ] || return 0
  tr ':' '\n' < "$list" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    local d=$t/aar/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null
      done
    fi
    echo "$d"
  done
}
app_aars=$(unpack "$t/aars.txt" "$t/classes")
unpack "$t/test-aars.txt" "$t/test-classes" > /dev/null

res_args=(-S "$root/src/main/res")
pkgs=com.dravibex.hk_v2:com.dravibex.iwop.hk_go:com.daldenix:com.dravibex.zxing_library:com.bilibili.boxing_impl:com.tencent.liteav.demo.play:com.lordelin.recordlib
for d in $app_aars; do
  # androidx core (for flexbox's classes) repeats the support library's attributes in other formats
  case $d in */core-1.0.0) ;; *) [ -d "$d/res" ] && res_args+=(-S "$d/res") ;; esac
  if [ -s "$d/R.txt" ]; then
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/app.ap_"

cat > "$t/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.dravibex.iwop
PROPS
