#!/bin/bash
# Compiles the app's resources with the unpacked AARs' resources through Debian's aapt:
# writes R for the app and each AAR package (constant ids), the resource APK that Robolectric
# reads, Robolectric's test_config.properties, and puts each AAR's classes.jar into target/classes.
set -e
AAPT=${1:-aapt}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
T=${3:-$ROOT/target}
mkdir -p "$T/generated-sources/r" "$T/classes/com/android/tools"
RES=(-S "$ROOT/src/main/res")
PKGS=()
for f in $(find "$T/aar" -name '*.aar' | sort); do
  d=${f%.aar}
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$f")
  aar=$d/AndroidManifest.xml
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar" | head -1)")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" "${RES[@]}" -A "$ROOT/src/main/assets" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.obvivan.salehelper.manage
PROPS
