#!/usr/bin/env bash
# Unpacks the support library's AARs (classes onto the class path, res/ for aapt), then has Debian's
# aapt compile the app's resources with theirs into R classes and a resource apk for Robolectric.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/classes" "$T/aar-classes/test" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=() PKGS=()
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar-x/$n"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$a" -d "$d"; }
  case $n in androidx.test*) out="$T/aar-classes/test" ;; *) out="$T/classes" ;; esac
  [ -f "$d/classes.jar" ] && (cd "$out" && unzip -q -o "$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
PKG=com.synefen.smartmeasure
sed "s/\${applicationId}/$PKG/g" "$B/src/main/AndroidManifest.xml" > "$T/AndroidManifest.xml"
mkdir -p "$B/src/main/assets"
aapt package -f --auto-add-overlay -m -M "$T/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
  -A "$B/src/main/assets" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=$PKG
PROPS
