#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied (AARs and the pull-to-refresh apklib), puts their
# classes on the class path, and links all resources with Debian's aapt into R.java and a resource
# apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/pulltorefresh" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_dirs=(-S src/main/res)
packages=()
for aar in "$T"/android-libs/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for apklib in "$T"/android-libs/*.apklib; do
  unzip -qo "$apklib" -d "$T/pulltorefresh"
done
# android.util.FloatMath is gone from android-all: leave out the parts that use it.
rm -rf "$T"/pulltorefresh/src/com/handmark/pulltorefresh/library/extras \
       "$T"/pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshWebView*.java
res_dirs+=(-S "$T/pulltorefresh/res")
packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/pulltorefresh/AndroidManifest.xml" | head -1)")
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melnoro.qrcode
PROPS
